/*
 * Sends locally queued payments to the server and removes those the server accepted.
 * onHandleIntent checks in order for a base URL, a stored user and a connection, and stops at the
 * first that is missing. It then builds one RestService and sends each Payment through payDebt or
 * payDeposit, chosen by the payment's type. Accepted payments are collected first and deleted only
 * after the loop. A debts sync for the selected POI follows, so the shown balances reflect the
 * upload.
 */
package com.prirolin.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prirolin.android.eventbus.SoftLogoutEvent;
import com.prirolin.android.models.Payment;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.retrofit.RestClient;
import com.prirolin.android.retrofit.models.BasicApiObject;
import com.prirolin.android.retrofit.services.RestService;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class UploadPaymentsService extends IntentService {

    public static final String BASIC_TAG = UploadPaymentsService.class.getName();

    public UploadPaymentsService() {
        super(BASIC_TAG);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, UploadPaymentsService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String TAG = Util.stringsToPath(BASIC_TAG, "onHandleIntent");

        // The base URL is checked before anything else because RestClient cannot be built without
        // it.
        if (!AppPreferences.hasBasicUrl(this)) {
            LogUtil.log(Log.ERROR, TAG, "no basic url");
            return;
        }

        LogUtil.log(TAG, "is called");

        if (!AppPreferences.hasUser(this)) {
            LogUtil.log(Log.ERROR, TAG, "no user");
            return;
        }

        LogUtil.log(TAG, "has user");

        final User user = AppPreferences.getUser(this);
        final String token = user.getToken();

        if (!Util.hasConnection(this)) {
            LogUtil.log(Log.ERROR, TAG, "no connection");
            return;
        }

        LogUtil.log(TAG, "has connection");

        final RestClient restClient = new RestClient(this, AppPreferences.getBasicUrl(this));
        final RestService restService = restClient.getRestService();

        // Payments are read fresh on every run, so one left behind by a failed attempt is retried
        // on the next start, such as the next connection broadcast.
        final List<Payment> payments = Payment.findAll();
        if (!Util.isListNotEmpty(payments)) {
            LogUtil.log(TAG, "no payments");
            return;
        }

        final List<Payment> paymentsToDelete = new ArrayList<>();
        for (Payment payment : payments) {
            try {
                Response<BasicApiObject> response;

                // type 1: debt payment, type 2: deposit
                if (payment.getType() == Payment.TYPE_DEBT) {
                    response = restService.payDebt(token,
                            payment.getReceiptId(),
                            payment.getTrnTextId(),
                            payment.getFlatId(),
                            payment.getDebtId(),
                            payment.getAmount(),
                            payment.getCardPayment()
                    ).execute();
                } else if (payment.getType() == Payment.TYPE_DEPOSIT) {
                    response = restService.payDeposit(token,
                            payment.getReceiptId(),
                            payment.getTrnTextId(),
                            payment.getFlatId(),
                            payment.getFro(),
                            payment.getAmount(),
                            payment.getUserDescr(),
                            payment.getCardPayment()
                    ).execute();
                } else {
                    // This exception is caught below, so a payment of unknown type is skipped and
                    // stays in the table.
                    throw new Exception(
                            String.format("No supported type: %s", payment.getType())
                    );
                }

                // Only an HTTP 200 is read for the API code inside the body; any other status
                // leaves the payment queued and logs the status.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    final BasicApiObject basicApiObject = response.body();
                    if (basicApiObject.getCode() == 0
                            || basicApiObject.getCode() == 102) {
                        // to delete from db payment with OK, no connection problems and already registered API errors
                        paymentsToDelete.add(payment);
                    } else if (basicApiObject.getCode() == 999999) {
                        // For example, with queued payments A, B and C, where A is accepted and B
                        // gets this code, the loop stops. A is still deleted after the loop, while
                        // B and C remain for the next run.
                        LogUtil.log(Log.ERROR, TAG, "Invalid token");
                        AppPreferences.setInvalidToken(this, true);
                        EventBus.getDefault().post(new SoftLogoutEvent());
                        // The rest would be refused with the same token; they wait for a new login.
                        break;
                    } else {
                        // Any other API code leaves the payment queued, so it is sent again next
                        // time.
                        LogUtil.log(Log.ERROR, TAG,
                                String.format("API response error, code: %s, msg: %s",
                                        basicApiObject.getCode(),
                                        basicApiObject.getMessage() != null ? basicApiObject.getMessage() : ""));
                    }
                } else {
                    LogUtil.log(Log.ERROR, TAG,
                            String.format("Response code: %s, msg: %s",
                                    response.code(),
                                    response.message() != null ? response.message() : ""));
                }
            } catch (Exception e) {
                // Network or parsing failures are only printed; the payment is not added to the
                // delete list and is retried later.
                e.printStackTrace();
            }
        }
        // Deleting after the loop keeps the stored rows unchanged while they are iterated, and
        // still covers payments accepted before a break.
        if (Util.isListNotEmpty(paymentsToDelete)) {
            for (Payment payment : paymentsToDelete) {
                payment.delete();
            }
            final long selectedPoiId = AppPreferences.getSelectedPoiId(this);
            // A selected POI id of 0 or less means none is selected, so no debts refresh is
            // started.
            if (selectedPoiId > 0) {
                startService(SynchronizeFlatsDebtsService.getIntent(this, selectedPoiId));
            }
        }
    }

}
