/*
 * Runs the full-screen metronome view: the current song with its previous and next neighbours, a
 * grid of beat lights, the current beat number, tempo, measure, session time, and start/stop, mute
 * and flash controls. MetronomeController supplies the engine state and drives the listener below,
 * and SetListManager supplies the song being shown. Start, stop, song changes and saves go through
 * the host ActivityMain. onViewCreated binds every view before the first refreshContent, and each
 * update method depends on that binding having happened.
 */
package app.pg.stagemetronome;

import app.session.SetListManager;
import app.session.Song;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;


import java.util.ArrayList;

import pg.app.libmetronomeengine.MetronomeController;
import app.screen.ActivityTitleHelper;
import app.toast.ToastHelper;

public class FragMainFullScreen extends RefreshableFragment
{
    /**
     * A TextSwitcher, so a song change animates with whichever in/out pair the previous or next
     * button set last.
     */
    private TextSwitcher        currentSongName = null;

    private VerticalTextView    previousSongName = null;

    private VerticalTextView    nextSongName = null;

    /**
     * Filled in onViewCreated with the four row containers in order; updateBeatGrid hides the rows
     * a song's meter does not need.
     */
    private final ArrayList<LinearLayout> beatRowLayouts = new ArrayList<>();

    /**
     * Sixteen lights, where index i shows beat i+1; updateBeatGrid treats each consecutive group
     * of four as one row of beatRowLayouts.
     */
    private final ArrayList<TextView> beatLightViews = new ArrayList<>();

    private TextView            currentBeatText = null;

    private FrameLayout         beatNumberArea = null;

    private LinearLayout        startStopLayout = null;

    private ImageView           startStopIcon = null;

    private TextView            startStopCaption = null;

    private TextView            tempoText = null;

    private TextView            measureText = null;

    private TextView            elapsedTimeText = null;

    private ImageButton         muteButton = null;

    private ImageButton         flashButton = null;

    /**
     * The four slide animations are loaded in onViewCreated with a 200 ms duration; the previous
     * button pairs slide-in-left with slide-out-right, and the next button uses the mirror pair.
     */
    private Animation           slideInLeftAnim = null;

    private Animation           slideInRightAnim = null;

    private Animation           slideOutLeftAnim = null;

    private Animation           slideOutRightAnim = null;

    /**
     * This is registered in onResume and cleared in onPause, so engine events only reach these views between
     * those two calls.
     */
    private final MetronomeController.MetronomeCallback metronomeListener = new MetronomeController.MetronomeCallback()
    {
        // Called per beat: it flashes the host background, then redraws the lights and measure
        // from the controller's state rather than from the arguments.
        @Override
        public void onBeat(int beat, int measure)
        {
            // Beats keep arriving from the engine, so updates are skipped when the fragment has no
            // activity or is not added; the views would otherwise be touched without a host.
            if(getActivity() != null && isAdded())
            {
                // The cast requires the host to be an ActivityMain; any other host class throws
                // ClassCastException here.
                ActivityMain hostActivity = (ActivityMain) getActivity();

                if(hostActivity != null)
                {
                    hostActivity.flashBackground();
                }

                updateBeatLights();
                updateMeasureText();
            }
        }

        @Override
        public void onStart()
        {
            updateElapsedTime();
            updateStartStopButton();
            updateMeasureText();
        }

        // Only the mute button is redrawn here; the toast explains a mute that the engine applied
        // on its own.
        @Override
        public void onStop(boolean autoMuted)
        {
            updateMuteButton();
            if(autoMuted == true)
            {
                ToastHelper.getInstance().show(getActivity(), "Auto-muted");
            }
        }

        // Redraws every running-state display, because a pause changes the button, the lights and
        // the mute state together.
        @Override
        public void onPause(boolean autoStopped)
        {
            updateElapsedTime();
            updateBeatLights();
            updateStartStopButton();
            updateMeasureText();
            updateMuteButton();

            if(autoStopped == true)
            {
                ToastHelper.getInstance().show(getActivity(), "Auto-stopped");
            }
        }

        @Override
        public void onRestart()
        {
            updateElapsedTime();
            updateBeatLights();
            updateStartStopButton();
            updateMeasureText();
        }

        // Both elapsed arguments are ignored; updateElapsedTime reads the session seconds back
        // from the controller.
        @Override
        public void onTick(int elapsedTotal, int elapsedSession)
        {
            if(getActivity() != null && isAdded())
            {
                updateElapsedTime();
            }
        }
    };


    /**
     * Runs on each layout change of the start/stop layout, because widths and heights are only
     * known after layout. Each light's font is 75% of its smaller side in pixels, so an 80x60
     * light gets 45 px. The big beat number gets 80% of its area's height, so a 200 px area gives
     * 160 px.
     */
    private void adjustTextSizes()
    {
        int textSize;

        Log.d("#### FragMainFullScreen", "AdjustTextSizes() called.");

        for(int ix=0; ix < beatLightViews.size(); ++ix)
        {
            textSize = beatLightViews.get(ix).getWidth();

            if(beatLightViews.get(ix).getHeight() < textSize)
            {
                textSize = beatLightViews.get(ix).getHeight();
            }

            textSize = (int) (textSize * 0.75f);

            beatLightViews.get(ix).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        textSize = beatNumberArea.getHeight();
        currentBeatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*0.8f);
    }


    /**
     * Reads the 1-based current beat and lights every beat up to and including it. Example: meter
     * 4, accent on beat 1, current beat 3 gives index 0 accent-on, index 1 on, index 2 on and
     * index 3 off. A beat of zero or less falls through to a full grid redraw.
     */
    private void updateBeatLights()
    {
        int beat = MetronomeController.getInstance().getCurrentBeat();

        currentBeatText.setText(String.valueOf(beat));

        if(beat > 0)
        {
            // Turns the 1-based beat into the zero-based light index used from here on.
            beat--;

            Song currentSong = SetListManager.getInstance().getCurrentSongValue();

            // Beats past the sixteenth light are not drawn, though the loop below still updates
            // the other lights.
            if(beat < beatLightViews.size())
            {
                // Checking against the accents array length means a beat without an accent entry
                // falls back to the plain drawable.
                if((beat < currentSong.getAccents().length) &&
                   (currentSong.isAccented(beat) == true))
                {
                    beatLightViews.get(beat).setBackgroundResource(R.drawable.rectangle_light_on_accent);
                }
                else
                {
                    beatLightViews.get(beat).setBackgroundResource(R.drawable.rectangle_light_on);
                }
            }

            // Lights before the current index are on and lights after it are off; the current
            // index was already set above, so equality is skipped.
            for(int ix = 0; ix < beatLightViews.size(); ix++)
            {
                if(ix < beat)
                {
                    if((ix < currentSong.getAccents().length) &&
                       (currentSong.isAccented(ix) == true))
                    {
                        beatLightViews.get(ix).setBackgroundResource(R.drawable.rectangle_light_on_accent);
                    }
                    else
                    {
                        beatLightViews.get(ix).setBackgroundResource(R.drawable.rectangle_light_on);
                    }
                }
                else if(ix > beat)
                {
                    if((ix < currentSong.getAccents().length) &&
                       (currentSong.isAccented(ix) == true))
                    {
                        beatLightViews.get(ix).setBackgroundResource(R.drawable.rectangle_light_off_accent);
                    }
                    else
                    {
                        beatLightViews.get(ix).setBackgroundResource(R.drawable.rectangle_light_off);
                    }
                }
            }
        }
        else // beat <= 0
        {
            updateBeatGrid();
        }
    }


    /**
     * Shows only the session time from the controller, formatted by TimeFormatter; total elapsed
     * time is not displayed here.
     */
    private void updateElapsedTime()
    {
        String sessionTimeStr = TimeFormatter.formatDuration(MetronomeController.getInstance().getElapsedSecSession());

        elapsedTimeText.setText(sessionTimeStr);
    }


    /**
     * The button background mirrors the stored flash setting, pressed when flashing is on.
     */
    private void updateFlashButton()
    {
        if(FragSettings.isFlashScreenWithBeat(getContext()))
        {
            flashButton.setBackgroundResource(R.drawable.btn_round_bg_pressed);
        }
        else
        {
            flashButton.setBackgroundResource(R.drawable.btn_round_bg_normal);
        }
    }


    private void updateMeasureText()
    {
        measureText.setText(String.valueOf(MetronomeController.getInstance().getCurrentMeasure()));
    }


    /**
     * The muted state takes precedence; the auto stop/mute mode only changes the look of an
     * unmuted button.
     */
    private void updateMuteButton()
    {
        if(true == MetronomeController.getInstance().isMuted())
        {
            muteButton.setBackgroundResource(R.drawable.btn_round_bg_pressed);
        }
        else if(2 == FragSettings.getAutoStopOrMuteMode(getContext()))
        {
            // border-only drawable.

            muteButton.setBackgroundResource(R.drawable.btn_round_bg_normal_bordered);
        }
        else
        {
            muteButton.setBackgroundResource(R.drawable.btn_round_bg_normal);
        }
    }


    /**
     * Builds a label such as "(3/5) Intro" for index 2 of five songs, and "*(3/5) Intro" when the
     * song has unsaved changes. Setting the TextSwitcher text plays its current in/out animations.
     */
    private void updateSongNames()
    {
        String currentSongStr = "(" + (SetListManager.getInstance().getCurrentSongIndex() + 1)+ 
                                "/" + SetListManager.getInstance().getSongCount() + ") ";

        currentSongStr = currentSongStr + SetListManager.getInstance().getCurrentSong().getTitle();

        if(SetListManager.getInstance().isCurrentSongChanged() == true)
        {
            currentSongStr = "*" + currentSongStr;
        }

        currentSongName.setText(currentSongStr);

        String otherSongName = SetListManager.getInstance().getPreviousSong().getTitle();
        previousSongName.setText(otherSongName);

        otherSongName = SetListManager.getInstance().getNextSong().getTitle();
        nextSongName.setText(otherSongName);
    }


    /**
     * Caption, icon and background all follow isRunning, and auto stop/mute mode 1 swaps in a
     * bordered background in either state.
     */
    private void updateStartStopButton()
    {
        if(MetronomeController.getInstance().isRunning() == true)
        {
            startStopCaption.setText(getResources().getString(R.string.str_act_main_btn_stop));
            startStopIcon.setImageResource(R.drawable.ic_btn_stop_white_48px);

            // Mode 1 applies here, while updateMuteButton reacts to mode 2.
            if(1 == FragSettings.getAutoStopOrMuteMode(getContext()))
            {
                // border-only drawable.

                startStopLayout.setBackgroundResource(R.drawable.btn_bg_stop_bordered);
            }
            else
            {
                startStopLayout.setBackgroundResource(R.drawable.btn_bg_stop);
            }
        }
        else
        {
            startStopCaption.setText(getResources().getString(R.string.str_act_main_btn_start));
            startStopIcon.setImageResource(R.drawable.ic_btn_start_white_48px);

            if(1 == FragSettings.getAutoStopOrMuteMode(getContext()))
            {
                // border-only drawable.

                startStopLayout.setBackgroundResource(R.drawable.btn_bg_start_bordered);
            }
            else
            {
                startStopLayout.setBackgroundResource(R.drawable.btn_bg_start);
            }
        }
    }


    /**
     * The tempo comes from the song value held by SetListManager, not from the engine.
     */
    private void updateTempoBpm()
    {
        Log.d("#### FragMainFullScreen", "GuiReflectCurrentTempoBpm() - called");

        Song currentSong = SetListManager.getInstance().getCurrentSongValue();

        tempoText.setText(String.valueOf(currentSong.getTempo()));
    }


    /**
     * Needs ceil(meter / 4) rows. Meter 7 gives 7/4 = 1 plus one for the remainder 3, so two rows:
     * lights 0 to 6 are shown, light 7 is hidden, and lights 8 to 15 sit in hidden rows and are
     * left untouched.
     */
    private void updateBeatGrid()
    {
        Song currentSong = SetListManager.getInstance().getCurrentSongValue();

        int rows = currentSong.getMeter() / 4;

        if(currentSong.getMeter() % 4 > 0) rows++;

        // Show/hide row layouts.

        for(int row = 0; row < beatRowLayouts.size(); row++)
        {
            LinearLayout rowLayout = beatRowLayouts.get(row);

            if(row < rows)
            {
                rowLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                rowLayout.setVisibility(View.GONE);
            }
        }

        // Reset beat lights.

        for(int beatDot = 0; beatDot < (rows * 4); beatDot++)
        {
            if(beatDot < currentSong.getMeter())
            {
                beatLightViews.get(beatDot).setVisibility(View.VISIBLE);

                // The current beat is 1-based, so this lights indices up to and including the
                // current beat, and a beat of 0 leaves every light off.
                if(beatDot < MetronomeController.getInstance().getCurrentBeat())
                {
                    if(currentSong.isAccented(beatDot) == true)
                    {
                        beatLightViews.get(beatDot).setBackgroundResource(R.drawable.rectangle_light_on_accent);
                    }
                    else
                    {
                        beatLightViews.get(beatDot).setBackgroundResource(R.drawable.rectangle_light_on);
                    }
                }
                else
                {
                    if(currentSong.isAccented(beatDot) == true)
                    {
                        beatLightViews.get(beatDot).setBackgroundResource(R.drawable.rectangle_light_off_accent);
                    }
                    else
                    {
                        beatLightViews.get(beatDot).setBackgroundResource(R.drawable.rectangle_light_off);
                    }
                }
            }
            else
            {
                beatLightViews.get(beatDot).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Starting goes through the host activity; without an attached activity the call does nothing.
     */
    private void startMetronome()
    {
        ActivityMain hostActivity = (ActivityMain) getActivity();

        if(hostActivity != null)
        {
            hostActivity.startEngine();
        }
    }


    private void stopMetronome()
    {
        ActivityMain hostActivity = (ActivityMain) getActivity();

        if(hostActivity != null)
        {
            hostActivity.stopEngine();
        }
    }
    
    
    /**
     * When the engine is stopped this starts it; when it is running it does not stop it, but asks
     * the host to push the current song to the engine.
     */
    private void toggleMetronome()
    {
        if(MetronomeController.getInstance().isRunning() == false)
        {
            startMetronome();
        }
        else
        {
            ActivityMain hostActivity = (ActivityMain) getActivity();

            if(hostActivity != null)
            {
                hostActivity.pushSongToEngine();
            }
        }
    }


    /**
     * Only inflates the layout; views are looked up and wired in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.frag_main_full_screen, container, false);

        return rootView;
    }


    /**
     * Clearing the callback stops engine events from touching these views while the fragment is
     * not resumed.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        Log.d("#### FragMainFullScreen", "onPause() - called");

        MetronomeController.getInstance().setCallback(null);

        ActivityMain mainActivity = (ActivityMain) getActivity();

        if(mainActivity != null)
        {
            // Unregisters this fragment from the host so the host no longer treats it as the
            // active metronome view.
            mainActivity.setMetronomeFragment(null);
        }
    }


    /**
     * Registers with the host, sets the title, reattaches the engine callback, then redraws the
     * lights to catch up on beats that passed while paused.
     */
    @Override
    public void onResume()
    {
        Log.d("#### FragMainFullScreen", "onResume() - called");

        super.onResume();

        ActivityMain mainActivity = (ActivityMain) getActivity();

        if(mainActivity != null)
        {
            mainActivity.setMetronomeFragment(this);

            ActivityTitleHelper.setTitle(mainActivity, 
                                                    getResources().getString(R.string.frag_main_full_screen_title),
                                                    this.getClass().getName());
        }

        MetronomeController.getInstance().setCallback(metronomeListener);

        updateBeatLights();
    }


    /**
     * Redraws every control from the current state. updateBeatGrid runs before updateBeatLights so
     * row and light visibility match the song before the lights are coloured. All views must
     * already be bound.
     */
    @Override
    public void refreshContent()
    {
        updateSongNames();
        updateStartStopButton();
        updateBeatGrid();
        updateBeatLights();
        updateTempoBpm();
        updateMeasureText();
        updateElapsedTime();
        updateMuteButton();
        updateFlashButton();
    }


    /**
     * Loads the animations, binds each view into its field, attaches the listeners, and ends with
     * refreshContent once every field is set.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        Log.d("#### FragMainFullScreen", "onViewCreated() - called");

        slideInLeftAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
        // The explicit duration replaces the one defined in the animation resource.
        slideInLeftAnim.setDuration(200);

        slideInRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        slideInRightAnim.setDuration(200);

        slideOutLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        slideOutLeftAnim.setDuration(200);

        slideOutRightAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
        slideOutRightAnim.setDuration(200);

        currentSongName = (TextSwitcher) rootView.findViewById(R.id.txtCurrentSongName);

        previousSongName = (VerticalTextView) rootView.findViewById(R.id.vtxtPreviousSongName);
        nextSongName = (VerticalTextView) rootView.findViewById(R.id.vtxtNextSongName);

        View previousSongBtn = rootView.findViewById(R.id.imgBtnSongPrevious);
        View nextSongBtn = rootView.findViewById(R.id.imgBtnSongNext);

        // Moves to the previous song, with the title sliding in from the left. When the song has
        // unsaved changes and auto-save is off, it shows the save dialog and returns without
        // moving; with auto-save on it saves under the current title first. The new song is then
        // applied to the engine and the screen refreshed.
        previousSongBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                ActivityMain hostActivity = (ActivityMain) getActivity();

                if(hostActivity != null)
                {
                    currentSongName.setInAnimation(slideInLeftAnim);
                    currentSongName.setOutAnimation(slideOutRightAnim);

                    if(SetListManager.getInstance().isCurrentSongChanged() == true)
                    {
                        if(FragSettings.isAutoSaveChanges(getContext()) == false)
                        {
                            AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(), AppDialogFragment.SaveSong, "dialog_song_save");
                            return;
                        }
                        else
                        {
                            hostActivity.saveSong(SetListManager.getInstance().getCurrentSongValue().getTitle());
                        }
                    }

                    // The set list moves first so that applySongToEngine and refreshContent both
                    // see the new current song.
                    SetListManager.getInstance().previousSong();
                    hostActivity.applySongToEngine();

                    refreshContent();
                }
            }
        });

        // Mirrors the previous button, with the title sliding in from the right and the set list
        // advancing to the next song.
        nextSongBtn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                ActivityMain hostActivity = (ActivityMain) getActivity();

                if(hostActivity != null)
                {
                    currentSongName.setInAnimation(slideInRightAnim);
                    currentSongName.setOutAnimation(slideOutLeftAnim);

                    if(SetListManager.getInstance().isCurrentSongChanged() == true)
                    {
                        if(FragSettings.isAutoSaveChanges(getContext()) == false)
                        {
                            AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(), AppDialogFragment.SaveSong, "dialog_song_save");
                            return;
                        }
                        else
                        {
                            hostActivity.saveSong(SetListManager.getInstance().getCurrentSongValue().getTitle());
                        }
                    }

                    SetListManager.getInstance().nextSong();
                    hostActivity.applySongToEngine();

                    refreshContent();
                }
            }
        });

        // Setup beat UI.

        beatRowLayouts.clear();

        beatRowLayouts.add((LinearLayout) rootView.findViewById(R.id.llBeatLightRow1));
        beatRowLayouts.add((LinearLayout) rootView.findViewById(R.id.llBeatLightRow2));
        beatRowLayouts.add((LinearLayout) rootView.findViewById(R.id.llBeatLightRow3));
        beatRowLayouts.add((LinearLayout) rootView.findViewById(R.id.llBeatLightRow4));

        beatLightViews.clear();
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight1));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight2));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight3));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight4));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight5));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight6));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight7));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight8));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight9));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight10));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight11));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight12));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight13));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight14));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight15));
        beatLightViews.add((TextView) rootView.findViewById(R.id.txtLight16));

        beatNumberArea = (FrameLayout) rootView.findViewById(R.id.flBeatNumberArea);

        FrameLayout belowBeatTextArea = (FrameLayout) rootView.findViewById(R.id.flBelowTextCurrentBeat);

        // Touching the area below the beat number calls toggleMetronome on the press itself.
        // Returning false leaves the event unconsumed.
        belowBeatTextArea.setOnTouchListener(new View.OnTouchListener() 
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    toggleMetronome();
                }

                return false;
            }
        });

        currentBeatText = (TextView) rootView.findViewById(R.id.textCurrentBeat);
        tempoText = (TextView) rootView.findViewById(R.id.txtSongTempoBpm);
        measureText = (TextView) rootView.findViewById(R.id.textCurrentMeasure);
        elapsedTimeText = (TextView) rootView.findViewById(R.id.txtSessionElapseTime);

        // Setup clickable part of startStopLayout.

        startStopLayout = (LinearLayout) rootView.findViewById(R.id.llBtnStartStop);

        // Acts on ACTION_DOWN, so start or stop happens as the finger lands rather than on
        // release; here a running engine is stopped.
        startStopLayout.setOnTouchListener(new View.OnTouchListener() 
        {
            public boolean onTouch(View v, MotionEvent event) 
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Log.d("#### FragMainFullScreen", "mLlBtnStartStop.onTouch() - ACTION_DOWN");

                    if(MetronomeController.getInstance().isRunning())
                    {
                        stopMetronome();
                    }
                    else
                    {
                        startMetronome();
                    }
                }

                return false;
            }
        });

        startStopIcon = (ImageView) rootView.findViewById(R.id.imgStartStopBtnIcon);
        startStopCaption = (TextView) rootView.findViewById(R.id.txtStartStopBtnCaption);

        muteButton = (ImageButton) rootView.findViewById(R.id.imgBtnMuteToggle);

        // Passes the current mute state to setPlaySoundEnabled, so a muted engine gets sound
        // enabled and an unmuted one gets it disabled. The toast is chosen from the state read
        // before the change.
        muteButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                boolean muteState = MetronomeController.getInstance().isMuted();

                FragSettings.setPlaySoundEnabled(getActivity(), muteState);
                updateMuteButton();

                if(muteState == false)
                {
                    ToastHelper.getInstance().show(getActivity(), "Sound muted");
                }
                else
                {
                    ToastHelper.getInstance().show(getActivity(), "Sound unmuted");
                }
            }
        });

        flashButton = (ImageButton) rootView.findViewById(R.id.imgBtnFlashToggle);

        // Stores the inverted flash setting, redraws the button from the stored value, and chooses
        // the toast from the value read before the change.
        flashButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
                boolean flashMode = FragSettings.isFlashScreenWithBeat(getContext());

                FragSettings.setFlashScreenWithBeat(getActivity(), !flashMode);
                updateFlashButton();

                if(flashMode == true)
                {
                    ToastHelper.getInstance().show(getActivity(), "Flash screen disabled");
                }
                else
                {
                    ToastHelper.getInstance().show(getActivity(), "Flash screen enabled");
                }
            }
        });

        // Font sizes depend on measured view sizes, so they are recomputed after each layout pass
        // of the start/stop layout.
        startStopLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                adjustTextSizes();
            }
        });

        // The first full redraw happens here, once every view field has been bound.
        refreshContent();
    }
}

/* --- EOF --- */
