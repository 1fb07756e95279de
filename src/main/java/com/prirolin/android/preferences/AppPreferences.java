/*
 * Stores app state as key-value pairs in one private SharedPreferences file, through static
 * helpers that each take a Context. Each setter opens a fresh Editor and calls commit, so the
 * value is written synchronously before the call returns. The user object is saved as a Gson JSON
 * string, and the synchronization flags get one key per API path built from a fixed prefix.
 * Readers fall back to defaults (null, false, -1 or 0) when a key is absent, and clearAll wipes
 * every key at once.
 */
package com.prirolin.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.prirolin.android.models.User;

public class AppPreferences {
    /**
     * The file name is the class's fully qualified name, so renaming or moving the class points
     * every accessor at a new, empty file and values stored earlier are no longer read.
     */
    private static final String BASIC_TAG = AppPreferences.class.getName();

    public static final String KEY_USER = "user";
    public static final String KEY_INVALID_TOKEN = "invalid_token";
    public static final String KEY_PENDING_SYNCHRONIZATION = "pending_synchronization";
    public static final String KEY_BASIC_URL = "basic_url";
    public static final String KEY_SELECTED_POI_ID = "selected_object_id";
    public static final String KEY_IS_SYNCHRONIZING = "is_synchronizing";
    public static final String KEY_PAYMENT_COUNTER = "payment_counter";


    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(BASIC_TAG, Context.MODE_PRIVATE);
    }

    private static Editor getEditor(Context context) {
        return getPref(context).edit();
    }

    public static void setBasicUrl(Context context, String basicUrl) {
        Editor editor = getEditor(context);
        editor.putString(KEY_BASIC_URL, basicUrl);
        editor.commit();
    }

    public static String getBasicUrl(Context context) {
        return getPref(context).getString(KEY_BASIC_URL, null);
    }

    public static boolean hasBasicUrl(Context context) {
        return getPref(context).contains(KEY_BASIC_URL);
    }

    /**
     * Returns null when no user is stored, because the default null string makes Gson's fromJson
     * return null; hasUser tells the two cases apart without parsing.
     */
    public static User getUser(Context context) {
        User user = new Gson().fromJson(getPref(context).getString(KEY_USER, null), User.class);

        return user;
    }

    public static void setUser(Context context, User user) {
        Editor edit = getEditor(context);
        edit.putString(KEY_USER, new Gson().toJson(user));
        edit.commit();
    }

    /**
     * Removes only the user entry; the base URL, the token flag, the sync flags and the payment
     * counter stay.
     */
    public static void clearUser(Context context) {
        Editor editor = getEditor(context);
        editor.remove(KEY_USER);
        editor.commit();
    }

    public static boolean hasUser(Context context) {
        return getPref(context).contains(KEY_USER);
    }

    public static void setInvalidToken(Context context, boolean invalid) {
        Editor editor = getEditor(context);
        editor.putBoolean(KEY_INVALID_TOKEN, invalid);
        editor.commit();
    }

    public static boolean hasInvalidToken(Context context) {
        return getPref(context).getBoolean(KEY_INVALID_TOKEN, false);
    }

    /**
     * For example, apiPath "orders" gives "pending_synchronization_orders", so each path keeps its
     * own flag, and a path never written reads as false.
     */
    private static String getPendingSynchronizationKey(String apiPath) {

        return String.format("pending_synchronization_%s", apiPath);
    }

    public static void setPendingSynchronization(Context context, String apiPath, boolean isPending) {
        Editor editor = getEditor(context);
        editor.putBoolean(getPendingSynchronizationKey(apiPath), isPending);
        editor.commit();
    }

    public static boolean isPendingSynchronization(Context context, String apiPath) {
        return getPref(context).getBoolean(getPendingSynchronizationKey(apiPath), false);
    }


    /**
     * Same scheme with the is_synchronizing_ prefix, so the pending flag and the synchronizing
     * flag for one path never share a key.
     */
    private static String getIsSynchronizingKey(String apiPath) {

        return String.format("is_synchronizing_%s", apiPath);
    }

    public static void setIsSynchronizing(Context context, String apiPath, boolean isPending) {
        Editor editor = getEditor(context);
        editor.putBoolean(getIsSynchronizingKey(apiPath), isPending);
        editor.commit();
    }

    public static boolean isSynchronizing(Context context, String apiPath) {
        return getPref(context).getBoolean(getIsSynchronizingKey(apiPath), false);
    }

    public static void setSelectedPoiId(Context context, long id) {
        Editor editor = getEditor(context);
        editor.putLong(KEY_SELECTED_POI_ID, id);
        editor.commit();
    }

    public static long getSelectedPoiId(Context context) {
        // -1 is returned when nothing has been selected yet.
        return getPref(context).getLong(KEY_SELECTED_POI_ID, -1L);
    }

    /**
     * The payment-counter methods are static synchronized, so all three share the class lock.
     */
    public static synchronized int getPaymentCounter(Context context) {
        return getPref(context).getInt(KEY_PAYMENT_COUNTER, 0);
    }

    public static synchronized void setPaymentCounter(Context context, int paymentCounter) {
        Editor editor = getEditor(context);
        editor.putInt(KEY_PAYMENT_COUNTER, paymentCounter);
        editor.commit();
    }

    /**
     * The read, the increment and the write all happen under the class lock, so concurrent callers
     * of this method cannot both read the same value. The nested synchronized calls are allowed
     * because Java monitors are reentrant. For example, a stored 4 becomes 5, an absent key
     * becomes 1, and Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public static synchronized void increasePaymentCounter(Context context) {
        int counter = getPaymentCounter(context);

        counter++;

        setPaymentCounter(context, counter);
    }

    /**
     * Removes every key in the file, including the user, the base URL and the payment counter,
     * which then reads as 0 again.
     */
    public static void clearAll(Context context){
        getEditor(context)
                .clear()
                .commit();
    }
}
