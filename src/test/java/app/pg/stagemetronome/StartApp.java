/*
 * Builds the app's running state under Robolectric the way the platform would, then dumps the main
 * screen. launch() runs the manifest's Firebase provider and registers a created MetronomeService
 * as the binder for bind requests. It then sets the activity up, delivers any service start the
 * activity issued, and drains the main looper. start() prints the window title and hands the decor
 * view to print(), which walks the view tree depth first.
 */
package app.pg.stagemetronome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The start command (README), not a test: does the host's part of starting the app under
 * Robolectric and prints what the metronome screen shows, one visible text per line with its view id.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityMain activity = launch();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    /** Starts ActivityMain with its service as the system would; tests start the app through it too. */
    public static ActivityMain launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The system runs the manifest's Firebase init provider; Robolectric leaves it to its caller.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.pg.stagemetronome.firebaseinitprovider");
        // The system creates and binds the service that the activity starts and binds.
        ServiceController<MetronomeService> service = Robolectric.buildService(MetronomeService.class).create();
        // Registered before the activity is set up, so the bind it makes while starting finds this
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MetronomeService.class), service.get().onBind(null));
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Null when the activity started no service; otherwise the start it asked for is delivered
        // by hand with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        // Runs work that setup, bind and start posted to the main thread, so the caller gets a
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden group skips
        // its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
