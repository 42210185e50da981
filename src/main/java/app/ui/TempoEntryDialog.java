/*
 * Asks for a whole-number tempo in the inclusive range 10 to 500 and applies it to the current
 * song and the metronome engine. A text watcher re-checks the input on every edit, showing the
 * error text and disabling OK when the value is out of range. OK parses the input again and acts
 * only on a valid value. The field gets focus from a synthetic tap shortly after the view is
 * created.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.pg.stagemetronome.ActivityMain;
import app.pg.stagemetronome.R;
import app.session.SetListManager;
import app.session.Song;
import pg.app.libmetronomeengine.MetronomeController;

/**
 * A dialog used to enter tempo for the song currently
 * selected in the UI.
 */
public class TempoEntryDialog extends DialogFragment {
    /**
     * Set in onCreateView. The delayed tap and the OK handler read it through getTempoInput.
     */
    private EditText tempoInput = null;

    public static void show(final FragmentManager fm) {
        final TempoEntryDialog dialog = new TempoEntryDialog();
        dialog.show(fm, "###### DialogEnterTempo");
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {
            final View view = inflater.inflate(
                R.layout.dialog_enter_tempo, container, false);

            final TextView heading =
                    view.findViewById(R.id.txtSongSetListHeading);
            heading.setText("Enter a value between 10 and 500");

            final Button ok = view.findViewById(R.id.dialogButtonOk);
            ok.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(final View v) {
                        final int value = parseInput(getTempoInput().getText().toString());
                        // An invalid value changes nothing and leaves the dialog open. This
                        // matters before the first edit, when OK is still enabled.
                        if ( isValidTempo(value) ) {
                            final Song currentSong =
                                SetListManager.getInstance().getCurrentSongValue();
                            // The song, engine and screen are updated only when the tempo actually
                            // changes; the dialog closes in both cases.
                            if ( currentSong.getTempo() != value ) {
                                currentSong.setTempo(value);
                                MetronomeController.getInstance().setTempoBpm(value);
                                ActivityMain.refreshMetronomeFragment();
                            }

                            dismiss();
                        }
                    }
                });

            final TextView errorMessage = view.findViewById(R.id.txtErrorMessage);
            // The error text starts hidden and OK starts enabled, before the watcher has seen any
            // text.
            errorMessage.setVisibility(View.GONE);

            tempoInput = view.findViewById(R.id.editTextTempoValue);
            tempoInput.setSelectAllOnFocus(true);

            // After 200 ms on the current thread's looper, a down-then-up event at (0, 0) is sent
            // to the field so it reacts as if tapped. With select-all-on-focus, any existing text
            // is then selected.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getTempoInput().dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, 0, 0, 0));
                    getTempoInput().dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);

            tempoInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) { }

                    @Override
                    public void beforeTextChanged(
                        CharSequence s,
                        int start,
                        int count,
                        int after) {
                    }

                    @Override
                    public void onTextChanged(
                        CharSequence s,
                        int start,
                        int before,
                        int count) {
                            final String input = s.toString().trim();
                            // Empty or non-numeric text parses to 0, which fails the range check
                            // like any other out-of-range value.
                            if ( isValidTempo(parseInput(input)) ) {
                                errorMessage.setVisibility(View.GONE);
                                ok.setEnabled(true);
                            }
                            else {
                                errorMessage.setVisibility(View.VISIBLE);
                                ok.setEnabled(false);
                            }
                    }
                }
            );

            final Button cancel =
                    view.findViewById(R.id.dialogButtonCancel);
            cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(final View v) {
                        dismiss();
                    }
                });

            return view;
    }

    private EditText getTempoInput() {
        return tempoInput;
    }

    /**
     * Returns 0 for anything Integer.parseInt rejects. "120 " gives 120, while "12a" and
     * "99999999999" (too large for an int) give 0.
     */
    private int parseInput(final String input) {
        final String in = input.trim();
        int out;
        try {
            out = Integer.parseInt(in);
        }
        catch(Exception ex) {
            out = 0;
        }
        return out;
    }

    private boolean isValidTempo(final int input) {
        // Both bounds are inclusive: 10 and 500 pass, 9 and 501 fail.
        return (input >= 10) && (input <= 500);
    }
}
