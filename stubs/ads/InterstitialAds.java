// Stand-in for the app's interstitial ad and consent manager: no ad loads and no consent form
// exists here, so nothing is kept between calls.
package ads;

import android.content.Context;

import com.google.android.ump.ConsentForm;

public class InterstitialAds {

    public interface InterstitialListener {
        void onAdDismissed();
    }

    private final Context context;

    private InterstitialAds(Context context) {
        this.context = context;
    }

    public static InterstitialAds getInstance(Context context) {
        return new InterstitialAds(context);
    }

    // No interstitial to show: it is over at once.
    public void showAd(InterstitialListener listener) {
        listener.onAdDismissed();
    }

    public void showBanner(AdManager adManager) {
        adManager.setBannerVisible(context, true);
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }

    // No form to show: it reports dismissed without an error.
    public void showPrivacyOptionsForm(ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
