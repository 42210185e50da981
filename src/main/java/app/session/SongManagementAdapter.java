/*
 * Shows the active set list as a list whose rows can be dragged to reorder or dismissed to remove.
 * Every row is read straight from the SetListManager singleton, not from a list of its own.
 * Touching a row's drag handle asks the DragStarter to begin a drag. The drag framework then calls
 * onItemMove and onItemDismiss, which change the manager's active list before notifying the view.
 * Tapping a row makes it the current song, redraws the old and new rows, and tells the
 * SetListChangeListener.
 */
package app.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.pg.stagemetronome.R;

import dragdrop.DragStarter;
import dragdrop.ItemTouchAdapter;
import dragdrop.ItemTouchHolder;

public class SongManagementAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    private final Context context;
    private final DragStarter dragStarter;
    private final SetListChangeListener listener;

    public SongManagementAdapter(
        final Context context, 
        final DragStarter dragStarter,
        final SetListChangeListener listener) {

            this.context = context;
            this.dragStarter = dragStarter;
            this.listener = listener;

            notifyDataSetChanged();
    }

    @Override
    public SongManagementHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflate and return the layout
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frag_song_management_list_row, viewGroup, false);

        return new SongManagementHolder(v);
    }

    /**
     * The row number is position + 1, so position 0 shows "1. Title". The pattern code picks the
     * drawable with the same digits, falling back to ic_note_1.
     */
    public void bindRow(SongManagementHolder holder, int position) {
        final Song s = SetListManager.getInstance().getSongAtIndex(position);

        final String displayName = "" + (position + 1) + ". " + s.getTitle();
        holder.nameView.setText(displayName);
        holder.tempoView.setText(String.valueOf(s.getTempo()));

        final String timeSignatureText = s.getMeter() + "/" + s.getBeatLength();
        holder.timeSignatureView.setText(timeSignatureText);

        int imageResource;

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
        // Each bind replaces the handle's listener with one holding this holder. Pressing down
        // starts the drag at once, and returning false leaves the event unconsumed.
        holder.dragHandle.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragStarter.startDrag(holder);
                }

                return false;
            }
        });

        holder.updateColors(position);
    }

    @Override
    public int getItemCount() {
        // The count follows whichever list is active in the manager at the moment the view asks.
        return SetListManager.getInstance().getSongCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRow ((SongManagementHolder) viewHolder, i);
    }

    @Override
    public void onItemDismiss(int position) {
        // When All Songs is active, removeSong also drops the song by title from every other set
        // list. It refuses to remove the last song of All Songs, whose row is then bound again.
        if (SetListManager.getInstance().removeSong(position)) {
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The two songs are swapped in the active list before notifying, so the data already
        // matches the moved row when the view updates.
        SetListManager.getInstance().moveSong(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public class SongManagementHolder extends RecyclerView.ViewHolder implements ItemTouchHolder, View.OnClickListener {
        final View selectionMarker;
        final TextView nameView;
        final TextView tempoView;
        final TextView timeSignatureView;
        final ImageView beatPatternView;
        final ImageView dragHandle;

        SongManagementHolder(View itemView) {
            super(itemView);

            selectionMarker = itemView.findViewById(R.id.viewSelectionMarker);
            nameView =  itemView.findViewById(R.id.txtSongName);
            tempoView = itemView.findViewById(R.id.txtSongTempoBpm);
            timeSignatureView = itemView.findViewById(R.id.txtSongTimeSignature);
            beatPatternView = itemView.findViewById(R.id.imgBeatPattern);
            dragHandle = itemView.findViewById(R.id.imgDragItemHandle);

            itemView.setOnClickListener(this);
        }

        /**
         * The current row gets the accent marker and the selected background; every other row gets
         * the not-selected color on both. An empty list yields -1, which matches no row.
         */
        void updateColors(int position) {
            final int selectedSongIndex = SetListManager.getInstance().getCurrentSongIndex();

            selectionMarker.setBackgroundColor ((position == selectedSongIndex) ?
                ContextCompat.getColor(context,R.color.colorAccent) :
                ContextCompat.getColor(context,R.color.colorListItemNotSelectedBG) );

            itemView.setBackgroundColor ((position == selectedSongIndex) ?
                ContextCompat.getColor(context,R.color.colorListItemSelectedBG) :
                ContextCompat.getColor(context,R.color.colorListItemNotSelectedBG) );
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor( ContextCompat.getColor(context,R.color.colorListItemDraggedBG) );
        }


        @Override
        public void onItemClear() {
            updateColors(getAdapterPosition());

            try {
                SongManagementAdapter.this.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // Select the item - deselect the previously selected one ...
            final int pos = getAdapterPosition();
            if (RecyclerView.NO_POSITION != pos) {
                // Read before selectSongAt so the previously current row can be redrawn without
                // its marker.
                final int prevSelectedPos = SetListManager.getInstance().getCurrentSongIndex();

                SongManagementAdapter.this.notifyItemChanged(prevSelectedPos);

                SetListManager.getInstance().selectSongAt(getAdapterPosition());
                SongManagementAdapter.this.notifyItemChanged(pos);

                // ... and notify the listeners of the change.
                if (listener != null) {
                    listener.onSetListChanged();
                }
            }
        }
    }

    /**
     * Told after a row tap changes the current song. The adapter may hold null here, and onClick
     * checks for it.
     */
    public interface SetListChangeListener {
        public void onSetListChanged();
    };
}
