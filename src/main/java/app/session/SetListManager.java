/*
 * Holds every set list in memory and tracks which one is active, as a process-wide singleton
 * reached through getInstance. resetSetLists puts All Songs at index 0, and removeSetList and
 * renameSetList refuse that name. Other lists receive songs looked up in All Songs by title, and
 * removing a song from All Songs also drops it from the other lists. Most song getters act on the
 * list at activeIndex and return what copy() gives. load and save move the lists through JSON
 * providers, and move the active position plus a cached current song through SharedPreferences
 * under matching keys.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SetListManager {

    /**
     * Twenty accent flags, all false, used for the placeholder cache song and for the song
     * generated when the library is empty.
     */
    private static final boolean[] defaultAccents = new boolean[20];
    static {
        Arrays.fill (defaultAccents, false);
    };

    /**
     * The cached song is compared, title and every other field, with the current song of the
     * active list.
     */
    public boolean isCurrentSongChanged() {
        final Song cur = getCurrentSong();

        return (!currentSong.isSameSong(cur));
    }

    /**
     * Volatile so the double-checked test in getInstance sees a fully built instance from another
     * thread.
     */
    private static volatile SetListManager instance = null;

    private final List<SetList> setLists = new ArrayList<>();
    /**
     * Position of the active list in setLists; every method that indexes with it needs it within
     * 0..size-1. load clamps it, removeSetList shifts it, and selectSetList checks bounds before
     * assigning.
     */
    private int activeIndex;
    /**
     * Last stored song state, compared with the active list's current song by isCurrentSongChanged
     * and updateCurrentSong. It is overwritten field by field, so the object returned by
     * getCurrentSongValue reflects later changes.
     */
    private final Song currentSong; // Cache of the current song



    /**
     * Creates the instance lazily under a lock on the class. If the constructor throws, the stack
     * trace is printed and null is returned, and the next call tries again.
     */
    public static SetListManager getInstance() {
        if (null == instance) {
            synchronized (SetListManager.class) {
                if (null == instance) {

                    try {
                        instance = new SetListManager();
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        instance = null;
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Throws if an instance already exists, so only getInstance builds one. The cache starts as a
     * placeholder built from default values until load fills it.
     */
    private SetListManager() {
        if (null != instance) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance of this class.");
        }

        resetSetLists();

        currentSong = Song.create("Cached current song",
                4,
                4,
                11,
                120,
                defaultAccents);
    }

    public boolean hasSetListNamed(final String name) {
        boolean rv = false;

        for (int i = 0; i < setLists.size(); i++) {
            if (setLists.get(i).getName().equals(name)) {
                rv = true;
                break;
            }
        }

        return rv;
    }

    /**
     * Looks only in All Songs at index 0, whichever list is active.
     */
    public boolean isSongInAllSongs(final String songName) {
        return setLists.get(0).containsSong(songName);
    }

    /**
     * Order matters here. The lists are rebuilt from the combined JSON store, or from the legacy
     * store when no combined data is saved. List 0 is then selected so that getSongCount counts
     * All Songs, and an empty library gets one generated song. Only after that are the saved
     * active index, its current song index and the cached song restored from preferences.
     */
    public void load(final Context context) {
        resetSetLists();

        SongDataProvider sdp = new CombinedJsonSongProvider();
        if (! sdp.hasSavedData(context)) {
            sdp = new LegacyJsonSongProvider();
        }

        sdp.loadData(context, this);

        selectSetList(0);

        if (getSongCount() == 0) {
            final Song s = Song.create(newSongName(),
                    4,
                    4,
                    11,
                    120,
                    defaultAccents);

            addSongToAllSongs(s);
        }

        Log.d("######### SongSetListDb", "LoadSongData() - Number of songs in All Songs set-list = " + getSongCount());

        SharedPreferences sp = context.getSharedPreferences("app.pg.stagemetronome.SongSetListDb", Context.MODE_PRIVATE);

        activeIndex = sp.getInt ("mActiveSetListIndex", 0);
        if ((activeIndex >= setLists.size()) || (activeIndex < 0)) {
            activeIndex = 0;
        }

        final int selectedSongZIndex = sp.getInt ("kSpActiveSetListCurSongZIndex", 0);
        // Set directly rather than through selectSetList, which would reset this index to 0 and
        // lose the saved position.
        setLists.get(activeIndex).setCurrentIndex(selectedSongZIndex);


        final String selectedSongName = sp.getString("kSpCachedCurrentSongName", "Unknown");
        final int selectedSongBPM = sp.getInt ("kSpCachedCurrentSongTempoBpm", 120);
        final int selectedSongMeter = sp.getInt ("kSpCachedCurrentSongBeatsPerMeasure", 4);
        final int selectedSongBeatLength = sp.getInt ("kSpCachedCurrentSongBeatLength", 4);
        final int selectedSongPattern = sp.getInt ("kSpCachedCurrentSongBeatPattern", 11);
        final String selectedSongAccentsText = sp.getString("kSpCachedCurrentSongAccentBeatsArray", "0");

        final boolean[] accents = Song.parseAccents(selectedSongAccentsText);

        // A stored beat length of 3 is loaded as 4; every other value is kept unchanged.
        int beatLength = selectedSongBeatLength;
        if (3 == beatLength) {
            beatLength = 4;
        }

        currentSong.setTitle(selectedSongName);
        currentSong.setMeter(selectedSongMeter);
        currentSong.setBeatLength(beatLength);
        currentSong.setPattern(selectedSongPattern);
        currentSong.setTempo(selectedSongBPM);
        currentSong.setAccents(accents);

        // A restored list with no songs is replaced by All Songs as the active list.
        if ((getSongCount() == 0) && !getActiveSetListName().equals("All Songs")) {
            selectSetListNamed("All Songs");
        }
    }

    /**
     * Compares the cache with the active list's current song using isEqualTo, then copies that
     * song into the cache. Returns whether the two differed before the copy.
     */
    public boolean updateCurrentSong() {
        final Song tmp = getCurrentSong();
        final boolean changed = !currentSong.isEqualTo(tmp);
        currentSong.copyFrom(tmp);

        return changed;
    }

    /**
     * Leaves exactly one list, All Songs, at index 0, and makes it active. The second create
     * argument is false here and true for lists made by addSetList.
     */
    void resetSetLists() {
        setLists.clear();

        final SetList sl = SetList.create("All Songs", false);
        setLists.add(0, sl);

        activeIndex = 0;
    }

    /**
     * Preferences are written with apply, then the lists are written by the combined JSON
     * provider, the same store load tries first.
     */
    public void save(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("app.pg.stagemetronome.SongSetListDb", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt ("mActiveSetListIndex", activeIndex);
        editor.putInt ("kSpActiveSetListCurSongZIndex", setLists.get(activeIndex).getCurrentIndex());

        if (null != currentSong) {
            editor.putString("kSpCachedCurrentSongName", currentSong.getTitle());
            editor.putInt("kSpCachedCurrentSongTempoBpm", currentSong.getTempo());
            editor.putInt("kSpCachedCurrentSongBeatsPerMeasure", currentSong.getMeter());
            editor.putInt("kSpCachedCurrentSongBeatLength", currentSong.getBeatLength());
            editor.putInt("kSpCachedCurrentSongBeatPattern", currentSong.getPattern());
            editor.putString("kSpCachedCurrentSongAccentBeatsArray", currentSong.accentsToString());
        }

        editor.apply();

        (new CombinedJsonSongProvider()).saveData(context, this);
    }

    /**
     * Rejects null, empty and already used names, comparing case-sensitively. A new list is
     * appended at the end, so existing indices, including activeIndex, stay valid.
     */
    public boolean addSetList(final String name) {
        boolean setListAdded = false;

        if ((null != name) && (!"".equals(name))) {
            setListAdded = true;
            for (int i = 0; i < setLists.size(); i++) {
                if (name.equals(setLists.get(i).getName())) {
                    setListAdded = false;
                    break;
                }
            }

            if (setListAdded) {
                final SetList sl = SetList.create(name, true);
                setLists.add(sl);
            }
        }

        return setListAdded;
    }

    public boolean removeSetList(final String name) {
        boolean setListRemoved = false;

        // All Songs cannot be removed, and the size check means the last remaining list is never
        // removed.
        if ((null != name) && (!name.equals("All Songs")) && (setLists.size() > 1)) {
            for (int i = 0; i < setLists.size(); i++) {
                if (name.equals(setLists.get(i).getName())) {
                    setLists.remove(i);
                    setListRemoved = true;

                    // Update the active index if required: a list removed before the active one
                    // shifts it down, so the same list stays active.
                    if (i < activeIndex) {
                        activeIndex--;
                    }
                    while (activeIndex >= setLists.size()) {
                        // With [All Songs, A, B] active at 2, removing B leaves activeIndex 1.
                        activeIndex--;
                    }

                    break;
                }
            }
        }

        return setListRemoved;
    }

    /**
     * A successful selection always resets the chosen list's current song to index 0. An
     * out-of-range index returns false and leaves activeIndex unchanged.
     */
    public boolean selectSetList(final int index) {
        boolean indexChanged = false;

        if ((index >= 0) && (index < setLists.size())) {
            activeIndex = index;
            indexChanged = true;
            setLists.get(activeIndex).setCurrentIndex(0);
        }

        return indexChanged;
    }

    public boolean selectSetListNamed(final String name){
        boolean rv = false;

        // Naming the already active list returns true without resetting its current song index. A
        // name matching no list returns false.
        if (getActiveSetListName().equals(name)) {
            rv = true;
        } else {
            for (int i = 0; i < setLists.size(); i++) {
                if (name.equals(setLists.get(i).getName())) {
                    rv = selectSetList(i);
                    break;
                }
            }
        }

        return rv;
    }

    /**
     * Both names must be non-null, and neither may be All Songs. The scan stops once newName is
     * found, so renaming a list to its own name fails: with [All Songs, A], renaming A to A sets
     * nameExists and returns false.
     */
    public boolean renameSetList(final String oldName, final String newName) {
        boolean renamed = false;

        if (null != oldName && null != newName) {
            if (!"All Songs".equals(oldName) && !"All Songs".equals(newName)) {
                int oldSetListIndex = -1;
                boolean nameExists = false;

                for (int i = 0; i < setLists.size(); i++) {
                    if ((-1 == oldSetListIndex) && (oldName.equals(setLists.get(i).getName()))) {
                        oldSetListIndex = i;
                    }

                    if (newName.equals(setLists.get(i).getName())){
                        nameExists = true;
                        break;
                    }
                }

                if ((-1 != oldSetListIndex) && !nameExists) {
                    setLists.get(oldSetListIndex).setName(newName);
                    renamed = true;
                }
            }
        }

        return  renamed;
    }

    /**
     * isJsonValid runs before resetSetLists, so input it rejects leaves the current lists
     * untouched. On success, list 0 becomes active at its first song, and the cache is refreshed
     * from that song.
     */
    public boolean importSetList(final String jsonNotation) {
        SongDataProvider sdp = new CombinedJsonSongProvider();
        boolean rv = sdp.isJsonValid(jsonNotation);

        if (rv) {
            resetSetLists();

            rv = sdp.applyJson(jsonNotation, this);

            if (rv) {
                selectSetList(0);

                updateCurrentSong();
            }
        }

        return rv;
    }

    /**
     * Works only while a list other than All Songs is active, and only for a title already present
     * in All Songs. The result is whatever that list's addSong returns.
     */
    public boolean addSongToSetList(final String songName) {
        boolean songAdded = false;

        if (0 != activeIndex) {
            if ((null != songName) && (!"".equals(songName))) {
                Song s = setLists.get(0).getSongByName(songName);
                if (null != s) {
                    songAdded = setLists.get(activeIndex).addSong(s);
                }
            }
        }

        return songAdded;
    }

    /**
     * Adds the song to All Songs and also to the active list when that list is not All Songs. The
     * return value comes from the last add, so with another list active it reports that list's
     * result.
     */
    public boolean addSongToAllSongs(final Song s) {
        boolean songAdded = false;

        if (null != s) {
            songAdded =  setLists.get(0).addSong(s);

            if (activeIndex > 0) {
                songAdded = setLists.get(activeIndex).addSong(s);
            }
        }

        return songAdded;
    }

    /**
     * The song is fetched before removal because its title is still needed afterwards, to purge it
     * from the other lists.
     */
    public boolean removeSong(final int index) {
        final SetList setList = setLists.get(activeIndex);

        final Song song = setList.getSong(index);

        boolean removed = false;
        if ((0 != activeIndex) || (setList.getSongCount() != 1)) { // Remove not allowed from All Songs if only 1 song left.

            removed = setList.removeSong(index);

            // Remove it from all other set lists if removed from All Songs
            if (removed && (0 == activeIndex)) {
                // removeSongByName is repeated until it returns false, so a title present several
                // times in one list is removed every time.
                for (int i = 1; i < setLists.size(); i++) {
                    while (setLists.get(i).removeSongByName(song.getTitle()));
                }
            }
        }

        return removed;
    }

    /**
     * Returns copy() of the active list's current song, or null when that list has no current
     * song.
     */
    public Song getCurrentSong() {
        Song s = setLists.get(activeIndex).getCurrentSong();

        return (null != s) ? s.copy() : s;
    }

    /**
     * Returns -1 for an empty active list, which matches no row index.
     */
    public int getCurrentSongIndex() {
        final SetList sl = setLists.get(activeIndex);

        return (sl.getSongCount()>0) ? sl.getCurrentIndex() : -1;
    }

    public String getActiveSetListName() {
        return setLists.get(activeIndex).getName();
    }

    public Song getNextSong(){
        Song s = setLists.get(activeIndex).getNextSong();

        return (null != s) ? s.copy() : s;
    }

    public Song getPreviousSong() {
        Song s = setLists.get(activeIndex).getPreviousSong();

        return (null != s) ? s.copy() : s;
    }

    public Song getSongAtIndex(final int index) {
        Song s = setLists.get(activeIndex).getSong(index);

        return (null != s) ? s.copy() : s;
    }

    public int getSongCount() {
        return setLists.get(activeIndex).getSongCount();
    }

    public int getActiveSetListIndex() {
        return activeIndex;
    }

    public Song nextSong() {
        return setLists.get(activeIndex).nextSong().copy();
    }

    public Song previousSong() {
        return setLists.get(activeIndex).previousSong().copy();
    }

    public boolean selectSong(final int index) {
        return setLists.get(activeIndex).setCurrentIndex(index);
    }


    public boolean selectSongAt(final int index) {
        return setLists.get(activeIndex).setCurrentSongIndex(index);
    }


    public void sortSongs(final boolean descending) {
        setLists.get(activeIndex).sortSongs(descending);
    }

    void moveSong(final int fromPos, final int toPos) {
        setLists.get(activeIndex).swapSongs(fromPos, toPos);
    }

    /**
     * Writes updated into the active list's current song via copyFrom. An update keeping the
     * current title passes the check. A new title passes only if All Songs has no song by that
     * name, so titles stay unique there. Returns false for null input or when there is no current
     * song.
     */
    public boolean replaceSong(final Song updated) {
        boolean replaced = false;

        if (null != updated) {
            final Song s = setLists.get(activeIndex).getCurrentSong();

            if ((null != s) && ((s.getTitle().equals(updated.getTitle()) ||// Same title as the current song
                    (null == setLists.get(0).getSongByName(updated.getTitle()))))) { // Or a new name as long as it does not already exist
                replaced = s.copyFrom(updated);
            }
        }

        return replaced;
    }

    public int getSetListCount() {
        return setLists.size();
    }

    public List getSetListNames() {
        List rv = new ArrayList<>();

        for (int i = 0 ; i < setLists.size() ; i++) {
            rv.add(setLists.get(i).getName());
        }

        return rv;
    }

    /**
     * Unlike getSongAtIndex, this calls no copy(), so the list holds what getSong returns.
     * AddToSetListAdapter sets selected flags on these objects.
     */
    public List getAllSongs() {
        List rv = new ArrayList<>();

        SetList sl = setLists.get(0);
        for (int i = 0 ; i < sl.getSongCount() ; i++) {
            rv.add(sl.getSong(i));
        }

        return rv;
    }

    public int getAllSongCount() {
        return setLists.get(0).getSongCount();
    }

    public Song getCurrentSongValue() {
        return currentSong;
    }

    /**
     * Tries "Set List - 001" through "Set List - 998" and returns the first name not in use. With
     * 001 and 002 taken it returns "Set List - 003"; if all 998 are taken it returns "N/A".
     */
    public String newSetListName() {
        String name = "Set List - 001";

        for (int i = 1; i < 999; i++) {
            name = "Set List - " + String.format(Locale.getDefault(),"%03d", i);

            boolean nameUniq = true;
            for (int j = 0; j < setLists.size(); j++) {
                if (name.equals(setLists.get(j).getName())) {
                    nameUniq = false;
                    break;
                }
            }

            if (nameUniq) {
                break;
            }

            name = "N/A";

        }

        return name;
    }

    /**
     * Same search as newSetListName, checked against song titles in All Songs only.
     */
    public String newSongName() {
        String name = "Song - 001";

        for (int i = 1; i < 999; i++) {
            name = "Song - " + String.format(Locale.getDefault(),"%03d", i);

            boolean nameUniq = true;

            final SetList sl = setLists.get(0);
            for (int j = 0; j < sl.getSongCount(); j++) {
                if (name.equals((sl.getSong(j)).getTitle())) {
                    nameUniq = false;
                    break;
                }
            }

            if (nameUniq) {
                break;
            }

            name = "N/A";

        }

        return name;
    }

    /**
     * Uses the same provider type that save writes with and importSetList parses with.
     */
    public String exportSetLists() {
        return (new CombinedJsonSongProvider()).toJson(this);
    }
}
