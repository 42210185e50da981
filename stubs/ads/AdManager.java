// Stand-in for the app's banner ad manager: no ad network here, so the banner container shows
// the house placeholder, and tapping it offers the way to remove ads.
package ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

public class AdManager {

    public interface AdListener {
        void onRemoveAdsClicked();
    }

    private final FrameLayout container;
    private final AdView adView;
    private final View defaultPlaceholder;

    public AdManager(FrameLayout container, AdView adView, View defaultPlaceholder, final AdListener listener) {
        this.container = container;
        this.adView = adView;
        this.defaultPlaceholder = defaultPlaceholder;
        defaultPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveAdsClicked();
            }
        });
    }

    public void setBannerVisible(Context context, boolean visible) {
        adView.setVisibility(View.GONE);
        defaultPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
