/*
 * Retrofit interface for the backend: every call targets the base URL and picks the server
 * operation through the fixed "action" query parameter. Only login is a form-encoded POST; all
 * other calls are GETs whose arguments become query parameters, and all except login, ping and log
 * carry the session token. Callers run the returned Call synchronously with execute() on a
 * background service thread.
 */
package com.prirolin.android.retrofit.services;

import com.prirolin.android.retrofit.models.BasicApiObject;
import com.prirolin.android.retrofit.models.FlatsDebtsResponse;
import com.prirolin.android.retrofit.models.FlatsResponse;
import com.prirolin.android.retrofit.models.LoginResponse;
import com.prirolin.android.retrofit.models.POIsResponse;
import com.prirolin.android.retrofit.models.ProblemsResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RestService {

    /**
     * Sends the credentials as form fields in the body rather than in the URL; the response
     * carries what the app stores as the user and token.
     */
    @FormUrlEncoded
    @POST("?action=mobileLogin")
    Call<LoginResponse> login(@Field("user") String user, @Field("pass") String password);

    @GET("?action=ping")
    Call<BasicApiObject> ping();

    @GET("?action=mobileObjects")
    Call<POIsResponse> getPOIs(@Query("token") String token);

    @GET("?action=mobileGetFlats")
    Call<FlatsResponse> getFlats(@Query("token") String token, @Query("objectID") Long objectId);

    /**
     * Takes only a flat id and returns the shared BasicApiObject, so callers can read only its
     * code and message.
     */
    @GET("?action=mobileUpdateMissFlat")
    Call<BasicApiObject> updateMissFlat(@Query("token") String token, @Query("flatID") Long flatId);

    @GET("?action=mobileDeptors")
    Call<FlatsDebtsResponse> getFlatsDebts(@Query("token") String token, @Query("objectID") Long poiId);

    /**
     * cardPayment is sent as an int; UploadPaymentsService passes Payment.getCardPayment()
     * unchanged.
     */
    @GET("?action=mobilePayment")
    Call<BasicApiObject> payDebt(@Query("token") String token, @Query("ticketID") String ticketId,
                                 @Query("trxID") String trxId, @Query("flatID") Long flatId,
                                 @Query("invoiceID") Long debtId, @Query("amount") Double amount,
                                 @Query("cardPayment") int cardPayment);

    /**
     * Same action as payDebt, but the fixed ptype=deposit selects a deposit; the account goes in
     * "fro" and an optional free text in "userDescr".
     */
    @GET("?action=mobilePayment&ptype=deposit")
    Call<BasicApiObject> payDeposit(@Query("token") String token, @Query("ticketID") String ticketId,
                                    @Query("trxID") String trxId, @Query("flatID") Long flatId,
                                    @Query("fro") int accountId, @Query("amount") Double amount,
                                    @Query("userDescr") String userDescr, @Query("cardPayment") int cardPayment);

    /**
     * Reuses the ping action and adds msg and level as query parameters, so a log line can be sent
     * without a token.
     */
    @GET("?action=ping")
    Call<BasicApiObject> log(@Query("msg") String msg, @Query("level") String level);

    @GET("?action=mobileGetProblems")
    Call<ProblemsResponse> getProblems(@Query("token") String token, @Query("objectID") Long objectId);

    @GET("?action=mobileInsertProblem")
    Call<BasicApiObject> addProblem(@Query("token") String token, @Query("objectID") Long objectId,
                          @Query("pr_name") String name, @Query("pr_desc") String description,
                          @Query("pr_priority") Long pr_priority);

}
