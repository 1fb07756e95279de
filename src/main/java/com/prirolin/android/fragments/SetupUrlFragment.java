/*
 * Shows an address field, filled from the stored base URL if one exists. On save it checks the
 * connection, appends a trailing slash, pings the address on a background task, and stores the
 * address only if the ping succeeds. The hosting activity must implement SetupUrlCallback: it is
 * cast in onAttach, its isLogin decides whether the save button is wired, and it hears of each
 * outcome. Views are bound in onCreateView before onActivityCreated adds listeners, so btnSave
 * exists when initListeners runs.
 */
package com.prirolin.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.models.ApiResult;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.tasks.PingApiTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

public class SetupUrlFragment extends Fragment {

	private SetupUrlCallback mCallback;
	public static final String BASIC_TAG = SetupUrlFragment.class.getName();

	@Bind(R.id.et_fragment_setup_url)
	EditText et;

	@Bind(R.id.pv_fragment_setup_url)
	ProgressView pv;

	@Bind(R.id.btn_fragment_setup_url_save)
	Button btnSave;

	public static SetupUrlFragment getInstance() {
		return new SetupUrlFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setup_url, container, false);

		ButterKnife.bind(this, v);
		initVariables();

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A plain cast, so attaching to an activity that does not implement SetupUrlCallback
		// throws ClassCastException.
		mCallback = (SetupUrlCallback) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initListeners();
	}

	private void initListeners() {
		// When isLogin is false the button is hidden and gets no listener, so this screen then
		// only displays the stored address.
		if (!mCallback.isLogin()) {
			btnSave.setVisibility(View.INVISIBLE);
		} else {
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSaveClicked();
				}
			});
		}
	}

	private void initVariables() {
		// Starts empty so the field shows blank text when no address has been stored yet.
		String url = "";
		if (AppPreferences.hasBasicUrl(getActivity())) {
			url = AppPreferences.getBasicUrl(getActivity());
		}
		et.setText(url);

	}

	private void onSaveClicked() {
		if (Util.hasConnection(getActivity())) {
			String url = et.getText().toString();
			if (Util.isStringNotNull(url)) {
				et.clearError();
				String urlNew = url;
				// Example: "host/api" becomes "host/api/", while "host/api/" is kept unchanged.
				if (!url.endsWith("/")) {
					urlNew = url + "/";
				}
				// A final copy is needed so the anonymous callback can capture the normalised
				// address.
				final String savedUrl = urlNew;
				new PingApiTask(getActivity(), urlNew,
						new SimpleTask.SimpleCallback<ApiResult<Void>>() {
							@Override
							public void setResult(boolean isForReturn) {}

							@Override
							public void onStart() {
								setProcessing(true);
							}

							@Override
							public void onComplete(ApiResult<Void> res) {
								// The result is handled only when Util.isFragmentOk passes;
								// otherwise nothing is stored and the progress state is left as it
								// was.
								if (Util.isFragmentOk(SetupUrlFragment.this)) {
									if (res.isSuccess()) {
										AppPreferences.setBasicUrl(
												getActivity(), savedUrl);
										Util.showNotification(
												getActivity(),
												getString(R.string.toast_success_setup_url));
										mCallback
										.onSuccessSetupUrl(savedUrl);
									} else {
										Util.showLongNotification(
												getActivity(),
												getString(
														R.string.toast_fail_setup_url,
														res.getMsg()));
										mCallback.onErrorSetupUrl(res
												.getMsg());
									}
									// Input is re-enabled after both success and failure.
									setProcessing(false);
								}
							}
						}).execute();
			} else {
				// Reached when Util.isStringNotNull rejects the typed text; no request is made.
				et.setError(getString(R.string.error_field_is_empty));
			}
		} else {
			Util.showLongNotification(getActivity(),
					getString(R.string.toast_no_internet_connection));
		}
	}

	/**
	 * Toggles three things together: it disables the field and the button and shows the progress
	 * view while a ping runs, and setProcessing(false) reverses all three.
	 */
	private void setProcessing(boolean isProcessing) {
		et.setEnabled(!isProcessing);
		pv.setVisibility(isProcessing ? View.VISIBLE : View.INVISIBLE);
		btnSave.setEnabled(!isProcessing);
	}

	public interface SetupUrlCallback {
		void onErrorSetupUrl(String error);

		void onSuccessSetupUrl(String url);

		boolean isLogin();
	}
}
