/*
 * Screen with two buttons that, for VIP users, open the system document picker to save or load a
 * JSON backup of set lists and songs; other users get BecomeVipDialog instead. Each button builds
 * an intent and fires one of two result launchers. The launcher's callback then does the file I/O
 * through the content resolver and SetListManager, and reports the outcome in a toast. Saving
 * writes exportSetLists(). Loading passes the whole file to importSetList() and then saves the
 * manager's state.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import billing.BillingManager;
import app.pg.stagemetronome.R;
import app.screen.ActivityTitleHelper;
import app.session.SetListManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Fragment for backing up and restoring Metronome set lists and songs.
 *
 */
public class BackupRestoreFragment extends Fragment {

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created. Calling it later, for example from a click, throws.
     */
    private final ActivityResultLauncher<Intent> createBackupLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(final ActivityResult result) {
                handleResult(result);
            }
            public void handleResult(final ActivityResult result) {
                // Only RESULT_OK is handled. A cancelled picker does nothing and shows no toast.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    final Uri uri = result.getData().getData();
                    try {
                        final String jsonBackup =
                            SetListManager.getInstance().exportSetLists();
                        OutputStream outStream =
                            getContext().getContentResolver().openOutputStream(uri);
                        // getBytes() uses the platform default charset, and restore decodes with
                        // the same default, so the two stay paired. Any exception from opening or
                        // writing ends in the failure toast.
                        outStream.write(jsonBackup.getBytes());
                        outStream.flush();
                        outStream.close();
                        Toast.makeText(getContext(), "Backup file saved successfully", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Failed to save backup file", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    );

     private final ActivityResultLauncher<Intent> restoreLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(final ActivityResult result) {
                handleResult(result);
            }
            public void handleResult(final ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    final Uri uri = result.getData().getData();
                    // Stays false unless importSetList reports success, so any exception,
                    // including one from a null stream, leads to the error toast.
                    boolean success = false;
                    try {
                        final InputStream inStream =
                            getContext().getContentResolver().openInputStream(uri);
                        // Read to the end: available() and one read() may cover only a part.
                        final ByteArrayOutputStream input = new ByteArrayOutputStream();
                        final byte[] chunk = new byte[4096];
                        for (int n; (n = inStream.read(chunk)) != -1; ) {
                            input.write(chunk, 0, n);
                        }
                        inStream.close();
                        // Decodes with the platform default charset, matching how the backup was
                        // written.
                        final String jsonBackup = new String(input.toByteArray());
                        success = SetListManager.getInstance().importSetList(jsonBackup);
                        // save() runs whenever importSetList returns, even when it returned false.
                        // It is skipped only if something above threw.
                        SetListManager.getInstance().save(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast toast;
                    if (success) {
                        // The counts are read after the import, so they describe the manager's
                        // state at that point, e.g. "12 song(s) and 3 set-list(s) restored
                        // successfully".
                        final int songCount = SetListManager.getInstance().getAllSongCount();
                        final int setListCount = SetListManager.getInstance().getSetListCount();
                        toast = Toast.makeText(
                            getContext(),
                            String.valueOf(songCount)+" song(s) and "+String.valueOf(setListCount)+" set-list(s) restored successfully",
                            Toast.LENGTH_SHORT);
                    }
                    else {
                        toast = Toast.makeText(
                            getContext(),
                            "Error restoring backup file",
                            Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            }
        }
    );

    private void startCreateDocument(final Uri pickerDir) {

        // The suggested file name embeds the local date and time as yyyyMMdd_HHmmss, so saves made
        // in different seconds get different names.
        final SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        intent.putExtra(Intent.EXTRA_TITLE, "StageMetronomeBackup_"+
            timestampFormat.format(new Date())+".json");

        // Optionally, specify a URI for the directory that should be opened in
        // the system file picker when your app creates the document.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // EXTRA_INITIAL_URI exists only from API 26. Both callers in this class pass null for
            // pickerDir.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerDir);
        }
        createBackupLauncher.launch(intent);
    }

    private void startOpenDocument(final Uri pickerDir) {

        // Limits the picker to application/json documents. The chosen file goes to
        // restoreLauncher.
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");

        // Optionally, specify a URI for the directory that should be opened in
        // the system file picker when your app opens the document.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerDir);
        }
        restoreLauncher.launch(intent);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public BackupRestoreFragment() { }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view =
            inflater.inflate(R.layout.frag_backup_restore, container, false);

        // If the host is not an AppCompatActivity the cast throws. The exception is only logged
        // and the view is still built. onResume sets the title again through ActivityTitleHelper.
        try {
            final AppCompatActivity baseActivity = (AppCompatActivity)getActivity();
            final ActionBar actionBar = baseActivity.getSupportActionBar();
            if ( actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.frag_backup_restore_title));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        final Button backupButton = view.findViewById(R.id.btnBackup);
        backupButton.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    // VIP status is checked on every click, not once when the view is built.
                    if ( BillingManager.getInstance(getContext()).isVip() ) {
                        launchCreateBackup(BackupRestoreFragment.this, null);
                    }
                    else {
                        BecomeVipDialog.show(getActivity());
                    }
                }
            });

        final Button restoreButton = view.findViewById(R.id.btnRestore);
        restoreButton.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    if ( BillingManager.getInstance(getContext()).isVip() ) {
                        launchOpenBackup(BackupRestoreFragment.this, null);
                    }
                    else {
                        BecomeVipDialog.show(getActivity());
                    }
                }
            });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the screen comes back to the foreground, and passes this class's name
        // along with the title.
        ActivityTitleHelper.setTitle(
            getActivity(),
            getResources().getString(R.string.frag_backup_restore_title),
            getClass().getName());
    }

    @Override
    public void onViewCreated(
            final View view,
            final Bundle savedInstanceState) {
        Log.d("###### FragBackupRestore", "onViewCreated() - called");

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Forwards to the instance method. The click handlers call it with a null start folder.
     */
    private static void launchCreateBackup(
            final BackupRestoreFragment frag,
            final Uri uri) {
        frag.startCreateDocument(uri);
    }

    private static void launchOpenBackup(
            final BackupRestoreFragment frag,
            final Uri uri) {
        frag.startOpenDocument(uri);
    }

}
