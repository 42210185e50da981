/*
 * Shows one URL in a WebView under a toolbar title, both passed as intent extras by start().
 * onCreate() reads the extras and a text zoom percentage from the package-named shared
 * preferences, configures the WebView and loads the URL. The options menu changes the zoom in
 * steps of 10, onPause() writes the current value back under the same key, and onResume() logs a
 * screen view tagged with the title. The nested PageClient holds the activity and toggles its
 * progress bar as pages start and finish, so progressBar must be assigned before loadUrl().
 */
package app.pg.libcommon.activity;

import analytics.AnalyticsHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import app.pg.libcommon.R;

import callback.BackPressedCallback;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import unnamed.NavigationClickListener;

public class ActivityWebView extends AppCompatActivity {

    // String extras
    static final String EXTRA_KEY_URL_TO_OPEN = "app.pg.libscalechordprogression.ActivityWebView.extra.KEY_URL_TO_OPEN";
    /**
     * Both keys are read back in onCreate(). An extra that is absent comes back as null there.
     */
    static final String EXTRA_KEY_TITLE = "app.pg.libscalechordprogression.ActivityWebView.extra.KEY_TITLE";

    public static void start(AppCompatActivity activity, String title, String urlToOpen)
    {
        try
        {
            Intent intent = new Intent(activity, ActivityWebView.class);
            intent.putExtra(EXTRA_KEY_TITLE, title);
            intent.putExtra(EXTRA_KEY_URL_TO_OPEN, urlToOpen);

            // The activity is launched for a result with request code 0. Failures are caught and
            // only printed.
            activity.startActivityForResult(intent, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //===============================================================================================

    public LinearProgressIndicator progressBar;

    public WebView webView;

    /**
     * Percentage passed to WebSettings.setTextZoom(), where 100 is normal size. It is loaded from
     * and saved to the preference key mWebViewTextZoomPercentage.
     */
    public int textZoomPercentage = 100;

    /**
     * This is used both as the action bar title and in the analytics screen name. It is replaced
     * by the extra in onCreate(), so it becomes null when no title was passed.
     */
    public String title = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492896);

        // This must be found before loadUrl(), because PageClient reads it in onPageStarted().
        progressBar = findViewById(R.id.progressBar);

        // Extract extras
        Intent intent = getIntent();
        title = intent.getStringExtra(EXTRA_KEY_TITLE);
        String urlToOpen = intent.getStringExtra(EXTRA_KEY_URL_TO_OPEN);

        // Init. WebView text zoom from preferences
        SharedPreferences sharedPreferences = this.getSharedPreferences( this.getApplicationContext().getPackageName(), MODE_PRIVATE);
        // Defaults to 100 when nothing has been saved yet. onPause() writes the value back under
        // this same key.
        textZoomPercentage = sharedPreferences.getInt("mWebViewTextZoomPercentage", 100);

        Toolbar toolbar = (Toolbar)findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(1, this));

        try
        {
            ActionBar actionBar = getSupportActionBar();
            if(null != actionBar)
            {
                actionBar.setTitle(title);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Display the url within the webview
        webView = (WebView) findViewById(R.id.wv);

        webView.setWebViewClient(new PageClient(this));

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // JavaScript stays off, so pages that rely on scripts are shown without running them.
        webView.getSettings().setJavaScriptEnabled(false);

        // The stored zoom is applied before loading, so the first page already renders at the
        // saved size.
        webView.getSettings().setTextZoom(this.textZoomPercentage);

        // Let the WebView darken the page for a dark theme
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), true);
        }

        webView.loadUrl(urlToOpen);

        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 1));

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Log.d("ActivityWebView", "onCreateOptionsMenu() - called");
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(2131623936, menu);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Log.d("ActivityWebView", "onOptionsItemSelected() - called");
        int itemId = item.getItemId();

        Log.d("ActivityWebView", "onOptionsItemSelected: MenuItem: " + itemId);
        // noinspection SimplifiableIfStatement
        if (itemId == R.id.id_action_zoom_in)
        {
            // Zoom in by 10%
            this.textZoomPercentage += 10;
            // Starting from 100, one tap gives 110, and the new value is applied to the WebView at
            // once.
            webView.getSettings().setTextZoom(this.textZoomPercentage);
            return true;
        }
        else if (itemId == R.id.id_action_zoom_out)
        {
            // Zoom out by 10%
            if (this.textZoomPercentage > 10) {
                // The guard stops decreases at 10. From 20, one tap gives 10; at 10, further taps
                // leave the value unchanged.
                this.textZoomPercentage -= 10;
            }
            webView.getSettings().setTextZoom(this.textZoomPercentage);
            return true;
        }

        // Any other item id falls through to the superclass's default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {

        super.onPause();

        // Save text zoom pct in the shared preferences
        SharedPreferences sharedPreferences = this.getSharedPreferences( this.getApplicationContext().getPackageName(), MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("mWebViewTextZoomPercentage", this.textZoomPercentage);
        // apply() writes asynchronously, so onPause() does not wait on storage. The next
        // onCreate() reads this value.
        editor.apply();

    }

    @Override
    public final void onResume() {
        super.onResume();

        // The screen name is a string resource, a hyphen and the title. With a title of Help, it
        // ends in "-Help".
        AnalyticsHelper.logScreenView(this, getResources().getString(2131952094) +"-" + title, this.getClass().getName());

    }

    /**
     * PageClient - shows the progress bar while a page loads
     */
    static final class PageClient extends WebViewClient {
        final ActivityWebView activity;

        PageClient(ActivityWebView activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs again for each page load, including links followed inside the WebView, so the
            // bar hides after every load.
            activity.progressBar.setVisibility(View.GONE);
        }
    }

}
