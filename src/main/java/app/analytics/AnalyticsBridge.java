/*
 * Exposes one process-wide AnalyticsApi that forwards each call to a MeasurementClient, but only
 * after the arguments pass checks from a_2; a call that fails a check is dropped with no error.
 * getInstance builds that instance lazily under double-checked locking, using a bundle that
 * carries the data-collection default when the AppInstance asks for that setting to be shared.
 * Listener registration stores at most one listener object per accepted name in a concurrent map.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.core.AppInstance;
import app.core.DataCollectionChange;
import app.events.EventSubscriber;
import app.measurement.MeasurementClient;
import app.util.Checks;

import com.google.android.gms.internal.measurement.h2_2;
import com.google.firebase.analytics.connector.internal.a_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsBridge implements AnalyticsApi {
    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that sees a
     * non-null value also sees a fully built bridge.
     */
    private static volatile AnalyticsApi instance = null;
    private final MeasurementClient analytics;
    /**
     * Keyed by listener name; hasListener reads it to refuse a second registration under the same
     * name.
     */
    final Map listeners;

    private AnalyticsBridge(MeasurementClient measurementClient) {
        Checks.checkNotNull(measurementClient);
        this.analytics = measurementClient;
        this.listeners = new ConcurrentHashMap();
    }

    /**
     * The four checks run on every call, but only the first call that finds no instance uses its
     * arguments, so later callers get the existing bridge whatever they pass.
     */
    public static AnalyticsApi getInstance(AppInstance appInstance, Context context, EventSubscriber subscriber) {
        Checks.checkNotNull(appInstance);
        Checks.checkNotNull(context);
        Checks.checkNotNull(subscriber);
        Checks.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsBridge.class) {
                if (instance == null) {
                    // Capacity 1 matches the single key that may be put into it.
                    Bundle bundle = new Bundle(1);
                    if (appInstance.shouldShareDataCollectionSetting()) {
                        subscriber.subscribe(DataCollectionChange.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", appInstance.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsBridge(h2_2.g(context, null, null, null, bundle).y());
                }
            }
        }
        return instance;
    }

    /**
     * True only for a non-empty name mapped to a non-null value, so an empty name never counts as
     * registered.
     */
    private final boolean hasListener(String str) {
        return (str.isEmpty() || !this.listeners.containsKey(str) || this.listeners.get(str) == null) ? false : true;
    }

    @Override
    public void clearConditionalUserProperty(String str, String str2, Bundle bundle) {
        // A null second argument skips the check and is always forwarded.
        if (str2 != null && !a_2.e(str2, bundle)) {
            return;
        }
        this.analytics.clearConditionalUserProperty(str, str2, bundle);
    }

    @Override
    public int getMaxUserProperties(String str) {
        return this.analytics.getMaxUserPropertyCount(str);
    }

    @Override
    public List getConditionalUserProperties(String str, String str2) {
        ArrayList arrayList = new ArrayList();
        // Each bundle is converted by a_2.c, and the result keeps the client's order.
        for (Bundle bundle : (List<Bundle>) this.analytics.getConditionalUserProperties(str, str2)) {
            arrayList.add(a_2.c(bundle));
        }
        return arrayList;
    }

    @Override
    public Map getUserProperties(boolean z10) {
        return this.analytics.getUserProperties(null, null, z10);
    }

    @Override
    public void logEvent(String str, String str2, Bundle bundle) {
        // A null bundle is replaced so the checks and the client never receive null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // All three checks must pass; a_2.d then runs on the bundle before it is logged.
        if (a_2.j(str) && a_2.e(str2, bundle) && a_2.g(str, str2, bundle)) {
            a_2.d(str, str2, bundle);
            this.analytics.logEvent(str, str2, bundle);
        }
    }

    @Override
    public AnalyticsApi.ListenerHandle registerListener(String str, AnalyticsApi.ConnectorListener connectorListener) {
        Object obj;
        Checks.checkNotNull(connectorListener);
        // Returns null when the name fails the check or is already registered, so a second
        // registration under the same name gets null.
        if (!a_2.j(str) || hasListener(str)) {
            return null;
        }
        MeasurementClient client = this.analytics;
        // Only these two names produce a listener object; any other name stores nothing and
        // returns null below.
        if ("fiam".equals(str)) {
            obj = new d_2(client, connectorListener);
        } else {
            obj = "clx".equals(str) ? new f_2(client, connectorListener) : null;
        }
        if (obj != null) {
            this.listeners.put(str, obj);
            return new AnalyticsApi.ListenerHandle() {
            };
        }
        return null;
    }

    @Override
    public void setConditionalUserProperty(AnalyticsApi.ConditionalProperty conditionalProperty) {
        // A property that fails the check is dropped; one that passes is converted by a_2.a before
        // it is sent.
        if (a_2.h(conditionalProperty)) {
            this.analytics.setConditionalUserProperty(a_2.a(conditionalProperty));
        }
    }

    @Override
    public void setUserProperty(String str, String str2, Object obj) {
        // Both the name and the name-value pair must pass before the client is called.
        if (a_2.j(str) && a_2.f(str, str2)) {
            this.analytics.setUserProperty(str, str2, obj);
        }
    }
}
