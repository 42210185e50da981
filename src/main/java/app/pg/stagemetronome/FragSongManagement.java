package app.pg.stagemetronome;

import app.ui.AddSongsDialog;
import pg.app.libmetronomeengine.MetronomeController;
import screen.ActivityTitleHelper;
import app.session.SetListManager;
import app.session.SongManagementAdapter;
import toast.ToastHelper;
import touch.DragStarter;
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

import androidx.core.content.a_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

/**
 * Edits set lists and their song order. Every control takes its state from SetListManager. "All
 * Songs" is a special list: it cannot be renamed, deleted or added to, and only it can be sorted.
 */
public class FragSongManagement extends RefreshableFragment
        implements DragStarter, SongManagementAdapter.SetListChangeListener {

    /**
     * These view fields stay null until a1 runs. The update methods and startDrag dereference them
     * and must not be called earlier.
     */
    private f_2 itemTouchHelper = null;
    private SongManagementAdapter songAdapter = null;
    /**
     * Flipped before each sort. The first sort is descending, the second ascending, and so on.
     */
    private boolean sortDescending = false;

    private ImageButton renameSetListButton = null;
    private ImageButton deleteSetListButton = null;

    private ImageButton addSongButton = null;
    private ImageButton renameSongButton = null;
    private ImageButton deleteSongButton = null;
    private ImageButton sortSongButton = null;

    private ArrayAdapter setListAdapter = null;
    private Spinner setListSpinner = null;
    /**
     * Set only by a touch on the spinner. onItemSelected uses it to tell a user's choice from
     * selections made in code.
     */
    private boolean spinnerTouched = false;

    private RecyclerView recyclerSongs = null;

    private TextView emptySetListMessage = null;

    private FloatingActionButton startStopFab = null;

    private void updateStartStopIcon() {

        if(MetronomeController.getInstance().isRunning()) {
            startStopFab.setImageResource(R.drawable.ic_btn_stop_white_48px);
        } else {
            startStopFab.setImageResource(R.drawable.ic_btn_start_white_48px);
        }
    }

    private void updateDeleteSetListState() {

        if(SetListManager.getInstance().getCurrentSetListName().equals("All Songs")) {
            deleteSetListButton.setEnabled(false);
            deleteSetListButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconDisabled));
        } else {
            deleteSetListButton.setEnabled(true);
            deleteSetListButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconEnabled));
        }
    }

    private void updateRenameSetListState() {

        if(SetListManager.getInstance().getCurrentSetListName().equals("All Songs")) {
            renameSetListButton.setEnabled(false);
            renameSetListButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconDisabled));
        } else {
            renameSetListButton.setEnabled(true);
            renameSetListButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconEnabled));
        }
    }

    /**
     * Replaces the adapter contents, then selects the loaded set list. That selection reaches
     * onItemSelected with spinnerTouched false, so it does not load anything.
     */
    private void reloadSetListSpinner() {

        List<String> setListNames = SetListManager.getInstance().getSetListNames();
        setListAdapter.clear();
        setListAdapter.addAll(setListNames);
        setListAdapter.notifyDataSetChanged();

        int position = SetListManager.getInstance().getCurrentSetListIndex();
        setListSpinner.setSelection(position, true);
    }

    private void updateAddSongState() {

        if(SetListManager.getInstance().getCurrentSetListName().equals("All Songs")) {
            addSongButton.setEnabled(false);
            addSongButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconDisabled));
        } else {
            addSongButton.setEnabled(true);
            addSongButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconEnabled));
        }
    }

    /**
     * Disabled for an empty list, and for "All Songs" holding exactly one song. Examples: "All
     * Songs" with 1 song is disabled. Another set list with 1 song is enabled. Any list with 0
     * songs is disabled.
     */
    private void updateDeleteSongState() {

        if(SetListManager.getInstance().getSongCount() == 0 ||
                (1 == SetListManager.getInstance().getSongCount() &&
                        SetListManager.getInstance().getCurrentSetListName().equals("All Songs"))) {
            deleteSongButton.setEnabled(false);
            deleteSongButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconDisabled));
        } else {
            deleteSongButton.setEnabled(true);
            deleteSongButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconEnabled));
        }
    }

    private void updateEmptyMessageVisibility() {

        if(SetListManager.getInstance().getSongCount() == 0) {
            recyclerSongs.setVisibility(View.GONE);
            emptySetListMessage.setVisibility(View.VISIBLE);
        } else {
            recyclerSongs.setVisibility(View.VISIBLE);
            emptySetListMessage.setVisibility(View.GONE);
        }
    }

    private void updateRenameSongState() {

        if(SetListManager.getInstance().getSongCount() == 0) {
            renameSongButton.setEnabled(false);
            renameSongButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconDisabled));
        } else {
            renameSongButton.setEnabled(true);
            renameSongButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconEnabled));
        }
    }

    /**
     * Sorting needs at least 2 songs and applies only to "All Songs". Any other set list keeps its
     * own order.
     */
    private void updateSortState() {

        if (SetListManager.getInstance().getSongCount() <= 1 ||
                !SetListManager.getInstance().getCurrentSetListName().equals("All Songs")) {
            sortSongButton.setEnabled(false);
            sortSongButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconDisabled));
        } else {
            sortSongButton.setEnabled(true);
            sortSongButton.setColorFilter(a_2.c(B(),
                    R.color.colorIconEnabled));
        }
    }

    @Override
    public View F0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_song_management, container, false);
    }

    private final MetronomeController.MetronomeCallback playbackListener
            = new MetronomeController.MetronomeCallback() {

        @Override
        public void onStart() {
            updateStartStopIcon();
        }

        // Only reports auto-mute. The icon is changed by onStart and onPause, not here.
        @Override
        public void onStop(boolean isAutoMute) {
            if(isAutoMute) {
                ToastHelper.getInstance().show(v(),
                        "Auto-muted");
            }
        }

        @Override
        public void onTick(int beat, int bpm) {
            // Do nothing.
        }

        @Override
        public void onPause(boolean isAutoStop) {
            updateStartStopIcon();

            if(isAutoStop) {
                ToastHelper.getInstance().show(v(),
                        "Auto-stopped");
            }
        }

        @Override
        public void onRestart() {
            // Do nothing.
        }

        @Override
        public void onBeat(int beat, int accentBeat) {

            ActivityMain activityMain = (ActivityMain) v();
            // Flashes only when v() gives an ActivityMain and m0() holds.
            if(activityMain != null && m0()) {
                activityMain.flashBackground();
            }
        }
    };

    /**
     * Clears the engine callback first, so no further beat or icon updates reach this fragment's
     * views. This undoes W0: the callback and the metronome-fragment registration made there are
     * both removed here.
     */
    @Override
    public void R0() {
        super.R0();

        Log.d("###### DialogSongSelect", "onPause() - called");

        MetronomeController.getInstance().setCallback(null);

        ActivityMain activityMain = (ActivityMain) v();
        // An empty set list is not kept loaded; fall back to all songs.
        if(SetListManager.getInstance().getSongCount() == 0) {
            // Read before loading, so the toast can still name the empty list.
            String oldSetListName = SetListManager.getInstance().getCurrentSetListName();
            SetListManager.getInstance().loadSetList("All Songs");
            if(activityMain != null)
                activityMain.applySongToEngine();
            ToastHelper.getInstance().show(v(),
                    "Loaded Set List " + SetListManager.getInstance().getCurrentSetListName() +
                            " as Set List " + oldSetListName + " is empty!");
        }
        if(activityMain != null)
            activityMain.setMetronomeFragment(null);
        ActivityMain.refreshMetronomeFragment();
    }

    @Override
    public void W0() {

        Log.d("###### DialogSongSelect", "onResume() - called");

        super.W0();

        ActivityMain activityMain = (ActivityMain) v();
        if(activityMain != null) {
            activityMain.setMetronomeFragment(this);
            ActivityTitleHelper.setTitle(activityMain,
                    W().getString(R.string.frag_song_management_title), this.getClass().getName());
        }
        ActivityMain.refreshMetronomeFragment();

        // Registered after the views and title are set up. R0 removes it again.
        MetronomeController.getInstance().setCallback(playbackListener);
    }

    /**
     * Brings the spinner, the song list and every button state back in line with SetListManager.
     */
    @Override
    public void refreshContent() {

        reloadSetListSpinner();
        songAdapter.m();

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
     * Re-applies the current song to the engine after a set-list change, provided v() gives an
     * ActivityMain.
     */
    @Override
    public void onSetListChanged() {
        ActivityMain activityMain = (ActivityMain) v();
        if(activityMain != null) {
            activityMain.applySongToEngine();
        }
    }

    @Override
    public void a1(View view, Bundle savedInstanceState) {

        Log.d("###### DialogSongSelect", "onViewCreated() - called");

        // Reset so that selections fired while the spinner is first filled are not taken as user
        // choices.
        spinnerTouched = false;
        setListAdapter = new ArrayAdapter<String>(B(),
                R.layout.frag_song_mgmt_spinner_item_fixed);
        setListAdapter.setDropDownViewResource(R.layout.frag_song_mgmt_spinner_item_drop_down);

        setListSpinner =
                (Spinner) view.findViewById(R.id.spnSetListNames);
        setListSpinner.setBackgroundColor(0);
        setListSpinner.setAdapter(setListAdapter);
        setListSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinnerTouched = true;
                // Returning false lets the spinner handle the touch as usual, so the drop-down
                // still opens.
                return false;
            }
        });
        setListSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // A user pick loads that set list and applies its song to the engine. The flag is
                // cleared first, so the next selection made in code is not mistaken for another
                // pick.
                if(spinnerTouched) {
                    spinnerTouched = false;

                    String selectedSetListName = parentView.getItemAtPosition(position).toString();
                    SetListManager.getInstance().loadSetList(selectedSetListName);
                    songAdapter.m();

                    ActivityMain activityMain = (ActivityMain) v();
                    if(activityMain != null) {
                        activityMain.applySongToEngine();
                    }
                } else {
                    // Selection not made by the user: restore the loaded set list.
                    int Pos = SetListManager.getInstance().getCurrentSetListIndex();
                    setListSpinner.setSelection(Pos);
                }

                // Runs in both branches, so the button states follow the loaded set list either
                // way.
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

        reloadSetListSpinner();

        ((ImageButton) view.findViewById(R.id.imgBtnSetListAddNew)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v() != null) {
                    AppDialogFragment.show(v().T(),
                            9,
                            "dialog_set_list_new");
                }
            }
        });

        renameSetListButton = (ImageButton) view.findViewById(R.id.imgBtnSetListRename);
        renameSetListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v() != null) {
                    AppDialogFragment.show(v().T(),
                            2,
                            "dialog_set_list_rename");
                }
            }
        });

        deleteSetListButton = (ImageButton) view.findViewById(R.id.imgBtnSetListDelete);
        deleteSetListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v() != null) {
                    AppDialogFragment.show(v().T(),
                            1,
                            "dialog_set_list_delete");
                }
            }
        });

        addSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongAdd);
        addSongButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v() != null) {
                    AddSongsDialog.show(v(),
                            "dialog_song_add_to_set_list");
                }
            }
        });

        renameSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongRename);
        renameSongButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v() != null) {
                    AppDialogFragment.show(v().T(),
                            5,
                            "dialog_song_rename");
                }
            }
        });

        sortSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongSort);
        sortSongButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The direction flips before sortSongs, so the toast always names the order just
                // applied.
                sortDescending = !sortDescending;
                SetListManager.getInstance().sortSongs(sortDescending);
                songAdapter.m();

                if(sortDescending) {
                    ToastHelper.getInstance().show(v(),
                            "Songs sorted in descending order.");
                } else {
                    ToastHelper.getInstance().show(v(),
                            "Songs sorted in ascending order.");
                }
            }
        });

        deleteSongButton = (ImageButton) view.findViewById(R.id.imgBtnSongDelete);
        deleteSongButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v() != null) {
                    AppDialogFragment.show(v().T(),
                            3,
                            "dialog_song_delete");
                }
            }
        });

        recyclerSongs =
                (RecyclerView) view.findViewById(R.id.recyclerSongs);
        songAdapter = new SongManagementAdapter(B(), this, this);
        recyclerSongs.setHasFixedSize(true);
        recyclerSongs.setAdapter(songAdapter);
        recyclerSongs.setLayoutManager(new LinearLayoutManager(B()));
        recyclerSongs.l1(SetListManager.getInstance().getCurrentSongPosition());
        ItemTouchCallback callback = new ItemTouchCallback(songAdapter);
        itemTouchHelper = new f_2(callback);
        itemTouchHelper.m(recyclerSongs);

        emptySetListMessage = view.findViewById(R.id.txtEmptySetListMessage);
        updateEmptyMessageVisibility();

        startStopFab = view.findViewById(R.id.fabStartStop);
        startStopFab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on ACTION_DOWN only. One press toggles the engine once, and MOVE and UP
                // events do nothing.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    Log.d("###### DialogSongSelect", "mFabStartStop.onTouch() - ACTION_DOWN");

                    ActivityMain activityMain = (ActivityMain) v();
                    if(activityMain != null) {
                        if (MetronomeController.getInstance().isRunning()) {
                            activityMain.stopEngine();
                        } else {
                            activityMain.startEngine();
                        }
                    }
                }

                // Returning false leaves the event to the button's normal handling.
                return false;
            }
        });
        updateStartStopIcon();
    }

    /**
     * Forwards a drag request to the helper attached in a1. itemTouchHelper is null before that.
     */
    @Override
    public void startDrag(RecyclerView.d0_2 viewHolder) {
        itemTouchHelper.H(viewHolder);
    }
}
