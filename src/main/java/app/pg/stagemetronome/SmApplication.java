/*
 * Sets up the shared metronome engine once per process, with engine options read from
 * FragSettings, and creates the set-list manager. It holds the MetronomeService passed to
 * setMetronomeService so the engine's finish listener can refresh that service's notification.
 */
package app.pg.stagemetronome;

import app.session.SetListManager;
import pg.app.libmetronomeengine.MetronomeController;

import android.app.Application;

public class SmApplication extends Application
{
    private MetronomeService metronomeService = null;

    public void setMetronomeService(MetronomeService metronomeService)
    {
        this.metronomeService = metronomeService;
    }

    /**
     * Until a service is set, or after it is set to null, a finish event updates nothing.
     */
    MetronomeController.FinishListener engineListener =
            new MetronomeController.FinishListener() {
                @Override
                public void onFinish()
                {
                    if (metronomeService != null) {
                        metronomeService.updateNotification();
                    }
                }
            };

    @Override
    public void onCreate()
    {
        super.onCreate();
        MetronomeController.getInstance().init(this, FragSettings.isNewAdvancedAudioEngine(this), FragSettings.isLowLatencyAudio(this));
        MetronomeController.getInstance().setFinishListener(engineListener);
        SetListManager.getInstance();
    }
}
