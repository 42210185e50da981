/*
 * Manages set lists and their songs: a spinner picks the active set list, a RecyclerView shows its
 * songs with drag support through ItemTouchHelper, and buttons open dialogs to add, rename, delete
 * or sort. All data lives in the SetListManager singleton; each update*State method reads it and
 * enables or greys out one control, most of them keyed on whether the active list is named "All
 * Songs". onResume registers this fragment with ActivityMain and sets a metronome callback that
 * keeps the start/stop icon and the beat flashing in step, and onPause undoes both. refreshContent
 * re-reads everything from SetListManager into the views.
 */
package app.pg.stagemetronome;

import app.ui.AddSongsDialog;
import pg.app.libmetronomeengine.MetronomeController;
import app.screen.ActivityTitleHelper;
import app.session.SetListManager;
import app.session.SongManagementAdapter;
import app.toast.ToastHelper;
import dragdrop.DragStarter;
import touch.ItemTouchCallback;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

/**
 * Passed to SongManagementAdapter both as the DragStarter and as the set-list change listener, so
 * the adapter can start drags and report list changes back here.
 */
public class FragSongManagement extends RefreshableFragment
        implements DragStarter, SongManagementAdapter.SetListChangeListener {

    /**
     * These view fields stay null until onViewCreated runs. The update methods and startDrag dereference them
     * and must not be called earlier.
     */
    private ItemTouchHelper itemTouchHelper = null;
    private SongManagementAdapter songAdapter = null;
    /**
     * Flips on each sort tap, so the first tap sorts descending. It is kept per fragment instance
     * only, so a new instance starts at false again.
     */
    private boolean sortDescending = false;

    private ImageButton renameSetListButton = null;
    private ImageButton deleteSetListButton = null;

    private ImageButton addSongButton = null;
    private ImageButton renameSongButton = null;
    private ImageButton deleteSongButton = null;
    private ImageButton sortSongButton = null;

    private ArrayAdapter<String> setListAdapter = null;
    private Spinner setListSpinner = null;
    /**
     * Set by the spinner's touch listener so onItemSelected can tell a user pick from selection
     * events caused by setSelection or adapter reloads; cleared once consumed.
     */
    private boolean spinnerTouched = false;

    private RecyclerView recyclerSongs = null;

    private TextView emptySetListMessage = null;

    private FloatingActionButton startStopFab = null;

    /**
     * The FAB shows stop while the engine runs and start otherwise.
     */
    private void updateStartStopIcon() {

        if(MetronomeController.getInstance().isRunning()) {
            startStopFab.setImageResource(R.drawable.ic_btn_stop_white_48px);
        } else {
            startStopFab.setImageResource(R.drawable.ic_btn_start_white_48px);
        }
    }

    /**
     * The built-in "All Songs" list cannot be deleted from here: the button is disabled and tinted
     * grey while it is active.
     */
    private void updateDeleteSetListState() {

        if(SetListManager.getInstance().getActiveSetListName().equals("All Songs")) {
            deleteSetListButton.setEnabled(false);
            deleteSetListButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconDisabled));
        } else {
            deleteSetListButton.setEnabled(true);
            deleteSetListButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconEnabled));
        }
    }

    /**
     * Same rule as delete: "All Songs" cannot be renamed.
     */
    private void updateRenameSetListState() {

        if(SetListManager.getInstance().getActiveSetListName().equals("All Songs")) {
            renameSetListButton.setEnabled(false);
            renameSetListButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconDisabled));
        } else {
            renameSetListButton.setEnabled(true);
            renameSetListButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconEnabled));
        }
    }

    /**
     * Rebuilds the spinner entries from the manager's names, then selects the active index, which
     * is taken as a position in that same list. Unless the user has just touched the spinner, any
     * onItemSelected this causes goes through the non-user branch and only re-applies the active
     * index.
     */
    private void reloadSetListSpinner() {

        List<String> setListNames = SetListManager.getInstance().getSetListNames();
        setListAdapter.clear();
        setListAdapter.addAll(setListNames);
        setListAdapter.notifyDataSetChanged();

        int position = SetListManager.getInstance().getActiveSetListIndex();
        setListSpinner.setSelection(position, true);
    }

    /**
     * Songs are added only to named set lists, so "All Songs" disables the add button.
     */
    private void updateAddSongState() {

        if(SetListManager.getInstance().getActiveSetListName().equals("All Songs")) {
            addSongButton.setEnabled(false);
            addSongButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconDisabled));
        } else {
            addSongButton.setEnabled(true);
            addSongButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconEnabled));
        }
    }

    /**
     * Disabled for an empty list, and also when "All Songs" has exactly one song, so this button
     * cannot remove the last song there. Example: one song in a named list keeps delete enabled;
     * one song in "All Songs" disables it.
     */
    private void updateDeleteSongState() {

        if(SetListManager.getInstance().getSongCount() == 0 ||
                (1 == SetListManager.getInstance().getSongCount() &&
                        SetListManager.getInstance().getActiveSetListName().equals("All Songs"))) {
            deleteSongButton.setEnabled(false);
            deleteSongButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconDisabled));
        } else {
            deleteSongButton.setEnabled(true);
            deleteSongButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconEnabled));
        }
    }

    /**
     * Shows either the song list or the empty-list message, never both.
     */
    private void updateEmptyMessageVisibility() {

        if(SetListManager.getInstance().getSongCount() == 0) {
            recyclerSongs.setVisibility(View.GONE);
            emptySetListMessage.setVisibility(View.VISIBLE);
        } else {
            recyclerSongs.setVisibility(View.VISIBLE);
            emptySetListMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Renaming needs at least one song to act on.
     */
    private void updateRenameSongState() {

        if(SetListManager.getInstance().getSongCount() == 0) {
            renameSongButton.setEnabled(false);
            renameSongButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconDisabled));
        } else {
            renameSongButton.setEnabled(true);
            renameSongButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconEnabled));
        }
    }

    /**
     * Sorting is offered only in "All Songs" with two or more songs. Example: a named list with 5
     * songs, or "All Songs" with 1, leaves the button disabled.
     */
    private void updateSortState() {

        if (SetListManager.getInstance().getSongCount() <= 1 ||
                !SetListManager.getInstance().getActiveSetListName().equals("All Songs")) {
            sortSongButton.setEnabled(false);
            sortSongButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconDisabled));
        } else {
            sortSongButton.setEnabled(true);
            sortSongButton.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorIconEnabled));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        // Only inflates the layout; views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.frag_song_management, container, false);
    }

    /**
     * Receives engine events only between onResume and onPause, when it is registered. Its methods
     * touch views and getActivity(), so it must stay unregistered while the view is gone.
     */
    private final MetronomeController.MetronomeCallback playbackListener
            = new MetronomeController.MetronomeCallback() {

        @Override
        public void onStart() {
            updateStartStopIcon();
        }

        @Override
        public void onStop(boolean isAutoMute) {
            // Only an automatic mute is announced; a manual stop gives no toast.
            if(isAutoMute) {
                ToastHelper.getInstance().show(getActivity(),
                        "Auto-muted");
            }
        }

        @Override
        public void onTick(int beat, int bpm) {
            // Do nothing.
        }

        @Override
        public void onPause(boolean isAutoStop) {
            // The icon follows a pause whether it came from the user or from auto-stop; only
            // auto-stop shows a toast.
            updateStartStopIcon();

            if(isAutoStop) {
                ToastHelper.getInstance().show(getActivity(),
                        "Auto-stopped");
            }
        }

        @Override
        public void onRestart() {
            // Do nothing.
        }

        @Override
        public void onBeat(int beat, int accentBeat) {

            ActivityMain activityMain = (ActivityMain) getActivity();
            // Flashes only when getActivity() gives an ActivityMain and isAdded() holds.
            if(activityMain != null && isAdded()) {
                activityMain.flashBackground();
            }
        }
    };

    /**
     * Clears the engine callback first, so no further beat or icon updates reach this fragment's
     * views. This undoes onResume: the callback and the metronome-fragment registration made there are
     * both removed here.
     */
    @Override
    public void onPause() {
        // The base class runs first, before the callback and registration are cleared.
        super.onPause();

        Log.d("###### DialogSongSelect", "onPause() - called");

        MetronomeController.getInstance().setCallback(null);

        ActivityMain activityMain = (ActivityMain) getActivity();
        // An empty set list is not kept loaded; fall back to all songs.
        if(SetListManager.getInstance().getSongCount() == 0) {
            // Captured before switching so the toast can name the list that was empty.
            String oldSetListName = SetListManager.getInstance().getActiveSetListName();
            SetListManager.getInstance().selectSetListNamed("All Songs");
            if(activityMain != null)
                activityMain.applySongToEngine();
            ToastHelper.getInstance().show(getActivity(),
                    "Loaded Set List " + SetListManager.getInstance().getActiveSetListName() +
                            " as Set List " + oldSetListName + " is empty!");
        }
        if(activityMain != null)
            activityMain.setMetronomeFragment(null);
        ActivityMain.refreshMetronomeFragment();
    }

    @Override
    public void onResume() {

        Log.d("###### DialogSongSelect", "onResume() - called");

        super.onResume();

        ActivityMain activityMain = (ActivityMain) getActivity();
        if(activityMain != null) {
            // Registers this fragment with the activity; onPause clears it with null.
            activityMain.setMetronomeFragment(this);
            ActivityTitleHelper.setTitle(activityMain,
                    getResources().getString(R.string.frag_song_management_title), this.getClass().getName());
        }
        ActivityMain.refreshMetronomeFragment();

        // Registered after the views and title are set up. onPause removes it again.
        MetronomeController.getInstance().setCallback(playbackListener);
    }

    /**
     * Re-reads all state from SetListManager: spinner entries and selection, song rows, every
     * button state, the empty message and the start/stop icon. Every field it touches is set in
     * onViewCreated, so it must not run before that.
     */
    @Override
    public void refreshContent() {

        reloadSetListSpinner();
        songAdapter.notifyDataSetChanged();

        updateRenameSetListState();
        reloadSetListSpinner();

        updateDeleteSetListState();

        updateAddSongState();
        updateDeleteSongState();
        updateRenameSongState();
        updateSortState();

        updateEmptyMessageVisibility();
        updateStartStopIcon();
    }

    /**
     * Re-applies the current song to the engine after a set-list change, provided getActivity() gives an
     * ActivityMain.
     */
    @Override
    public void onSetListChanged() {
        ActivityMain activityMain = (ActivityMain) getActivity();
        if(activityMain != null) {
            activityMain.applySongToEngine();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.d("###### DialogSongSelect", "onViewCreated() - called");

        // Reset because the views are built fresh here and no touch has happened yet.
        spinnerTouched = false;
        setListAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.frag_song_mgmt_spinner_item_fixed);
        setListAdapter.setDropDownViewResource(R.layout.frag_song_mgmt_spinner_item_drop_down);

        setListSpinner =
                (Spinner) view.findViewById(R.id.spnSetListNames);
        // A color value of 0 is fully transparent, so the spinner draws no background.
        setListSpinner.setBackgroundColor(0);
        setListSpinner.setAdapter(setListAdapter);
        setListSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinnerTouched = true;
                // Returning false leaves the touch to the spinner so it still opens its dropdown.
                return false;
            }
        });
        setListSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // A user pick: switch the active list by name, redraw the rows and re-apply the
                // song through the activity.
                if(spinnerTouched) {
                    spinnerTouched = false;

                    // The name comes from the adapter item, which reloadSetListSpinner filled from
                    // the manager's names.
                    String selectedSetListName = parentView.getItemAtPosition(position).toString();
                    SetListManager.getInstance().selectSetListNamed(selectedSetListName);
                    songAdapter.notifyDataSetChanged();

                    ActivityMain activityMain = (ActivityMain) getActivity();
                    if(activityMain != null) {
                        activityMain.applySongToEngine();
                    }
                } else {
                    // Selection not made by the user: restore the loaded set list.
                    int activeIndex = SetListManager.getInstance().getActiveSetListIndex();
                    setListSpinner.setSelection(activeIndex);
                }

                // Runs in both branches so the buttons match whichever list ends up active.
                updateRenameSetListState();
                updateDeleteSetListState();
                updateAddSongState();
                updateDeleteSongState();
                updateRenameSongState();
                updateSortState();
                updateEmptyMessageVisibility();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parentView) {
            }

        });

        // The listener is already attached, so selection events from this first fill go through
        // the non-user branch.
        reloadSetListSpinner();

        ((ImageButton) view.findViewById(R.id.imgBtnSetListAddNew)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each dialog needs the activity's fragment manager; taps while detached do
                // nothing.
                if(getActivity() != null) {
                    AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
                            AppDialogFragment.NewSetList,
                            "dialog_set_list_new");
                }
            }
        });

        renameSetListButton = (ImageButton) view.findViewById(R.id.imgBtnSetListRename);
        renameSetListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
                            AppDialogFragment.RenameSetList,
                            "dialog_set_list_rename");
                }
            }
        });

        deleteSetListButton = (ImageButton) view.findViewById(R.id.imgBtnSetListDelete);
        deleteSetListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
                            AppDialogFragment.DeleteSetList,
                            "dialog_set_list_delete");
                }
            }
        });

        addSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongAdd);
        addSongButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    AddSongsDialog.show(getActivity(),
                            "dialog_song_add_to_set_list");
                }
            }
        });

        renameSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongRename);
        renameSongButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
                            AppDialogFragment.RenameSong,
                            "dialog_song_rename");
                }
            }
        });

        sortSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongSort);
        sortSongButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggled before sorting: false becomes true, so the first tap sorts descending
                // and the next ascending.
                sortDescending = !sortDescending;
                SetListManager.getInstance().sortSongs(sortDescending);
                // The manager reorders its data; the adapter is only told to redraw all rows.
                songAdapter.notifyDataSetChanged();

                if(sortDescending) {
                    ToastHelper.getInstance().show(getActivity(),
                            "Songs sorted in descending order.");
                } else {
                    ToastHelper.getInstance().show(getActivity(),
                            "Songs sorted in ascending order.");
                }
            }
        });

        deleteSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongDelete);
        deleteSongButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    AppDialogFragment.showDialog(getActivity().getSupportFragmentManager(),
                            AppDialogFragment.DeleteSong,
                            "dialog_song_delete");
                }
            }
        });

        recyclerSongs =
                (RecyclerView) view.findViewById(R.id.recyclerSongs);
        // The adapter receives this fragment twice, as drag starter and as change listener.
        songAdapter = new SongManagementAdapter(getContext(), this, this);
        // The layout does not wait for row changes to resize the RecyclerView.
        recyclerSongs.setHasFixedSize(true);
        recyclerSongs.setAdapter(songAdapter);
        recyclerSongs.setLayoutManager(new LinearLayoutManager(getContext()));
        // Opens scrolled to the current song so it is visible.
        recyclerSongs.scrollToPosition(SetListManager.getInstance().getCurrentSongIndex());
        // The callback wraps the adapter so drag and swipe gestures reach it; attaching the helper
        // makes startDrag usable.
        ItemTouchCallback callback = new ItemTouchCallback(songAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerSongs);

        emptySetListMessage = view.findViewById(R.id.txtEmptySetListMessage);
        updateEmptyMessageVisibility();

        startStopFab = view.findViewById(R.id.fabStartStop);
        startStopFab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on the press itself rather than a click: a running engine is stopped,
                // otherwise started, through the activity. Returning false leaves the event for
                // the button's own handling.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    Log.d("###### DialogSongSelect", "mFabStartStop.onTouch() - ACTION_DOWN");

                    ActivityMain activityMain = (ActivityMain) getActivity();
                    if(activityMain != null) {
                        if (MetronomeController.getInstance().isRunning()) {
                            activityMain.stopEngine();
                        } else {
                            activityMain.startEngine();
                        }
                    }
                }

                return false;
            }
        });
        // Sets the first icon to match the engine state, since callbacks only report later
        // changes.
        updateStartStopIcon();
    }

    /**
     * Forwards a drag request to the helper attached in onViewCreated. itemTouchHelper is null before that.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }
}
