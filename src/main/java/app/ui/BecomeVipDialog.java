/*
 * Shows an informational dialog from dialog_become_vip whose single button closes it.
 * BackupRestoreFragment opens it when a non-VIP user taps backup or restore.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.pg.stagemetronome.R;

/**
 * A dialog showing options to become VIP.
 */
public class BecomeVipDialog extends DialogFragment {

    /**
     * Each call adds a new instance to the activity's support fragment manager under the tag
     * "DialogBecomeVip".
     */
    public static void show(final FragmentActivity activity) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        final BecomeVipDialog dialog = new BecomeVipDialog();
        dialog.show(fm, "DialogBecomeVip");
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {
            // attachToRoot is false because the DialogFragment places the returned view itself.
            final View view = inflater.inflate(
                R.layout.dialog_become_vip, container, false);
            final Button ok = view.findViewById(R.id.dialogButtonBecomeVip);
            // The button only calls dismiss. No purchase flow starts from this dialog.
            ok.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(final View v) {
                        dismiss();
                    }
                });
            return view;
    }
}
