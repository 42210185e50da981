/*
 * Drives the song management screen through Robolectric the way a user would, and checks both the
 * views and the SetListManager singleton behind them. Every test calls open() first, which
 * launches the app with its sample data and gets past the first start's save dialog, so each test
 * begins on All Songs. The helpers find views in the activity or in a DialogFragment looked up by
 * tag, lay out the RecyclerView so its rows are bound, and idle the main looper after each click
 * so posted work and dialog changes land before the asserts. The tests cover creating, renaming
 * and deleting set lists, name checks, the add songs dialog, sorting and deleting songs, and tap,
 * drag and swipe on rows.
 */
package app.pg.stagemetronome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.session.SetListManager;
import pg.app.libmetronomeengine.MetronomeController;
import touch.ItemTouchCallback;

/** Job 10: the song management screen (set lists, songs, add songs dialog, move/swipe, select). */
@RunWith(RobolectricTestRunner.class)
public class FragSongManagementTest {

    /**
     * Activity set by open(); every view helper reads from it, so open() must run first in each
     * test.
     */
    private ActivityMain a;

    private static void idle() {
        // Runs the tasks queued on the main looper; clicks and fragment transactions post work
        // there, so asserts made without this would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SetListManager slm() {
        // The manager is one shared instance, so its state is both what the screen shows and what
        // the asserts read.
        return SetListManager.getInstance();
    }

    /** Starts the app (sample data: All Songs + "Live Set") and opens song management from the bottom
     *  navigation; the first start's unsaved-song dialog is answered with Discard. */
    private void open() {
        a = StartApp.launch();
        BottomNavigationView nav = a.findViewById(R.id.bot_nav_view);
        nav.setSelectedItemId(R.id.navigation_song_management);
        idle();
        // The first pick of the screen does not show it: the unsaved-song dialog comes up instead,
        // so the song list is not there yet.
        assertNull(a.findViewById(R.id.recyclerSongs));
        dlg("dialog_song_save", R.id.dialogButtonDiscard).performClick();
        idle();
        // After Discard drops the pending change, the same menu item is picked again, and this
        // time the screen opens.
        nav.setSelectedItemId(R.id.navigation_song_management);
        idle();
        assertNotNull(a.findViewById(R.id.recyclerSongs));
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    /** A view in the dialog shown under the tag. */
    private View dlg(String tag, int id) {
        // Fails with the tag as its message if no fragment is added under it, and fails again if
        // its dialog is not showing, so a missing dialog fails here and not later as a null view.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        assertTrue(f.getDialog().isShowing());
        return f.getDialog().findViewById(id);
    }

    private void dlgClick(String tag, int id) {
        dlg(tag, id).performClick();
        idle();
    }

    private Spinner spinner() {
        return (Spinner) v(R.id.spnSetListNames);
    }

    /** Picks a set list in the spinner as a user does: a touch, then the selection. */
    private void pick(int position) {
        // The ACTION_DOWN before setSelection is what makes this a user's pick:
        // newRenameDeleteSetList shows that a selection made in code alone does not load the set
        // list.
        long t = SystemClock.uptimeMillis();
        spinner().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner().setSelection(position);
        idle();
    }

    private RecyclerView recycler() {
        return laidOut((RecyclerView) v(R.id.recyclerSongs));
    }

    /** Lays the list out so that its rows are bound. */
    private static RecyclerView laidOut(RecyclerView rv) {
        // Without measure and layout no rows are bound and findViewHolderForAdapterPosition
        // returns null; 1000 by 2000 pixels gives room for the rows these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private String row(int i) {
        // Text of the name in row i, which on this list reads like "1. Waltz": the number is the
        // row's position plus one.
        return ((TextView) recycler().findViewHolderForAdapterPosition(i).itemView
                .findViewById(R.id.txtSongName)).getText().toString();
    }

    private static int bg(View view) {
        // Expects the row background to be a ColorDrawable; any other drawable makes this cast
        // throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(a, id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newRenameDeleteSetList() {
        open();
        // open() lands on All Songs; the sample data holds it and Live Set, hence two spinner
        // entries.
        assertEquals("All Songs", spinner().getSelectedItem());
        assertEquals(2, spinner().getCount());
        // "All Songs" cannot be renamed, deleted or added to; only it can be sorted.
        assertFalse(v(R.id.imgBtnSetListRename).isEnabled());
        assertFalse(v(R.id.imgBtnSetListDelete).isEnabled());
        assertFalse(v(R.id.imgBtnSongAdd).isEnabled());
        assertTrue(v(R.id.imgBtnSongSort).isEnabled());

        click(R.id.imgBtnSetListAddNew);
        assertEquals("Set List - 001",
                ((EditText) dlg("dialog_set_list_new", R.id.editTextNewName)).getText().toString());
        dlgClick("dialog_set_list_new", R.id.dialogButtonOk);
        assertEquals("Set List created.", toast());
        // The new set list becomes the active one and the spinner's selection; it is empty, so the
        // empty message replaces the list and sorting and song deletion are off.
        assertEquals("Set List - 001", slm().getActiveSetListName());
        assertEquals("Set List - 001", spinner().getSelectedItem());
        assertEquals(3, spinner().getCount());
        assertEquals(View.VISIBLE, v(R.id.txtEmptySetListMessage).getVisibility());
        assertEquals(View.GONE, v(R.id.recyclerSongs).getVisibility());
        assertTrue(v(R.id.imgBtnSongAdd).isEnabled());
        assertTrue(v(R.id.imgBtnSetListRename).isEnabled());
        assertFalse(v(R.id.imgBtnSongSort).isEnabled());
        assertFalse(v(R.id.imgBtnSongDelete).isEnabled());

        click(R.id.imgBtnSetListRename);
        EditText name = (EditText) dlg("dialog_set_list_rename", R.id.editTextNewName);
        assertEquals("Set List - 001", name.getText().toString());
        // Leading and trailing spaces are trimmed when the rename is applied, as the spinner then
        // shows "Gig".
        name.setText(" Gig ");
        dlgClick("dialog_set_list_rename", R.id.dialogButtonOk);
        assertEquals("Set List renamed.", toast());
        assertEquals("Gig", spinner().getSelectedItem());

        click(R.id.imgBtnSetListDelete);
        assertEquals("Gig", ((TextView) dlg("dialog_set_list_delete", R.id.txtArtifactName)).getText().toString());
        assertEquals("Delete", ((TextView) dlg("dialog_set_list_delete", R.id.txtDeleteDialogTitleAction)).getText().toString());
        assertEquals(a.getString(R.string.str_set_list_del_dialog_delete_set_list_confirmation_message),
                ((TextView) dlg("dialog_set_list_delete", R.id.txtSongSetListDeleteMessage)).getText().toString());
        // Once the active set list is deleted, Live Set is selected, not All Songs.
        dlgClick("dialog_set_list_delete", R.id.dialogButtonYes);
        assertEquals("Set List deleted.", toast());
        assertEquals(Arrays.asList("All Songs", "Live Set"), slm().getSetListNames());
        assertEquals("Live Set", spinner().getSelectedItem());

        // A selection made in code (not a touch) does not load another set list.
        spinner().setSelection(0);
        idle();
        assertEquals("Live Set", slm().getActiveSetListName());
        assertEquals("Live Set", spinner().getSelectedItem());
        // A user's pick loads the set list.
        pick(0);
        assertEquals("All Songs", slm().getActiveSetListName());
        assertFalse(v(R.id.imgBtnSetListDelete).isEnabled());
    }

    @Test
    public void duplicateOrEmptySetListNameDisablesOk() {
        open();
        click(R.id.imgBtnSetListAddNew);
        EditText name = (EditText) dlg("dialog_set_list_new", R.id.editTextNewName);
        View ok = dlg("dialog_set_list_new", R.id.dialogButtonOk);
        View error = dlg("dialog_set_list_new", R.id.txtErrorMessage);
        // Each setText runs the dialog's text check straight away, so the OK state and error text
        // can be read without idling.
        name.setText("Live Set");
        assertFalse(ok.isEnabled());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(a.getString(R.string.str_song_save_dialog_error_song_name_duplicate),
                ((TextView) error).getText().toString());
        // A name of only spaces counts as empty.
        name.setText("   ");
        assertFalse(ok.isEnabled());
        assertEquals(a.getString(R.string.str_song_save_dialog_error_song_name_empty),
                ((TextView) error).getText().toString());
        name.setText("Encore");
        assertTrue(ok.isEnabled());
        assertEquals(View.GONE, error.getVisibility());
        dlgClick("dialog_set_list_new", R.id.dialogButtonCancel);
        assertEquals(2, slm().getSetListCount());

        // The manager's own rules behind the dialog.
        assertFalse(slm().addSetList("Live Set"));
        assertFalse(slm().addSetList(""));
        // renameSetList refuses a name already in use and any rename of All Songs, and
        // removeSetList refuses All Songs; each returns false and changes nothing, as the final
        // list shows.
        assertFalse(slm().renameSetList("Live Set", "All Songs"));
        assertFalse(slm().renameSetList("All Songs", "X"));
        assertFalse(slm().removeSetList("All Songs"));
        assertEquals(Arrays.asList("All Songs", "Live Set"), slm().getSetListNames());
    }

    @Test
    public void addSongsDialogAddsTheCheckedSongs() {
        open();
        // Position 1 is Live Set; picking it loads its first song into the engine, which is why
        // the tempo below is that song's.
        pick(1);
        assertEquals("Live Set", slm().getActiveSetListName());
        assertEquals(3, recycler().getAdapter().getItemCount());
        assertEquals(120, MetronomeController.getInstance().getTempoBpm()); // Rock Song

        click(R.id.imgBtnSongAdd);
        String tag = "dialog_song_add_to_set_list";
        RecyclerView list = (RecyclerView) dlg(tag, R.id.recyclerSongs);
        Toolbar bar = (Toolbar) dlg(tag, R.id.my_toolbar);
        // performIdentifierAction returns true when the menu item is handled.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_sort_songs, 0));
        assertEquals("Songs sorted in ascending order.", toast());
        // Laid out after the sort so the bound rows follow the sorted order.
        laidOut(list);
        // All four songs of All Songs are offered, including the three Live Set already holds.
        assertEquals(4, list.getAdapter().getItemCount());
        // Sorted: Fast Shuffle, Rock Song, Slow Ballad, Waltz. A tap on the row checks it.
        View ballad = list.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(((TextView) ballad.findViewById(R.id.txtSongName)).getText().toString().contains("Slow Ballad"));
        ballad.performClick();
        idle();
        assertTrue(((CheckBox) ballad.findViewById(R.id.chkSelectSong)).isChecked());
        // Apply appends the checked songs to the end of the active set list, so Slow Ballad lands
        // at index 3 after the three songs already there.
        dlgClick(tag, R.id.dialogButtonApply);
        assertEquals("1 song(s) added in Set List.", toast());
        assertEquals(4, slm().getSongCount());
        assertEquals("Slow Ballad", slm().getSongAtIndex(3).getTitle());
        assertTrue(row(3).endsWith("Slow Ballad"));

        // Cancel adds nothing; a new dialog starts with nothing checked.
        click(R.id.imgBtnSongAdd);
        // A new dialog instance, so it has to be laid out again before its rows can be read.
        list = laidOut((RecyclerView) dlg(tag, R.id.recyclerSongs));
        for (int i = 0; i < 4; i++) {
            assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.chkSelectSong)).isChecked());
        }
        // Row 0 is checked before Cancel, so the count staying at 4 shows that Cancel drops the
        // check.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dlgClick(tag, R.id.dialogButtonCancel);
        assertEquals(4, slm().getSongCount());
    }

    @Test
    public void sortRenameDeleteSongs() {
        open();
        // open() leaves All Songs active with Slow Ballad as the current song.
        assertEquals(4, slm().getSongCount());
        assertEquals("Slow Ballad", slm().getCurrentSong().getTitle());

        // The first press sorts descending and the second ascending; the current song stays Slow
        // Ballad through both, so sorting keeps the same song selected, not the same index.
        click(R.id.imgBtnSongSort);
        assertEquals("Songs sorted in descending order.", toast());
        assertEquals("1. Waltz", row(0));
        assertEquals("4. Fast Shuffle", row(3));
        assertEquals("Slow Ballad", slm().getCurrentSong().getTitle());
        click(R.id.imgBtnSongSort);
        assertEquals("Songs sorted in ascending order.", toast());
        assertEquals("1. Fast Shuffle", row(0));

        // Tap "Rock Song", rename it (it is renamed in "Live Set" too), then delete it from All
        // Songs: it leaves every set list.
        recycler().findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Rock Song", slm().getCurrentSong().getTitle());
        click(R.id.imgBtnSongRename);
        EditText name = (EditText) dlg("dialog_song_rename", R.id.editTextNewName);
        assertEquals("Rock Song", name.getText().toString());
        name.setText("Waltz");
        // Waltz is another song's name, so OK is disabled.
        assertFalse(dlg("dialog_song_rename", R.id.dialogButtonOk).isEnabled());
        name.setText("Rocker");
        dlgClick("dialog_song_rename", R.id.dialogButtonOk);
        assertEquals("Song renamed.", toast());
        assertEquals("2. Rocker", row(1));
        // Set lists are switched through the manager here, not the spinner, to read Live Set; All
        // Songs and Rocker at index 1 are then made current again so the delete button acts on
        // Rocker.
        slm().selectSetListNamed("Live Set");
        assertEquals("Rocker", slm().getSongAtIndex(0).getTitle());
        slm().selectSetListNamed("All Songs");
        slm().selectSongAt(1);

        click(R.id.imgBtnSongDelete);
        assertEquals("Rocker", ((TextView) dlg("dialog_song_delete", R.id.txtArtifactName)).getText().toString());
        dlgClick("dialog_song_delete", R.id.dialogButtonYes);
        assertEquals("Song deleted.", toast());
        assertEquals(3, slm().getSongCount());
        // A delete from All Songs takes the song out of every set list: Live Set drops from 3
        // songs to 2.
        assertFalse(slm().isSongInAllSongs("Rocker"));
        slm().selectSetListNamed("Live Set");
        assertEquals(2, slm().getSongCount());
        slm().selectSetListNamed("All Songs");

        // The last song of All Songs cannot be deleted.
        assertTrue(slm().removeSong(0));
        assertTrue(slm().removeSong(0));
        // With one song left removeSong returns false and keeps it.
        assertFalse(slm().removeSong(0));
        // The removals went through the manager alone, so the screen is refreshed before its
        // buttons are read; with a single song, delete and sort are both disabled.
        ActivityMain.refreshMetronomeFragment();
        assertFalse(v(R.id.imgBtnSongDelete).isEnabled());
        assertFalse(v(R.id.imgBtnSongSort).isEnabled());
    }

    @Test
    public void tapSelectsDragMovesSwipeRemoves() {
        open();
        pick(1); // Live Set: Rock Song, Waltz, Fast Shuffle
        RecyclerView rv = recycler();

        // A tap selects the song and applies it to the engine.
        View shuffle = rv.findViewHolderForAdapterPosition(2).itemView;
        shuffle.performClick();
        idle();
        // The tap makes index 2 current and loads Fast Shuffle's 160 BPM into the engine; the
        // row's holder is fetched again after a fresh layout before its colour is read.
        assertEquals(2, slm().getCurrentSongIndex());
        assertEquals(160, MetronomeController.getInstance().getTempoBpm());
        assertEquals(color(R.color.colorListItemSelectedBG), bg(recycler().findViewHolderForAdapterPosition(2).itemView));

        // A touch on the drag handle picks the row up through the list's ItemTouchHelper.
        RecyclerView.ViewHolder rock = rv.findViewHolderForAdapterPosition(0);
        long t = SystemClock.uptimeMillis();
        rock.itemView.findViewById(R.id.imgDragItemHandle)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The dragged colour is checked with no idle, so it is set while the ACTION_DOWN is
        // handled.
        assertEquals(color(R.color.colorListItemDraggedBG), bg(rock.itemView));

        // A separate ItemTouchCallback over the same adapter calls onMove, clearView and onSwiped
        // directly instead of through gestures.
        ItemTouchCallback callback = new ItemTouchCallback((dragdrop.ItemTouchAdapter) rv.getAdapter());
        // Moving row 0 onto row 2 puts Rock Song at index 2 and shifts the others up one; the
        // current index goes from 2 to 0 along with Fast Shuffle.
        assertTrue(callback.onMove(rv, rock, rv.findViewHolderForAdapterPosition(2)));
        assertEquals("Fast Shuffle", slm().getSongAtIndex(0).getTitle());
        assertEquals("Rock Song", slm().getSongAtIndex(2).getTitle());
        assertEquals(0, slm().getCurrentSongIndex()); // the selection follows Fast Shuffle
        // clearView ends the drag; only after it and an idle do the row numbers show the new
        // order.
        callback.clearView(rv, rock);
        idle();
        assertEquals("1. Fast Shuffle", row(0));
        assertEquals("3. Rock Song", row(2));

        // A swipe removes the song from this set list only.
        callback.onSwiped(recycler().findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        // The swipe at position 1 took Waltz out, leaving Fast Shuffle and Rock Song, while Waltz
        // stays in All Songs.
        idle();
        assertEquals(2, slm().getSongCount());
        assertEquals("Rock Song", slm().getSongAtIndex(1).getTitle());
        assertTrue(slm().isSongInAllSongs("Waltz"));
        // Two more swipes at position 0 empty the set list.
        callback.onSwiped(recycler().findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        idle();
        callback.onSwiped(recycler().findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        idle();
        assertEquals(0, slm().getSongCount());

        // Leaving the screen with an empty set list loads All Songs.
        ((BottomNavigationView) a.findViewById(R.id.bot_nav_view)).setSelectedItemId(R.id.navigation_main_default);
        idle();
        assertEquals("All Songs", slm().getActiveSetListName());
        assertEquals("Loaded Set List All Songs as Set List Live Set is empty!", toast());
    }
}
