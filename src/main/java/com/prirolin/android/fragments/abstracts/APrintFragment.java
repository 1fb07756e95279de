/*
 * Loads HTML supplied by a subclass into an off-screen WebView and, once the page has finished
 * loading, sends it to the system print service. If the attached activity implements Callback, a
 * background task then polls the job until it completes, fails, is cancelled, times out or the
 * fragment is destroyed. The result reaches the activity through mSimpleCallback. The path is
 * print, then onPageFinished, then createWebPrintJob, then the monitor task. mStopMonitor is the
 * only state shared between onDestroy and the polling loop.
 */
package com.prirolin.android.fragments.abstracts;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirolin.android.R;
import com.prirolin.android.fragments.DepositsFragment;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

public abstract class APrintFragment extends Fragment {

	private static final int ONE_MINUTE = 60 * 1000;
	private static final int ONE_SECOND = 1000;
	private static final int WAIT_TIME = 2 * ONE_SECOND;
	/**
	 * At one poll every 2000 ms, the loop gives up once waitTime exceeds 180000 ms, which is after
	 * the 91st sleep.
	 */
	private static final int TIMEOUT = 3 * ONE_MINUTE;

	private SimpleTask<Void, Boolean> mMonitorTask;

	protected Callback mCallback;

	/**
	 * Set in onDestroy; the polling loop reads it before each poll and stops there.
	 */
	private boolean mStopMonitor;

	public final static String BASIC_TAG = DepositsFragment.class.getName();

	private List<PrintJob> mPrintJobs;

	// Held until the page has loaded, so the WebView is not collected before it can be printed.
	private WebView mWebView;

	public APrintFragment() {
		mPrintJobs = new ArrayList<PrintJob>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// If the activity does not implement Callback, mCallback stays null and jobs are still
		// printed but never monitored or reported.
		if (activity instanceof Callback) {
			mCallback = (Callback) activity;
		}
	}

	protected void print(final boolean withTimeout) {
		final WebView webView = new WebView(getActivity());
		mWebView = webView;
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.log(BASIC_TAG, "page finished loading " + url);
				// The print job is created only after loading finishes, so the adapter is built
				// from the fully rendered page.
				createWebPrintJob(view, withTimeout);
			}
		});
		// Null base URL and null history URL; the only content is whatever getHtml returns.
		webView.loadDataWithBaseURL(null, getHtml(), "text/HTML", "UTF-8", null);
	}

	private void createWebPrintJob(WebView webView, final boolean withTimeout) {
		final String TAG = Util.stringsToPath(BASIC_TAG, "createWebPrintJob");

		PrintManager printManager = (PrintManager) this.getActivity()
				.getSystemService(Context.PRINT_SERVICE);

		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		PrintAttributes.Builder builder = new PrintAttributes.Builder();

		// The name is the app name, "_" and a random integer from 0 to 999999.
		String jobName = this.getString(R.string.app_name) + "_"
				+ (int) (Math.random() * 1000000);

		final PrintJob printJob = printManager.print(jobName, printAdapter,
				builder.build());
		mPrintJobs.add(printJob);

		if (mCallback != null) {
			mCallback.onPrintJobLoaded();
			// The task is created per job, so a later print replaces the reference to an earlier
			// monitor task.
			mMonitorTask = new SimpleTask<Void, Boolean>(mSimpleCallback) {
				@Override
				protected Boolean doInBackground(Void... params) {
					int waitTime = 0;
					while (!mStopMonitor) {
						LogUtil.log(TAG, "monitoring ...");
						// Completion is checked first; a job that is neither done nor failed or
						// cancelled is polled again after WAIT_TIME.
						if (printJob.isCompleted()) {
							return true;
						}
						// A failed or cancelled job will not complete, so it is reported at once.
						if (printJob.isFailed() || printJob.isCancelled()) {
							return false;
						}
						try {
							Thread.sleep(WAIT_TIME);
						} catch (InterruptedException e) {
							// An interrupt ends monitoring and falls through to cancelling the
							// job.
							e.printStackTrace();
							break;
						}
						waitTime += WAIT_TIME;
						// Without a timeout the loop runs until the job ends, the thread is
						// interrupted or onDestroy sets mStopMonitor.
						if (withTimeout && waitTime > TIMEOUT) {
							break;
						}
					}
					// Reached on stop, interrupt or timeout: the job is cancelled and the result
					// is reported as a failure.
					printJob.cancel();
					return false;
				}
			};
			mMonitorTask.execute();
		}
	}

	private SimpleTask.SimpleCallback<Boolean> mSimpleCallback = new SimpleTask.SimpleCallback<Boolean>() {

		@Override
		public void setResult(boolean isForReturn) {}

		@Override
		public void onStart() {}

		@Override
		public void onComplete(Boolean res) {
			if (Util.isFragmentOk(APrintFragment.this)) {
				// mCallback is non-null here because the monitor task is only created when a
				// Callback is attached; true reports completion and false reports failure.
				if (res != null) {
					if (res) {
						mCallback.onPrintJobCompleted();
					} else {
						mCallback.onPrintJobFailed();
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		mStopMonitor = true;
	}

	protected abstract String getHtml();

	public interface Callback {
		void onPrintJobCompleted();

		void onPrintJobStarted();

		void onPrintJobLoaded();

		void onPrintJobFailed();
	}
}
