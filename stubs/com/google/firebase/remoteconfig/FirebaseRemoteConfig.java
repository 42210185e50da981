// Stand-in for Firebase Remote Config (firebase-config is not served): no server here, so fetch
// fails and every value comes from the defaults XML (<defaultsMap><entry><key/><value/></entry>).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) defaults.put(key, value);
                        key = value = null;
                    }
                    tag = null;
                }
            }
            parser.close();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forException(new Exception("Remote Config: no server to fetch from"));
    }

    // Nothing was fetched, so nothing becomes active.
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public long getLong(String key) {
        String value = defaults.get(key);
        // A value that is not a whole number throws NumberFormatException here, where the real
        // getLong falls back to 0.
        return value == null ? 0 : Long.parseLong(value.trim());
    }

    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        // Only "true" in any case counts as true here, while the real getBoolean also takes forms
        // such as "1", "yes" and "on".
        return value != null && Boolean.parseBoolean(value.trim());
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
