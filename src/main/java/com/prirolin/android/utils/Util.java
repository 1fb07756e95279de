package com.prirolin.android.utils;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.orm.SugarRecord;
import com.prirolin.android.models.Debt;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.Invoice;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.Payment;
import com.prirolin.android.models.PendingProblem;
import com.prirolin.android.models.Problem;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens, services and tasks.
 */
public class Util {

    /**
     * Joins the parts into one log tag, e.g. ("Main", "onEvent") gives "Main/onEvent".
     */
    public static String stringsToPath(String... parts) {
        return TextUtils.join("/", parts);
    }

    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isListNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Null and blank text both count as empty.
     */
    public static boolean isStringNotNull(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static void showNotification(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongNotification(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * True while the fragment is added to a live activity, so its views may be touched.
     */
    public static boolean isFragmentOk(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isDetached()
                && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }

    /**
     * Deletes every local record and every preference but the server URL, which the login screen
     * still needs.
     */
    public static void clearDbAndPrefs(Context context) {
        Debt.deleteAll();
        Flat.deleteAll();
        POI.deleteAll();
        Invoice.deleteAll();
        SugarRecord.deleteAll(Problem.class);
        SugarRecord.deleteAll(PendingProblem.class);
        SugarRecord.deleteAll(Payment.class);

        String url = AppPreferences.getBasicUrl(context);
        AppPreferences.clearAll(context);
        if (url != null) {
            AppPreferences.setBasicUrl(context, url);
        }
    }

    /**
     * The operator id followed by the date and time to the second, e.g. operator 7 on
     * 2024-03-05 14:07:09 gives "7-20240305140709".
     */
    public static String generateReceipId(User user, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return user.getSettings().getOperatorId() + "-" + format.format(calendar.getTime());
    }

    /**
     * Turns a typed amount such as "1 234,5" into "1234.5" for Double.parseDouble.
     */
    public static String formatEnteredNumber(String number) {
        return number.replaceAll("[\\s\\u00A0]", "").replace(',', '.');
    }

    /**
     * At most two decimals and a dot separator whatever the locale, e.g. 12.5 gives "12.5" and
     * 3.456 gives "3.46".
     */
    public static String getDotFormattedNumber(double number) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }
}
