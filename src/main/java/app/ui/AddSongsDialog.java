/*
 * Lets the user tick songs in a full-screen dialog and, on Apply, appends each ticked song's title
 * to the set list through SetListManager, then refreshes the engine and the metronome screen. The
 * ticked positions live in selectedIndices. They are read from private SharedPreferences when the
 * view is built, handed to the adapter, and copied back from the adapter and written out in
 * onStop. show() first writes an empty selection, so a dialog opened through it starts with
 * nothing ticked. A dialog rebuilt without show() gets back what was ticked before it stopped.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pg.stagemetronome.ActivityMain;
import app.pg.stagemetronome.R;
import app.session.AddToSetListAdapter;
import app.session.SetListManager;
import app.session.Song;
import app.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog used to choose songs from the song library.
 * These songs are added to the Set List when the user
 * clicks on the Apply button.
 */
public class AddSongsDialog extends DialogFragment
{
    /**
     * Direction for the next sort click. False means the next sort is ascending, and each click
     * flips it.
     */
    private boolean sortDescending = false;

    private AddToSetListAdapter adapter = null;
    /**
     * Ticked song positions as list indices, shared by loadSelection, saveSelection and onStop.
     */
    private final List<Integer> selectedIndices = new ArrayList<>();

    /**
     * Nothing happens when getActivity() is null, and the previous list is left in place.
     */
    private void loadSelection() {
        if ( getActivity() != null ) {
            final SharedPreferences prefs = getActivity()
                .getSharedPreferences(
                    "app.pg.stagemetronome.DialogSongsAddToSetList",
                    Context.MODE_PRIVATE);
            final String storedIndices =
                prefs.getString(
                    "selectedSongIndicesString",
                    "");
            // The stored value is a comma-joined list. For "3,,7" the parts are "3", "" and "7";
            // the empty part throws and is only logged, so the result is [3, 7].
            selectedIndices.clear();
            final List<String> parts = Arrays.asList(storedIndices.split(","));
            for (int i = 0; i < parts.size(); ++i) {
                try {
                    final int index = Integer.parseInt(parts.get(i));
                    // Negative numbers parse but are dropped.
                    if ( index >= 0 ) {
                        selectedIndices.add(index);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void clearSelection(final FragmentActivity activity) {
        // Clears both the in-memory list and the stored value, so the next loadSelection also
        // finds nothing.
        selectedIndices.clear();
        saveSelection(activity);
    }

    private void saveSelection(final FragmentActivity activity) {
        if ( activity != null) {
            final SharedPreferences.Editor editor =
                activity.getSharedPreferences(
                    "app.pg.stagemetronome.DialogSongsAddToSetList",
                    Context.MODE_PRIVATE)
                    .edit();
            // Joins the indices with commas, e.g. [2, 5] becomes "2,5", and an empty list stores
            // an empty string. count always equals i here.
            final StringBuilder buf = new StringBuilder();
            int count = 0;
            for (int i = 0; i < selectedIndices.size(); ++i) {
                if ( count > 0 ) {
                    buf.append(",");
                }
                buf.append(selectedIndices.get(i));
                ++count;
            }
            editor.putString("selectedSongIndicesString", buf.toString());
            // apply() updates the in-memory preferences at once, so a loadSelection right
            // afterwards already sees the new value.
            editor.apply();
        }
    }

    public static void show(
        final FragmentActivity activity,
        final String tag ) {

        final AddSongsDialog dialog = new AddSongsDialog();
        // Must come before show(), because onCreateView loads whatever is stored at that moment.
        dialog.clearSelection(activity);
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {
            final View view = inflater.inflate(
                R.layout.dialog_song_add_to_set_list, container, false);

            // To set Toolbar in a DialogFragment
            final Toolbar dialogToolbar = view.findViewById(R.id.my_toolbar);
            dialogToolbar.inflateMenu(R.menu.menu_dlg_song_add_to_set_list);
            dialogToolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(final MenuItem item) {
                        // The first click sorts ascending, the next descending, and so on. The
                        // toast names the order just applied, and only then does the flag flip.
                        if ( R.id.action_sort_songs == item.getItemId() ) {

                            Log.d("###### DialogSongSelect", "Menu action_sort_songs clicked");

                            getAdapter().sortSongs(isSortDescending());
                            if ( isSortDescending() ) {
                                ToastHelper.getInstance().show(getActivity(), "Songs sorted in descending order.");
                            }
                            else {
                                ToastHelper.getInstance().show(getActivity(), "Songs sorted in ascending order.");
                            }
                            setSortDescending(!isSortDescending());
                        }
                        return true;
                    }
                }
            );

            // Loaded before the adapter exists, so selectPositions receives the stored list.
            loadSelection();

            final RecyclerView recyclerView = view.findViewById(
                R.id.recyclerSongs);

            final Button cancel = view.findViewById(R.id.dialogButtonCancel);
            final Button apply = view.findViewById(R.id.dialogButtonApply);

            adapter = new AddToSetListAdapter(getContext());

            adapter.selectPositions(selectedIndices);

            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(getAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            final int currSongIndex = SetListManager.getInstance().getCurrentSongIndex();

            // Scrolls to the position equal to SetListManager's current song index.
            recyclerView.scrollToPosition(currSongIndex);

            apply.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(final View v) {
                        // Only titles are passed to addSongToSetList. The host activity must be an
                        // ActivityMain for the cast below to succeed.
                        dismiss();
                        final List selectedSongs = getAdapter().getSelectedSongs();

                        for (int i = 0; i < selectedSongs.size(); ++i) {
                            SetListManager.getInstance().addSongToSetList(
                                ((Song)selectedSongs.get(i)).getTitle());
                        }
                        ToastHelper.getInstance().show(getActivity(), selectedSongs.size()+" song(s) added in Set List.");

                        ((ActivityMain)getActivity()).applySongToEngine();
                        ActivityMain.refreshMetronomeFragment();
                    }
                });

            cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(final View v) {
                        dismiss();
                    }
                });

            return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs after super.onStart(), when the dialog's window exists. The window is stretched to
        // fill the screen in both directions.
        final Dialog dialog = getDialog();
        if ( dialog != null ) {
            final Window window = dialog.getWindow();
            if ( window != null) {
                window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        selectedIndices.clear();
        // Takes the adapter's ticked positions as the new selection and stores them, so a rebuilt
        // dialog restores them in onCreateView. With a null activity the write is skipped.
        selectedIndices.addAll(getAdapter().getSelectedPositions());

        saveSelection(getActivity());
    }

    private AddToSetListAdapter getAdapter() {
        return adapter;
    }

    private boolean isSortDescending() { return sortDescending; }
    private void setSortDescending(final boolean value) { sortDescending = value; }
}
