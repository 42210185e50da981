/*
 * Robolectric shadow for WebSettingsCompat whose setAlgorithmicDarkeningAllowed is an empty static
 * method, so code that calls it runs in tests without reaching a real WebView.
 */
package app.pg.libcommon;

import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric has no WebView package, so the page-darkening switch that a device's
 * WebView takes is accepted and ignored here (robolectric.properties installs this shadow).
 */
@Implements(WebSettingsCompat.class)
public class ShadowWebSettingsCompat {

    @Implementation
    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {
    }
}
