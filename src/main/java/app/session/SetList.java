/*
 * Holds one named, ordered list of songs together with a cursor, currentIndex, that marks the
 * current song. Songs are added at the end, optionally refusing a second song with the same title,
 * and removed by index or title. Removal, sorting and swapping move the cursor so it stays on the
 * same song where it can. getNextSong and getPreviousSong only look ahead or back with
 * wrap-around, while nextSong and previousSong move the cursor. Index arguments outside the list
 * are rejected by returning false or null rather than throwing.
 */
package app.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * <em>objects of this class represent set list containing the list of songs and the position index of the song in the list</em>
 * </p>
 */

public class SetList {
    private final List<Song> songs;
    /**
     * When false, addSong compares titles exactly (case-sensitive) and refuses a repeat.
     */
    private final boolean allowDuplicates;

    private String name;
    /**
     * Is -1 until the first song is added, and becomes -1 again once the last song is removed.
     */
    private int currentIndex;

    private SetList(String name, boolean allowDuplicates){
        this.name = name;
        this.allowDuplicates = allowDuplicates;
        this.songs = new ArrayList<>();

        this.currentIndex = -1;
    }

    /**
     * Returns null for a null or empty name instead of a list.
     */
    static SetList create(String name, boolean allowDuplicates){
        SetList newSetList = null;
        if(name != null && !"".equals(name)){
            newSetList = new SetList(name, allowDuplicates);
        }
        return newSetList;
    }

    private boolean isValidIndex(int index){
        boolean isValid = false;
        if(index >= 0 && index < this.songs.size()){
            isValid = true;
        }
        return isValid;
    }

    /**
     * Returns false for null or for a refused duplicate. The first song added becomes current.
     */
    boolean addSong(Song song){
        boolean songAdded = false;
        if(null != song){
            if(!this.allowDuplicates){
                boolean repeat = false;
                for(int i = 0; i < this.songs.size(); ++i) {
                    if (song.getTitle().equals(songs.get(i).getTitle())) {
                        repeat = true;
                        break;
                    }
                }

                if(repeat){ return songAdded; }
            }

            this.songs.add(song);

            if(-1 == this.currentIndex){
                this.currentIndex = 0;
            }

            songAdded = true;
        }

        return songAdded;
    }

    /**
     * Keeps the cursor on the same song when possible. Example: with songs A, B, C and C current,
     * removing index 0 moves the cursor to 1, still C. Removing index 2 instead clamps the cursor
     * to 1, which is now B. Removing the only song sets it to -1.
     */
    boolean removeSong (int index){
        boolean songRemoved = false;
        if(isValidIndex(index)){
            this.songs.remove(index);
            if(index < this.currentIndex){
                --this.currentIndex;
            }
            if(this.currentIndex >= this.songs.size()){
                this.currentIndex = this.songs.size() - 1;
            }
            songRemoved = true;
        }
        return songRemoved;
    }

    /**
     * Removes only the first song with that exact title.
     */
    boolean removeSongByName(String songName){
        boolean songRemoved = false;
        for(int i = 0; i < this.songs.size(); ++i) {
            if (songName.equals((songs.get(i).getTitle()))) {
                songRemoved = removeSong(i);
                break;
            }
        }
        return songRemoved;
    }

    Song getCurrentSong (){
        Song currentSong = null;
        if(isValidIndex(this.currentIndex)){
            currentSong = (Song) this.songs.get(this.currentIndex);
        }
        return currentSong;
    }

    int getCurrentIndex(){
        return this.currentIndex;
    }

    String getName(){
        return this.name;
    }

    /**
     * Peeks at the song after the cursor without moving it, wrapping from the end to index 0;
     * returns null on an empty list.
     */
    Song getNextSong(){
        Song nextSong = null;
        int nextIndex = this.currentIndex + 1;

        if(nextIndex >= this.songs.size()){
            nextIndex = 0;
        }

        if(isValidIndex(nextIndex)){
            nextSong = (Song) this.songs.get(nextIndex);
        }

        return nextSong;
    }

    /**
     * Peeks backward with wrap-around: with 3 songs and the cursor at 0, it returns the song at
     * index 2.
     */
    Song getPreviousSong(){
        Song prevSong = null;
        int prevIndex = this.currentIndex - 1;

        if(prevIndex < 0){
            prevIndex = this.songs.size() - 1;
        }

        if(isValidIndex(prevIndex)){
            prevSong = (Song) this.songs.get(prevIndex);
        }

        return prevSong;
    }

    Song getSong(int index){
        Song songAtIndex = null;
        if(isValidIndex(index)){
            songAtIndex = (Song) this.songs.get(index);
        }
        return songAtIndex;
    }

    /**
     * Returns the first exact title match, or null.
     */
    public Song getSongByName(String songTitle){
        Song song = null;

        for(int i = 0; i < this.songs.size(); ++i) {
            if (songTitle.equals((songs.get(i).getTitle()))) {
                song = getSong(i);
                break;
            }
        }
        return song;
    }

    int getSongCount(){
        return this.songs.size();
    }

    boolean containsSong (String songName){
        boolean contains = false;
        for(int i = 0; i < this.songs.size(); ++i){
            if(((Song)this.songs.get(i)).getTitle().equals(songName)){
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Moves the cursor forward, wrapping past the end to 0, and returns the new current song.
     */
    Song nextSong(){
        ++this.currentIndex;

        if(this.currentIndex >= this.songs.size()){
            currentIndex = 0;
        }

        return getCurrentSong();
    }

    /**
     * Moves the cursor back, wrapping below 0 to the last index. On an empty list the cursor ends
     * at -1 and null is returned.
     */
    Song previousSong(){
        --this.currentIndex;

        if(this.currentIndex < 0){
            this.currentIndex = this.songs.size() - 1;
        }

        return getCurrentSong();
    }

    boolean setCurrentIndex (int newIndex){
        boolean done=false;

        if(isValidIndex(newIndex)){
            this.currentIndex = newIndex;
            done = true;
        }

        return done;
    }

    /**
     * Same check and effect as setCurrentIndex: only an existing index is accepted, and otherwise
     * the cursor is left unchanged.
     */
    boolean setCurrentSongIndex (int newIndex){
        boolean done = false;

        if(isValidIndex(newIndex)){
            this.currentIndex = newIndex;
            done = true;
        }

        return done;
    }

    /**
     * Rejects a null or empty name and keeps the old one.
     */
    boolean setName(String name){
        boolean done = false;
        if(name != null && !"".equals(name)){
            this.name= name;
            done = true;
        }
        return done;
    }

    /**
     * Sorts by title, ignoring case, ascending or descending. The current song is remembered as an
     * object before sorting and found again by identity, so the cursor follows it even when titles
     * repeat. Equal titles keep their relative order because Collections.sort is stable.
     */
    void sortSongs(boolean descending) {
        if (songs.size() > 1) {
            Song currentSong = songs.get(currentIndex);
            Collections.sort(songs, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return compareSongs((Song) a, (Song) b);
                }

                public int compareSongs(Song a, Song b) {
                    return descending ? b.getTitle().compareToIgnoreCase(a.getTitle()) : a.getTitle().compareToIgnoreCase(b.getTitle());
                }
            });
            // Keep the same song selected after sorting
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i) == currentSong) {
                    currentIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * The cursor follows the song it pointed to. Example: with the cursor at 1, swap(1, 3) moves
     * it to 3; swapping two other indexes leaves it alone.
     */
    boolean swapSongs(int index1, int index2){
        boolean done = false;
        if(isValidIndex(index1) && isValidIndex(index2)){
            if(currentIndex == index1){
                currentIndex = index2;
            }
            else if(currentIndex == index2){
                currentIndex = index1;
            }
            Collections.swap(songs, index1, index2);
            done = true;
        }
        return done;
    }
}
