/*
 * Backs a checkable list of every song in All Songs, used to pick songs to add to a set list. The
 * constructor snapshots SetListManager's All Songs into its own list and clears each song's
 * selected flag. Selection state lives on the Song objects, and both the checkbox and a row tap
 * feed it through SongSelectHolder. Callers read the choice back with getSelectedSongs, or as
 * indices into the adapter's current order with getSelectedPositions. selectPositions restores
 * such indices, and sortSongs reorders the snapshot, which changes what any saved index refers to.
 */
package app.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.pg.stagemetronome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddToSetListAdapter extends RecyclerView.Adapter {

    /**
     * Snapshot of All Songs taken once in the constructor, so later additions or removals in the
     * manager add no rows here. Its entries are the objects getAllSongs returned, and this adapter
     * reads and writes their selected flags.
     */
    private final List<Song> songs = new ArrayList<>();
    private final Context context;

    public AddToSetListAdapter(final  Context context) {
        this.context = context;

        songs.addAll(SetListManager.getInstance().getAllSongs());

        //Reset the 'selected' properties of the songs...
        for (int i = 0 ; i < songs.size() ; i++) {
            // Clears flags that may be left over from an earlier pick, so every song starts
            // unchecked.
            songs.get(i).selected = false;
        }
    }

    /**
     * Indices follow the snapshot's current order and are meaningful only until sortSongs reorders
     * it. With [A, B, C] and B selected, the result is [1].
     */
    public List getSelectedPositions() {
        List rv = new ArrayList<>();

        for (int i = 0 ; i < songs.size() ; i++) {
            if (songs.get(i).selected) {
                rv.add(i);
            }
        }

        return rv;
    }

    public List getSelectedSongs() {
        List rv = new ArrayList<>();

        for (int i = 0 ; i < songs.size() ; i++) {
            Song s = songs.get(i);

            if (s.selected) {
                rv.add(s);
            }
        }

        return rv;
    }

    /**
     * Marks the given indices as selected, skipping any outside 0..size-1, then redraws all rows.
     * Existing selections are kept rather than cleared. Null or empty input changes nothing and
     * causes no redraw.
     */
    public void selectPositions(final List positions) {
        if ((positions != null) && (positions.size()>0)) {
            for (int i = 0 ; i < positions.size() ; i++) {
                int pos = (int) positions.get(i);

                if ((pos >= 0) && (pos < songs.size())) {
                    songs.get(pos).selected = true;
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Orders by title, ignoring case, in either direction. Selected flags move with their songs,
     * but indices saved earlier now name whatever songs sit there after the sort. Zero or one song
     * is left alone, with no redraw.
     */
    public void sortSongs(final boolean descending) {
        if (songs.size() > 1) {
            Collections.sort(songs, new Comparator<Song>() {
                @Override
                public int compare(Song s1, Song s2) {
                    return descending ?
                            s2.getTitle().compareToIgnoreCase(s1.getTitle()) :
                            s1.getTitle().compareToIgnoreCase(s2.getTitle());
                }
            });

            notifyDataSetChanged();
        }
    }

    @Override
    public SongSelectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflate and return the layout
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_song_add_to_set_list_row, viewGroup, false);

        return new SongSelectHolder(v);
    }

    /**
     * Fills one row: a 1-based number plus the title (position 2 shows as "3. Title"), the tempo,
     * meter over beat length such as "4/4", a drawable chosen by pattern code, and finally the
     * selection state.
     */
    public void bindRow(SongSelectHolder holder, int position) {
        final Song s = songs.get(position);

        final String displayName = "" + (position + 1) + ". " + s.getTitle();
        holder.nameView.setText(displayName);
        holder.tempoView.setText(String.valueOf(s.getTempo()));

        final String timeSignatureText =  s.getMeter() + "/" + s.getBeatLength();
        holder.timeSignatureView.setText(timeSignatureText);

        int imageResource;

        // A recognised pattern code picks the drawable named with the same digits; any other code
        // falls back to the ic_note_1 drawable.
        if (s.getPattern() == 11) {
            imageResource = R.drawable.ic_note_11_180x120px;
        } else if (s.getPattern() == 111) {
            imageResource = R.drawable.ic_note_111_180x120px;
        } else if (s.getPattern() == 1111) {
            imageResource = R.drawable.ic_note_1111_180x120px;
        } else if (s.getPattern() == 101) {
            imageResource = R.drawable.ic_note_101_180x120px;
        } else if (s.getPattern() == 1001) {
            imageResource = R.drawable.ic_note_1001_180x120px;
        } else if (s.getPattern() == 1101) {
            imageResource = R.drawable.ic_note_1101_180x120px;
        } else if (s.getPattern() == 1011) {
            imageResource = R.drawable.ic_note_1011_180x120px;
        } else if (s.getPattern() == 11111) {
            imageResource = R.drawable.ic_note_11111_180x120px;
        } else if (s.getPattern() == 11011) {
            imageResource = R.drawable.ic_note_11011_180x120px;
        } else if (s.getPattern() == 10111) {
            imageResource = R.drawable.ic_note_10111_180x120px;
        } else if (s.getPattern() == 11101) {
            imageResource = R.drawable.ic_note_11101_180x120px;
        } else {
            imageResource = R.drawable.ic_note_1_180x120px;
        }

        holder.beatPatternView.setImageResource(imageResource);

        // Runs last so a recycled holder shows the flag of the song now bound, not the one it
        // showed before.
        holder.updateSelection(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRow ((SongSelectHolder) viewHolder, i);
    }

    /**
     * Holds the row views and the two inputs that change selection: the checkbox and a tap
     * anywhere on the row. Both paths end in updateSelection.
     */
    public class SongSelectHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        final TextView nameView;
        final TextView tempoView;
        final TextView timeSignatureView;
        final ImageView beatPatternView;
        final CheckBox selectCheckBox;

        SongSelectHolder(View itemView) {
            super(itemView);

            nameView =  itemView.findViewById(R.id.txtSongName);
            tempoView = itemView.findViewById(R.id.txtSongTempoBpm);
            timeSignatureView = itemView.findViewById(R.id.txtSongTimeSignature);
            beatPatternView = itemView.findViewById(R.id.imgBeatPattern);
            selectCheckBox = itemView.findViewById(R.id.chkSelectSong);
            selectCheckBox.setOnCheckedChangeListener(this);

            itemView.setOnClickListener(this);
        }

        /**
         * Sets the background and checkbox from the song's flag. When setChecked changes the box,
         * it calls onCheckedChanged, which stores the same value again, so the round trip stops
         * there.
         */
        void updateSelection(int position) {
            if (songs.get(position).selected) {
                itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.colorListItemSelectedBG));
                selectCheckBox.setChecked(true);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.colorListItemNotSelectedBG));
                selectCheckBox.setChecked(false);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton btn, boolean checked) {
            final int pos = getAdapterPosition();
            if (RecyclerView.NO_POSITION != pos) {
                songs.get(pos).selected = checked;
                updateSelection(pos);
            }
        }

        @Override
        public void onClick(View v) {
            // Toggles the flag; updateSelection then ticks or clears the box to match.
            final int pos = getAdapterPosition();
            if (RecyclerView.NO_POSITION != pos) {
                final Song s = songs.get(pos);
                s.selected = !s.selected;
                updateSelection(pos);
            }
        }
    }
}
