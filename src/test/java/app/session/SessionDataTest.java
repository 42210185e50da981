/*
 * Exercises the SetListManager instance from getInstance against files in the application's files
 * directory. It covers legacy song and set-list files, the combined file that save writes, backup
 * import and export, the set-list and song rules, and Song's text forms and comparisons. Each test
 * first puts the instance into a known state with load or resetSetLists, so results do not hinge
 * on what an earlier test left behind.
 */
package app.session;

import static org.junit.Assert.*;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Songs and set lists: the files they are kept in and the rules of SetListManager, SetList and Song. */
@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SetListManager m = SetListManager.getInstance();

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    private void write(String name, String text) throws Exception {
        try (FileWriter w = new FileWriter(file(name))) {
            w.write(text);
        }
    }

    /**
     * Song.create takes title, beats per measure, beat length, pattern, tempo and accents, the
     * order that the export's M, L, P and T keys confirm below.
     */
    private static Song song(String title, int tempo) {
        return Song.create(title, 4, 4, 1, tempo, new boolean[0]);
    }

    @Test
    public void legacyFilesReadThenSavedAsCombinedFileThatRoundTrips() {
        // No combined file yet: the bundled legacy files are read.
        m.load(app);
        assertEquals(Arrays.asList("All Songs", "Live Set"), m.getSetListNames());
        assertEquals(4, m.getAllSongCount());
        Song s = (Song) m.getAllSongs().get(3);
        assertEquals("Fast Shuffle 6 8 101 160 0,3", s.getTitle() + " " + s.getMeter() + " "
                + s.getBeatLength() + " " + s.getPattern() + " " + s.getTempo() + " " + s.accentsToString());
        // Loading alone writes nothing; the combined file appears only after save.
        assertFalse(file("song_set_list_info.json").exists());
        m.selectSetListNamed("Live Set");
        assertEquals(3, m.getSongCount());
        m.selectSong(2);
        m.save(app);
        assertTrue(file("song_set_list_info.json").exists());

        // From now on the combined file is read; the legacy files are neither read nor seeded again.
        assertTrue(file("song_info.json").delete());
        m.load(app);
        assertFalse(file("song_info.json").exists());
        assertEquals("Live Set", m.getActiveSetListName());
        // Index 2 of Live Set, selected before saving, comes back as the current song.
        assertEquals("Fast Shuffle", m.getCurrentSong().getTitle());

        m.addSetList("Gig");
        m.selectSetListNamed("Gig");
        m.addSongToSetList("Waltz");
        m.addSongToSetList("Waltz");
        // A '+' or '%' in a title is kept as written.
        m.addSongToAllSongs(Song.create("Odd + 5%", 7, 8, 1101, 133, Song.parseAccents("0,3,5")));
        String before = m.exportSetLists();
        m.save(app);
        m.load(app);
        assertEquals(before, m.exportSetLists());
        // Adding to All Songs while Gig was active also appended the song to Gig, after the two
        // Waltz copies.
        assertTrue(before.contains("{\"N\":\"Gig\",\"S\":[\"Waltz\",\"Waltz\",\"Odd + 5%\"]}"));
        assertTrue(before.contains("{\"N\":\"Odd + 5%\",\"M\":7,\"L\":8,\"P\":1101,\"T\":133,\"A\":\"0,3,5\"}"));
    }

    @Test
    public void brokenOrPartialFilesAndImports() throws Exception {
        // Legacy: a missing or 3 beat length reads as 4; a broken set-list file loses only the set lists.
        write("song_info.json", "{\"file_version\":1,\"data\":[{\"N\":\"Old + 1%\",\"M\":3,\"P\":1,\"T\":66,\"A\":\"1\"},"
                + "{\"N\":\"Third\",\"M\":5,\"L\":3,\"P\":11,\"T\":100}]}");
        // Truncated and using a lowercase n key, so only the set lists are lost while the songs
        // above still load.
        write("set_list_info.json", "{\"file_version\":1,\"data\":[{\"n\":\"Gig\",\"S\":[\"Old\"]");
        m.load(app);
        assertEquals(Arrays.asList("All Songs"), m.getSetListNames());
        assertEquals(2, m.getAllSongCount());
        assertEquals("Old + 1%", ((Song) m.getAllSongs().get(0)).getTitle());
        assertEquals(4, ((Song) m.getAllSongs().get(0)).getBeatLength());
        assertEquals(4, ((Song) m.getAllSongs().get(1)).getBeatLength());

        // A broken backup is refused and changes nothing; so is one missing a part.
        assertFalse(m.importSetList("{\"file_version\":1,\"songs\":["));
        assertFalse(m.importSetList("{\"file_version\":1,\"songs\":[]}"));
        // This song lacks L, P and T, so import is stricter than the legacy reader, which fills in
        // a missing L.
        assertFalse(m.importSetList("{\"file_version\":1,\"songs\":[{\"N\":\"X\",\"M\":4}],\"set_lists\":[]}"));
        assertEquals(2, m.getAllSongCount());
        // A good one replaces everything; a set list named All Songs and unknown titles are skipped.
        assertTrue(m.importSetList("{\"file_version\":2,\"songs\":[{\"N\":\"New\",\"M\":2,\"L\":4,\"P\":1,\"T\":80}],"
                + "\"set_lists\":[{\"N\":\"All Songs\",\"S\":[]},{\"N\":\"B\",\"S\":[\"New\",\"Gone\"]}]}"));
        assertEquals(Arrays.asList("All Songs", "B"), m.getSetListNames());
        // After a good import the current song is the first of All Songs.
        assertEquals("New", m.getCurrentSong().getTitle());
        m.selectSetListNamed("B");
        // B keeps New and drops Gone, a title not among the imported songs.
        assertEquals(1, m.getSongCount());

        // A broken combined file: All Songs is left with one generated song.
        write("song_set_list_info.json", "{broken");
        m.load(app);
        assertEquals(Arrays.asList("All Songs"), m.getSetListNames());
        // The legacy song file written above still exists, yet its songs are not read: a combined
        // file that is present but unreadable does not fall back to the legacy files.
        assertEquals("Song - 001", m.getCurrentSong().getTitle());
    }

    @Test
    public void setListRules() {
        m.resetSetLists();
        assertFalse(m.addSetList(""));
        assertFalse(m.addSetList(null));
        assertFalse(m.addSetList("All Songs"));
        assertEquals("Set List - 001", m.newSetListName());
        assertTrue(m.addSetList("Set List - 001"));
        assertFalse(m.addSetList("Set List - 001"));
        assertEquals("Set List - 002", m.newSetListName());
        assertTrue(m.addSetList("C"));
        assertFalse(m.renameSetList("All Songs", "X"));
        assertFalse(m.renameSetList("C", "All Songs"));
        assertFalse(m.renameSetList("C", "Set List - 001"));
        assertFalse(m.renameSetList("Nope", "D"));
        assertTrue(m.renameSetList("C", "D"));
        assertFalse(m.removeSetList("All Songs"));
        assertFalse(m.removeSetList("Nope"));
        // Lists are now All Songs, Set List - 001 and D, so index 2 exists and 3 does not.
        assertTrue(m.selectSetList(2));
        assertFalse(m.selectSetList(3));
        // D was active; removing it makes the list before it, Set List - 001, active.
        assertTrue(m.removeSetList("D"));
        assertEquals("Set List - 001", m.getActiveSetListName());
        // Removing a list before the active one keeps the same list active.
        assertTrue(m.addSetList("E"));
        assertTrue(m.addSetList("F"));
        assertTrue(m.selectSetList(2));
        // Lists were All Songs, Set List - 001, E and F, with E at index 2; removing index 1
        // shifts E to index 1 and the active list follows it.
        assertTrue(m.removeSetList("Set List - 001"));
        assertEquals("E", m.getActiveSetListName());

        // Songs: only into a set list from All Songs; All Songs refuses duplicates, set lists take them.
        assertFalse(m.addSongToSetList("A"));
        m.selectSetList(0);
        assertEquals("Song - 001", m.newSongName());
        // Added while All Songs is active, so none of these reaches list E, which later holds only
        // what addSongToSetList put there.
        assertTrue(m.addSongToAllSongs(song("Song - 001", 100)));
        assertTrue(m.addSongToAllSongs(song("B", 110)));
        assertTrue(m.addSongToAllSongs(song("C", 120)));
        assertFalse(m.addSongToAllSongs(song("B", 90)));
        // newSongName gives the first unused number, not a count: with Song - 001, B and C present
        // it yields 002, not 004.
        assertEquals("Song - 002", m.newSongName());
        assertFalse(m.addSongToSetList("B"));
        m.selectSetList(1);
        assertFalse(m.addSongToSetList("Z"));
        assertTrue(m.addSongToSetList("B"));
        assertTrue(m.addSongToSetList("B"));
        assertTrue(m.addSongToSetList("C"));
        assertEquals(3, m.getSongCount());

        // Current song, moves, wrap-around previous/next.
        assertEquals(0, m.getCurrentSongIndex());
        // getPreviousSong wraps from index 0 to the last entry, C, without moving; previousSong
        // then moves there, and nextSong wraps back to index 0.
        assertEquals("C", m.getPreviousSong().getTitle());
        assertEquals("C", m.previousSong().getTitle());
        assertEquals("B", m.nextSong().getTitle());
        assertEquals(0, m.getCurrentSongIndex());
        // B, B, C becomes B, C, B, and the current index follows the moved song from 0 to 2.
        m.moveSong(0, 2);
        assertEquals(2, m.getCurrentSongIndex());
        assertFalse(m.selectSong(3));
        m.selectSetList(0);
        m.selectSong(2);
        // All Songs was Song - 001, B, C with C current; sorting with true gives descending title
        // order, and C stays current at its new index 1.
        m.sortSongs(true);
        assertEquals(Arrays.asList("Song - 001", "C", "B"), titles());
        assertEquals("C", m.getCurrentSong().getTitle());

        // Replace: a rename onto another song's title is refused.
        Song edit = m.getCurrentSong();
        edit.setTitle("B");
        // B is held by another song in All Songs, so the edit is refused; with the free title E
        // and tempo 150 it replaces the song at index 1.
        assertFalse(m.replaceSong(edit));
        edit.setTitle("E");
        edit.setTempo(150);
        assertTrue(m.replaceSong(edit));
        assertEquals(150, ((Song) m.getAllSongs().get(1)).getTempo());
        assertTrue(m.updateCurrentSong());
        assertFalse(m.isCurrentSongChanged());

        // Removing from All Songs removes it, every copy, from every set list; the last song stays.
        assertTrue(m.removeSong(2));
        m.selectSetList(1);
        assertEquals(Arrays.asList("E"), titles());
        assertTrue(m.removeSong(0));
        assertNull(m.getNextSong());
        // Emptying list E leaves no next song and a current index of -1.
        assertEquals(-1, m.getCurrentSongIndex());
        m.selectSetList(0);
        assertTrue(m.removeSong(0));
        assertFalse(m.removeSong(0));
        assertEquals(1, m.getAllSongCount());
    }

    private java.util.List<String> titles() {
        java.util.List<String> rv = new java.util.ArrayList<>();
        for (int i = 0; i < m.getSongCount(); i++) {
            rv.add(m.getSongAtIndex(i).getTitle());
        }
        return rv;
    }

    @Test
    public void songTextAndEquality() {
        // 25, x and -1 are dropped, while 0, 2 and 5 are kept even though the meter is 3.
        boolean[] acc = Song.parseAccents("0,2,25,x,-1,5");
        Song s = Song.create("S", 3, 4, 1011, 90, acc);
        assertEquals("0,2,5", s.accentsToString());
        // The one-based form keeps only beats inside the 3-beat measure, so 0 and 2 become 1 and
        // 3, and 5 is left out.
        assertEquals("1,3", s.accentsToOneBasedString());
        assertEquals("", Song.create("T", 4, 4, 1, 90, Song.parseAccents("")).accentsToString());
        // Each decimal digit of the pattern is one position, 1 as X and 0 as a dash, so 1011 gives
        // X - X X; pattern 7 prints as a single X.
        assertEquals("X - X X", s.patternToString());
        s.setPattern(7);
        assertEquals("X", s.patternToString());
        s.setPattern(1011);
        assertNull(Song.create("", 4, 4, 1, 90, acc));
        assertNull(Song.create(null, 4, 4, 1, 90, acc));
        assertFalse(s.setTitle(""));

        Song c = s.copy();
        c.setAccent(1, true);
        assertFalse(s.isAccented(1));
        assertFalse(c.isEqualTo(s));
        c.setAccent(1, false);
        c.setTitle("Other");
        // isEqualTo ignores the title and compares the settings, tempo included; isSameSong also
        // needs the titles to match.
        assertTrue(c.isEqualTo(s));
        assertFalse(c.isSameSong(s));
        assertTrue(s.copy().isSameSong(s));
        c.setTempo(91);
        assertFalse(c.isEqualTo(s));
        assertFalse(s.copyFrom(null));
        // copyFrom takes the title as well as the settings from c, and refuses null.
        assertTrue(s.copyFrom(c));
        assertEquals("Other", s.getTitle());
        assertEquals(20, Song.create("L", 4, 4, 1, 90, new boolean[25]).getAccents().length);
    }
}
