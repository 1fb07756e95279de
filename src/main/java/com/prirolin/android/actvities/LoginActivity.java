/*
 * Logs a user in, or skips the form when a stored user exists whose token is not marked invalid.
 * On the form path, CheckTask runs first in the background. With pending payments it locks the
 * username to the stored user's and shows an error; without them it runs Util.clearDbAndPrefs. A
 * login click checks the connection and both fields, then runs LoginApiTask; on success the user
 * is saved to AppPreferences and MainActivity takes over. setProcessing disables input while
 * either task runs.
 */
package com.prirolin.android.actvities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.actvities.abstracts.AApiActivity;
import com.prirolin.android.models.ApiResult;
import com.prirolin.android.models.Payment;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.printer.PrinterManager;
import com.prirolin.android.tasks.LoginApiTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

/**
 * <p>This activity takes care of logging in a user.</p>
 * */
public class LoginActivity extends AApiActivity {
    public static final String BASIC_TAG = LoginActivity.class.getName();

    @Bind(R.id.toolbar_activity_login) Toolbar toolbar;
    @Bind(R.id.et_activity_login_username) EditText etUsername;
    @Bind(R.id.et_activity_login_password) EditText etPassword;
    @Bind(R.id.pv_activity_login) ProgressView pv;
    @Bind(R.id.btn_activity_login) Button btnLogin;
    @Bind(R.id.tv_activity_login_error) TextView tvError;

    /**
     * True once pending payments forced the stored username into the field. setProcessing then
     * keeps that field disabled even after processing ends.
     */
    private boolean mDisabledUsername;

    public static Intent getIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored user with a valid token goes straight to MainActivity. finish removes this
        // screen, and no layout is inflated.
        if (AppPreferences.hasUser(this) && !AppPreferences.hasInvalidToken(this)) {
            Intent next = MainActivity.getIntent(this);
            startActivity(next);
            finish();
        } else {
            setContentView(R.layout.activity_login);
            // Views must be bound before initListeners and setupUi, since both use the bound
            // fields.
            ButterKnife.bind(this);

            initListeners();
            setupUi();
        }
    }

    private void setupUi() {
        setSupportActionBar(toolbar);

        // CheckTask's result sets the form's starting state, and input stays disabled from onStart
        // until onComplete.
        new CheckTask(new SimpleTask.SimpleCallback<Integer>() {
            @Override
            public void onStart() {
                setProcessing(true);
            }

            @Override
            public void onComplete(Integer res) {
                // Only the pending payments result changes the form. On CLEAR the background step
                // has already run Util.clearDbAndPrefs and nothing is prefilled.
                if(res == CheckTask.PENDING_PAYMENTS) {
                    // The username is filled in only when a stored user is present, and it is
                    // locked so the login has to use that account's username.
                    if (AppPreferences.hasUser(LoginActivity.this)) {
                        etUsername.setText(AppPreferences.getUser(LoginActivity.this).getUsername());
                        etUsername.setEnabled(false);
                        etPassword.requestFocus();
                        mDisabledUsername = true;
                    }
                    tvError.setText(getString(R.string.tv_activity_login_pending_payments));
                    tvError.setVisibility(View.VISIBLE);
                }

                setProcessing(false);
            }

            @Override
            public void setResult(boolean success) {
            }
        }).execute();
    }

    private void initListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });
    }

    private void onLoginClick() {
        // Checks run in order: connection, then username, then password. The first failing check
        // shows its message and no request is sent. A field's old error is cleared only once that
        // field passes.
        if (Util.hasConnection(this)) {
            String username = etUsername.getText().toString();
            String password = etPassword.getText().toString();

            if (Util.isStringNotNull(username)) {
                etUsername.clearError();
                if (Util.isStringNotNull(password)) {
                    etPassword.clearError();

                    new LoginApiTask(getRestService(), username, password, new SimpleTask.SimpleCallback<ApiResult<User>>() {
                        @Override
                        public void onStart() {
                            setProcessing(true);
                        }

                        @Override
                        public void onComplete(ApiResult<User> res) {
                            // On success the returned user gets the typed username and the current
                            // time in milliseconds, and proceedMaps runs, all before it is saved.
                            // The stored copy therefore holds these values.
                            if (res.isSuccess()) {
                                User user = res.getObject();
                                user.setUsername(username);
                                user.setUpdatedAt(System.currentTimeMillis());
                                user.proceedMaps();

                                // saving user to prefs
                                AppPreferences.setUser(LoginActivity.this, user);
                                // Clearing the invalid token flag lets onCreate skip the login
                                // form on the next start.
                                AppPreferences.setInvalidToken(LoginActivity.this, false);

                                // The base URL is replaced only when the response carries settings
                                // with a server address; otherwise the stored one stays.
                                if (res.getObject().getSettings() != null && res.getObject().getSettings().getServerAddress() != null) {
                                    AppPreferences.setBasicUrl(LoginActivity.this, res.getObject().getSettings().getServerAddress());
                                }

                                Util.showNotification(LoginActivity.this, getString(R.string.toast_success_login));
                                startActivity(MainActivity.getIntent(LoginActivity.this));
                                PrinterManager.clear();
                                finish();
                            } else {
                                // The failure notice embeds the result's message through the
                                // toast_fail_login format string.
                                Util.showLongNotification(LoginActivity.this, getString(R.string.toast_fail_login, res.getMsg()));
                            }
                            // Runs after both outcomes. On a failed login it re-enables the form;
                            // on success it runs after finish has already been called.
                            setProcessing(false);
                        }

                        @Override
                        public void setResult(boolean success) {
                        }
                    }).execute();
                } else {
                    etPassword.setError(getString(R.string.error_field_is_empty));
                }
            } else {
                etUsername.setError(getString(R.string.error_field_is_empty));
            }
        } else {
            Util.showLongNotification(this, getString(R.string.toast_no_internet_connection));
        }
    }

    /**
     * Example: with mDisabledUsername true, setProcessing(false) enables the password field and
     * button but leaves the username disabled. The progress view becomes INVISIBLE, not GONE, so
     * it keeps its space in the layout.
     */
    private void setProcessing(boolean isProcessing) {
        etUsername.setEnabled(!mDisabledUsername && !isProcessing);
        etPassword.setEnabled(!isProcessing);
        pv.setVisibility(isProcessing ? View.VISIBLE : View.INVISIBLE);
        btnLogin.setEnabled(!isProcessing);
    }

    /**
     * Runs its check off the main thread through SimpleTask and hands one of two codes to the
     * callback.
     */
    private class CheckTask extends SimpleTask<Void, Integer> {
        static final int PENDING_PAYMENTS = 1;
        static final int CLEAR = 2;

        public CheckTask(SimpleCallback<Integer> callback) {
            super(callback);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer res;

            // Util.clearDbAndPrefs runs on this background thread and only when there are no
            // pending payments, before CLEAR is returned.
            if (Payment.hasPayments()) {
                res = PENDING_PAYMENTS;
            } else {
                Util.clearDbAndPrefs(LoginActivity.this);

                res = CLEAR;
            }

            return res;
        }
    }

}
