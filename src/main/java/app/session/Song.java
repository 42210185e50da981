/*
 * Holds the settings of one song: title, meter, beat length, pattern, tempo, and a fixed table of
 * 20 accent flags indexed by beat from 0. Instances come only from create or copy, and create
 * refuses a null or empty title, as do setTitle and copyFrom. parseAccents and accentsToString
 * convert the accent table to and from a comma-separated list of zero-based beat numbers, the form
 * the JSON providers store. accentsToOneBasedString and patternToString build other text forms.
 */
package app.session;

import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * <em>objects of this class represent a song, including essential information such as tempo, meter,
 * pattern, duration of the note(quarter note/eighth note), and accent of beats</em>
 * </p>
 */

public class Song {
    /**
     * Size of every accent table; the parse and set methods ignore beat numbers at or above it.
     */
    private static final int MAX_BEATS = 20;
    /**
     * Always exactly MAX_BEATS long; incoming arrays are copied into it, never kept.
     */
    private final boolean[] accents;
    private int beatLength;
    private int meter;
    private int pattern;
    /**
     * Not part of isEqualTo, copy or copyFrom.
     */
    public boolean selected;
    private String title;
    private int tempo;

    /**
     * Copies at most MAX_BEATS entries of the given accents into a fresh array; missing entries
     * stay false and extra ones are dropped.
     */
    private Song(String title, int meter, int beatLength, int pattern, int tempo,
                 boolean[] accents){
        this.title = title;
        this.meter = meter;
        this.beatLength = beatLength;
        this.pattern = pattern;
        this.tempo = tempo;

        this.accents = new boolean[MAX_BEATS];
        Arrays.fill(this.accents, false);

        for(int i = 0; i < this.accents.length && i < accents.length; ++i){
            this.accents[i] = accents[i];
        }
    }

    /**
     * Reads a comma-separated list of zero-based beat numbers. Example: "0,3,x,25" accents beats 0
     * and 3; "x" fails to parse and is skipped, and 25 is out of range. Parts with spaces, such as
     * " 3", also fail Integer.parseInt, and an empty string yields no accents.
     */
    public static boolean[] parseAccents(String accent){
        final boolean[] accentVals = new boolean[MAX_BEATS];
        Arrays.fill(accentVals, false);

        List<String> parts = Arrays.asList(accent.split(","));

        for(int i=0; i < parts.size(); ++i){
            try {
                int val = Integer.parseInt(parts.get(i));

                if(val >= 0 && val < MAX_BEATS) {
                    accentVals[val] = true;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return accentVals;
    }

    /**
     * Returns null for a null or empty title, so callers must check the result.
     */
    public static Song create(String title, int meter, int beatLength, int pattern, int tempo,
                              boolean[] accents){
        Song song = null;
        if(isValidTitle(title)){
            song = new Song(title, meter, beatLength, pattern, tempo, accents);
        }
        return song;
    }

    private static boolean isValidTitle(String title){
        boolean valid = false;
        if(title != null && !"".equals(title)){
            valid = true;
        }
        return valid;
    }

    public Song copy(){
        return new Song(this.title, this.meter, this.beatLength, this.pattern, this.tempo, this.accents);
    }

    /**
     * True only when the titles match exactly and isEqualTo also holds; isEqualTo alone ignores
     * the title.
     */
    public boolean isSameSong(Song other){
        boolean comparison = false;
        if(other != null && this.title.equals(other.title)){
            comparison = this.isEqualTo(other);
        }
        return comparison;
    }

    public boolean isAccented(int index) {
        boolean result = false;
        if(index >= 0 && index < accents.length){
            result = this.accents[index];
        }
        return result;
    }

    /**
     * Returns the internal array itself, so writes through it change this song.
     */
    public final boolean[] getAccents() {
        return accents;
    }

    /**
     * Lists every accented index among all 20, zero-based; for example, beats 0 and 2 give "0,2".
     * parseAccents reads this back to the same table.
     */
    public String accentsToString(){
        StringBuilder accentString = new StringBuilder();
        int written = 0;

        for(int i = 0; i < this.accents.length; ++i){
            if(this.accents[i]){
                if(written > 0){
                    accentString.append(",");
                }
                accentString.append(i);
                ++written;
            }
        }
        return accentString.toString();
    }

    /**
     * One-based and cut off at the meter. Example: accents at 0, 2 and 5 with a meter of 4 give
     * "1,3".
     */
    public String accentsToOneBasedString(){
        StringBuilder accentString = new StringBuilder();
        int written = 0;

        for(int i = 0; i < this.accents.length && i < this.meter; ++i){
            if(this.accents[i]){
                if(written > 0){
                    accentString.append(",");
                }
                accentString.append(i + 1);
                ++written;
            }
        }
        return accentString.toString();
    }

    public int getBeatLength() {
        return this.beatLength;
    }

    public int getPattern(){
        return this.pattern;
    }

    /**
     * Reads the pattern's decimal digits as beats, with 1 for a played note and 0 for a rest: 1011
     * gives "X - X X". Values not listed fall back to "X".
     */
    public String patternToString(){
        String strVal = "X";
        if(1 == this.pattern){
            strVal = "X";
        }
        else if(11 == this.pattern){
            strVal = "X X";
        }
        else if(111 == this.pattern){
            strVal = "X X X";
        }
        else if(101 == this.pattern){
            strVal = "X - X";
        }
        else if(1111 == this.pattern){
            strVal = "X X X X";
        }
        else if(1011 == this.pattern){
            strVal = "X - X X";
        }
        else if(1101 == this.pattern){
            strVal = "X X - X";
        }
        else if(1001 == this.pattern){
            strVal = "X - - X";
        }
        else if(11111 == this.pattern){
            strVal = "X X X X X";
        }
        else if(11011 == this.pattern){
            strVal = "X X - X X";
        }
        else if(10111 == this.pattern){
            strVal = "X - X X X";
        }
        else if(11101 == this.pattern){
            strVal = "X X X - X";
        }
        return strVal;
    }

    public int getMeter() {
        return this.meter;
    }

    public String getTitle() {
        return title;
    }

    public int getTempo() {
        return tempo;
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void setAccent(int index, boolean value) {
        if(index >= 0 && index < accents.length){
            if(this.accents[index] != value){
                this.accents[index] = value;
            }
        }
    }

    /**
     * Clears the table first, so a shorter array leaves the later beats unaccented.
     */
    public void setAccents(boolean[] newAccents){
        Arrays.fill(this.accents, false);

        for(int i = 0; i < this.accents.length && i < newAccents.length; ++i){
            this.accents[i] = newAccents[i];
        }
    }

    public void setBeatLength (int beatLength) {
        this.beatLength = beatLength;
    }

    public void setPattern (int pattern){
        this.pattern = pattern;
    }

    public void setMeter(int meter) {
        this.meter = meter;
    }

    public boolean setTitle(String title){
        boolean done=false;
        if(isValidTitle(title)){
            this.title = title;
            done = true;
        }
        return done;
    }

    public void setTempo(int tempo){
        this.tempo = tempo;
    }

    /**
     * Compares every setting except title and selected.
     */
    public boolean isEqualTo(Song comp){
        return (comp != null)
                && (this.meter == comp.meter)
                && (this.beatLength == comp.beatLength)
                && (this.pattern == comp.pattern)
                && (this.tempo == comp.tempo)
                && (Arrays.equals(this.accents, comp.accents));
    }

    /**
     * Returns false and changes nothing if the source is null or has an empty title; selected is
     * not copied.
     */
    public boolean copyFrom(Song source){
        boolean done=false;
        if(source != null){
            if(source.getTitle() != null && !"".equals(source.getTitle())){
                this.title=source.getTitle();
                this.meter=source.getMeter();
                this.beatLength=source.getBeatLength();
                this.pattern = source.getPattern();
                this.tempo=source.getTempo();

                Arrays.fill(this.accents, false);
                for(int i = 0; i < this.accents.length && i < source.getAccents().length; ++i){
                    this.accents[i] = source.getAccents()[i];
                }
                done=true;
            }
        }

        return done;
    }
}
