/*
 * Back handler that is enabled from creation: with role 1 it steps an ActivityWebView's web view
 * back through its history while that is possible, and otherwise, or for any other role, it
 * finishes the activity.
 */
package callback;

import android.app.Activity;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import app.pg.libcommon.activity.ActivityWebView;

/**
 * BackPressedCallback - handles back for the library's activities
 */

public class BackPressedCallback extends OnBackPressedCallback {
	// 0 = close the screen, 1 = go back in the web view's history first
	private final Activity activity;
	private final int role;

	public BackPressedCallback(Activity activity, int role) {
		super(true);
		this.activity = activity;
		this.role = role;
	}

	@Override
	public void handleOnBackPressed() {
		if (1 == role) {
			// Role 1 requires the activity to be an ActivityWebView, because the cast fails for
			// any other activity.
			WebView webView = ((ActivityWebView) activity).webView;
			if (webView.canGoBack()) {
				webView.goBack();
				return;
			}
		}
		activity.finish();
	}
}
