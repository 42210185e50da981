/*
 * Bottom sheet that edits the metronome's sync delay with two seek bars: a coarse one in 100 ms
 * steps and a fine one in 1 ms steps. The summed value goes to MetronomeController on every
 * change. Each bar's progress is offset by a center constant, so the middle of a bar means zero.
 * The labels show each part and the total. The reset button moves both bars back to their centers,
 * which through the listeners stores a delay of 0.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.pg.stagemetronome.R;
import pg.app.libmetronomeengine.MetronomeController;

public class SyncDelayDialog extends BottomSheetDialogFragment {
    /**
     * The coarse bar runs from 0 to 16, so its offsets are -8 to +8, which is -800 to +800 ms.
     */
    private static final int coarseCenter = 8;
    /**
     * The fine bar runs from 0 to 198 with 99 as zero, so its offsets are -99 to +99 ms. Together
     * with the coarse bar, the reachable total is -899 to +899 ms.
     */
    private static final int fineCenter = 99;
    private static final int fineMax = 2 * fineCenter;

    public static void showDialog(
            final FragmentManager fm,
            final String tag)
    {
        final SyncDelayDialog dialog = new SyncDelayDialog();
        dialog.show(fm, tag);
    }

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        final View root = inflater.inflate(
                R.layout.dialog_sync_delay_adjust, container, false);

        TextView currentSyncDelayCoarse =
                root.findViewById(R.id.txtCurrentSyncDelayCoarseMs);
        TextView currentSyncDelayFine =
                root.findViewById(R.id.txtCurrentSyncDelayFineMs);
        TextView txtTotalSyncDelay =
                root.findViewById(R.id.txtTotalSyncDelayMs);
        SeekBar seekSyncDelayCoarse =
                root.findViewById(R.id.seekSyncDelayAdjustCoarse);
        SeekBar seekSyncDelayFine =
                root.findViewById(R.id.seekSyncDelayAdjustFine);

        Button btnReset =
                root.findViewById(R.id.btnReset);

        // If any view is missing, the bars stay unconfigured and no listener is attached, but the
        // sheet is still returned.
        if (   (currentSyncDelayCoarse != null)
            && (currentSyncDelayFine != null)
            && (txtTotalSyncDelay != null)
            && (seekSyncDelayCoarse != null)
            && (seekSyncDelayFine != null)
            && (btnReset != null)) {

            int syncDelay = MetronomeController.getInstance().getSyncDelayMilliSec();
            // Integer division and remainder truncate toward zero, so both parts share the sign.
            // 250 gives 2 and 50 (progress 10 and 149); -250 gives -2 and -50 (progress 6 and 49).
            int currCoarse = syncDelay / 100;
            int currFine =  syncDelay % 100;

            // Progress is set before the listeners are attached, so opening the sheet does not
            // write the delay back.
            seekSyncDelayCoarse.setMax(2*coarseCenter);

            seekSyncDelayCoarse.setProgress(coarseCenter + currCoarse);

            seekSyncDelayFine.setMax(fineMax);
            seekSyncDelayFine.setProgress(fineCenter + currFine);

            currentSyncDelayCoarse.setText((currCoarse*100) + " ms");
            currentSyncDelayFine.setText((currFine) + " ms");
            txtTotalSyncDelay.setText(syncDelay + " ms");

            seekSyncDelayCoarse.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                            final SeekBar seekBar,
                            final int progress,
                            final boolean fromUser) {

                        // Both bars are read instead of progress, so the total always combines
                        // both. For example, coarse 10 and fine 79 give 200 + (-20) = 180 ms.
                        int changedProgressCoarse = seekSyncDelayCoarse.getProgress();
                        int changedCurrCoarse = changedProgressCoarse - coarseCenter;

                        int changedProgressFine = seekSyncDelayFine.getProgress();
                        int changedCurrFine = changedProgressFine - fineCenter;

                        int changedSyncDelay = (changedCurrCoarse*100) + changedCurrFine;

                        currentSyncDelayCoarse.setText((changedCurrCoarse*100) + " ms");
                        txtTotalSyncDelay.setText(changedSyncDelay + " ms");

                        // Runs on every progress step, while dragging and when Reset moves the
                        // bar, because fromUser is not checked.
                        MetronomeController.getInstance().setSyncDelayMilliSec(changedSyncDelay);
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) { }
                }
            );

            seekSyncDelayFine.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                            final SeekBar seekBar,
                            final int progress,
                            final boolean fromUser) {

                        // Same sum as in the coarse listener, but only the fine label is updated
                        // here. For example, fine progress 0 means -99 ms.
                        int changedProgressCoarse = seekSyncDelayCoarse.getProgress();
                        int changedCurrCoarse =  changedProgressCoarse - coarseCenter;

                        int changedProgressFine = seekSyncDelayFine.getProgress();
                        int changedCurrFine = changedProgressFine - fineCenter;

                        int changedSyncDelay = (changedCurrCoarse*100) + changedCurrFine;

                        currentSyncDelayFine.setText((changedCurrFine) + " ms");
                        txtTotalSyncDelay.setText(changedSyncDelay + " ms");

                        MetronomeController.getInstance().setSyncDelayMilliSec(changedSyncDelay);
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) { }
                }
            );

            btnReset.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // setProgress fires the listener only when the value changes. Starting
                        // from coarse 10 and fine 79, the first call stores 0 + (-20) = -20 ms and
                        // the second stores 0. A bar already at its center writes nothing.
                        seekSyncDelayCoarse.setProgress(coarseCenter);
                        seekSyncDelayFine.setProgress(fineCenter);
                    }
                }
            );
        }

        // Once laid out, pass the height of the content to the sheet's behavior.
        root.post(new Runnable() {
            @Override
            public void run() {
                BottomSheetBehavior<View> behavior =
                        BottomSheetBehavior.from((View) root.getParent());
                behavior.setPeekHeight(root.getHeight());
            }
        });

        return root;
    }

}
