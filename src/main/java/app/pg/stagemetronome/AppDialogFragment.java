/*
 * Builds one of several modal dialogs for the metronome app, choosing the layout from an integer
 * role stored in the fragment's arguments. Callers go through showDialog, which packs the role
 * into a Bundle; onCreateView reads it back and hands off to one view builder per dialog kind. The
 * name-entry dialogs check input live against the shared SetListManager singleton. On confirm they
 * change it and ask ActivityMain to refresh the metronome screen. The delete and exit dialogs act
 * on SetListManager, the hosting ActivityMain and the MetronomeController singleton, and every
 * confirm, cancel and discard handler calls dismiss before anything else.
 */
package app.pg.stagemetronome;

import app.session.SetListManager;
import app.session.Song;

import pg.app.libmetronomeengine.MetronomeController;
import app.toast.ToastHelper;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class AppDialogFragment extends DialogFragment {

    // Roles passed in the "currentRole" argument
    static final int DeleteSetList = 1;
    /**
     * Role values are only compared for equality, in onCreateView and in the builders, so each
     * just has to be distinct; a value not handled in onCreateView makes it return null.
     */
    static final int RenameSetList = 2;
    static final int DeleteSong = 3;
    static final int DeleteSongUnable = 4;
    static final int RenameSong = 5;
    static final int SaveSong = 6;
    static final int AboutApp = 7;
    static final int ExitApp = 8;
    static final int NewSetList = 9;

    /**
     * Inflates the about layout. Tapping the email text starts a feedback email through
     * CommonActionManager, and the dismiss button closes the dialog; nothing else is touched.
     */
    private View createAboutView( LayoutInflater inflater, ViewGroup container )
    {
        View customView = inflater.inflate( R.layout.dialog_about, container, false );
        TextView txtEmail = (TextView) customView.findViewById( R.id.txtEmail );

        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                CommonActionManager.sendFeedbackEmail( getActivity() );
            }
        });

        Button btnDismiss = (Button) customView.findViewById( R.id.dialogButtonDismiss );
        btnDismiss.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // Dismiss dialog
            }
        });

        return customView;
    } // createAboutView()

    // Create the view of exit message/dialog and return it to calling procedure
    private View createExitView( LayoutInflater inflater, ViewGroup container )
    {
        // The exit dialog offers rating, feedback, cancel and exit, plus an optional promotion
        // panel driven by remote config.
        View customView = inflater.inflate( R.layout.dialog_app_exit, container, false);

        // The host has to be ActivityMain or this cast throws. It is captured once as a final
        // local so every listener below uses the same instance.
        final ActivityMain activity = (ActivityMain) getActivity();
        TextView txtRateTheApp = (TextView) customView.findViewById( R.id.dialogTxtRateApp );
        TextView txtSendFeedback = (TextView) customView.findViewById( R.id.dialogTxtSendFeedback );
        Button btnCancelExit = (Button) customView.findViewById( R.id.dialogButtonNo );
        Button btnConfirmExit = (Button) customView.findViewById( R.id.dialogButtonExit );
        LinearLayout llAdvertisement = (LinearLayout) customView.findViewById( R.id.llAdvertisement );
        TextView txtAdDescription = (TextView) customView.findViewById( R.id.txtAdDescription );

        Button btnInstall = (Button) customView.findViewById( R.id.dialogButtonInstall );

        // Dismiss the dialog and nothing to do else.
        btnCancelExit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // Dismiss dialog
            }
        } );

        txtRateTheApp.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActionManager.openUrl( activity,
                        activity.getResources().getString( R.string.str_rate_this_app_heading ),
                        activity.getResources().getString( R.string.app_store_url_play_store ) );
            }
        } );

        txtSendFeedback.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActionManager.sendFeedbackEmail( activity );
            }
        } );

        btnConfirmExit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first. The engine is then stopped and the controller's
                // elapsed counter reset before finish() closes the activity, so no playback keeps
                // running after exit.
                dismiss(); // Dismiss dialog
                activity.stopEngine();
                MetronomeController.getInstance().resetElapsed();
                activity.finish();  // Exit app.
            }
        } );

        // Remote config may be null. Both a null config and a false "ad_show_on_exit" flag lead to
        // the else branch, which hides the promotion panel.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig config = activity.getRemoteConfig();
        final String packageName = activity.getResources().getString( R.string.ad_promo_app_package_name );

        if( config != null && config.getBoolean("ad_show_on_exit") )
        {
            // "||" in the remote description marks a line break, so "First line||Second line" is
            // shown on two lines.
            txtAdDescription.setText( config.getString("ad_description").replace( "||", "\n"));

            // If the promoted package is already on the device, the button reads Open and launches
            // it. Otherwise it reads Install and opens the store page. The whole panel gets the
            // same action as the button, so a tap anywhere on it does the same thing.
            if( CommonActionManager.isPackageInstalled( activity, packageName ) )
            {
                btnInstall.setText( activity.getResources().getString( R.string.str_open ) );
                btnInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonActionManager.launchPackage( activity, packageName );
                    }
                });
                llAdvertisement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        CommonActionManager.launchPackage( activity, packageName );
                    }
                });
            }
            else
            {
                btnInstall.setText( activity.getResources().getString( R.string.str_install ) );
                btnInstall.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        CommonActionManager.openUrl( activity,
                                activity.getResources().getString( R.string.ad_promo_app_install_heading ),
                                activity.getResources().getString( R.string.ad_promo_app_store_url_play_store ) );
                    }
                } );

                llAdvertisement.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        CommonActionManager.openUrl( activity,
                                activity.getResources().getString( R.string.ad_promo_app_install_heading ),
                                activity.getResources().getString( R.string.ad_promo_app_store_url_play_store ) );
                    }
                } );
            }

            llAdvertisement.setVisibility( View.VISIBLE );
        }
        else
        {
            llAdvertisement.setVisibility( View.GONE );
        }

        return customView;
    } // createExitView()

    // Create and return the view for the dialogs that require user to input a value
    private View createSongSetListView( LayoutInflater inflater, ViewGroup container, final int currentRole )
    {
        // One layout serves the four naming roles: new set list, rename set list, rename song and
        // save song. Each role sets its own title, heading, prefilled name and Ok label.
        View customView = inflater.inflate( R.layout.dialog_song_set_list_new_rename, container, false);
        TextView txtTitle = (TextView) customView.findViewById( R.id.txtTitle );
        TextView txtDescription = (TextView) customView.findViewById( R.id.txtDescription );
        TextView txtHeading = (TextView) customView.findViewById( R.id.txtSongSetListHeading );
        final EditText editText = (EditText) customView.findViewById( R.id.editTextNewName );
        // Hidden by default, shown when there is error
        final TextView txtErrorMessage = (TextView) customView.findViewById( R.id.txtErrorMessage );
        Button btnCancel = (Button) customView.findViewById( R.id.dialogButtonCancel );
        Button btnDiscard = (Button) customView.findViewById( R.id.dialogButtonDiscard );
        final Button btnOk = (Button) customView.findViewById( R.id.dialogButtonOk );

        // Discard is only shown again for SaveSong, where the user may drop unsaved edits instead
        // of saving them.
        btnDiscard.setVisibility( View.GONE ); // Hide by default

        txtDescription.setVisibility( View.GONE );

        if( RenameSetList == currentRole )
        {
            txtTitle.setText( "Rename Set List" );
            txtHeading.setText( "Set List Name" );
            // The prefill is the current name, so the user edits it rather than typing from
            // scratch. NewSetList instead takes a name generated by SetListManager.
            editText.setText( SetListManager.getInstance().getActiveSetListName() );
            btnOk.setText( "Rename" );
        }
        else if( RenameSong == currentRole  )
        {
            txtTitle.setText( "Rename Song" );
            txtDescription.setText( "NOTE: Renaming the song will rename all references of this song in any other set lists" );
            txtDescription.setVisibility( View.VISIBLE );
            txtHeading.setText( "Song Name" );
            editText.setText( SetListManager.getInstance().getCurrentSong().getTitle() );
            btnOk.setText( "Rename" );
        }
        else if( SaveSong == currentRole )
        {
            txtTitle.setText( "Save Song" );
            txtDescription.setText( "Some song parameter(s) have been changed since the last save. What do you want to do with the change(s)?" );
            txtDescription.setVisibility( View.VISIBLE );
            txtHeading.setText( "Song Name" );
            editText.setText( SetListManager.getInstance().getCurrentSong().getTitle() );
            btnDiscard.setVisibility( View.VISIBLE );
            btnOk.setText( "Save" );
        }
        else if( NewSetList == currentRole  )
        {
            txtTitle.setText( "Create New Set List" );
            txtHeading.setText( "Set List Name" );
            editText.setText( SetListManager.getInstance().newSetListName() );
            btnOk.setText( "Create" );
        }

        // Selecting all on focus lets the first keystroke replace the prefilled name.
        editText.setSelectAllOnFocus( true );

        // The error message is hidden by default.
        txtErrorMessage.setVisibility( View.GONE );

        // The watcher is attached after setText, so the prefilled name is never checked and Ok
        // starts enabled. Only later edits are validated.
        editText.addTextChangedListener( new TextWatcher() {

            public void afterTextChanged( Editable s ) { }

            public void beforeTextChanged( CharSequence s, int start, int count, int after) { }

            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                // Input is trimmed before checking. "   " counts as empty, and "Intro " is
                // compared as "Intro".
                String value = s.toString().trim();

                if( value.length() != 0 )
                {
                    if( ( RenameSong == currentRole || SaveSong == currentRole ) &&
                            value.equals( SetListManager.getInstance().getCurrentSong().getTitle() ) )
                    {
                        // No error
                        txtErrorMessage.setVisibility( View.GONE );
                        // Keeping the current song's own title is accepted; otherwise the
                        // duplicate check below would flag the song against itself.
                        btnOk.setEnabled( true );
                    }
                    else if( ( RenameSetList == currentRole && value.equals( SetListManager.getInstance().getActiveSetListName() ) ) )
                    {
                        // No error
                        txtErrorMessage.setVisibility( View.GONE );
                        // The same exemption applies to keeping the active set list's own name.
                        btnOk.setEnabled( true );
                    }
                    // If the name is a duplicate then display error message
                    else if( ( ( RenameSong == currentRole || SaveSong == currentRole ) && SetListManager.getInstance().isSongInAllSongs( value ) ) ||
                            SetListManager.getInstance().hasSetListNamed( value ) )
                    {
                        // A clash with a set list name is rejected for every role, but a clash
                        // with a song name only for the song roles. So a new or renamed set list
                        // may share a song's title, while a song may not share a set list's name.
                        txtErrorMessage.setText( getActivity().getResources().getString( R.string.str_song_save_dialog_error_song_name_duplicate ) );
                        txtErrorMessage.setVisibility( View.VISIBLE );
                        btnOk.setEnabled( false );
                    }
                    else
                    {
                        txtErrorMessage.setVisibility( View.GONE );
                        btnOk.setEnabled( true );
                    }
                }
                else
                {
                    // An empty or all-blank name shows the empty-name error and disables Ok until
                    // valid text is typed.
                    txtErrorMessage.setText( getActivity().getResources().getString( R.string.str_song_save_dialog_error_song_name_empty ) );
                    txtErrorMessage.setVisibility( View.VISIBLE );
                    btnOk.setEnabled( false );
                }
            }
        });

        btnCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // Dismiss this dialog from screen
            }
        });

        btnDiscard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard keeps nothing from the dialog. It hands the song to the engine through
                // the activity, tells the user the changes are gone and redraws the metronome
                // screen.
                dismiss(); // Dismiss this dialog from screen

                ((ActivityMain) getActivity()).applySongToEngine();

                ToastHelper.getInstance().show( getActivity(), "All changes are discarded." );
                ActivityMain.refreshMetronomeFragment();
            }
        });

        btnOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the action runs, so a failed action just returns
                // silently, with no toast and no refresh.
                dismiss(); // Dismiss this dialog from screen

                String name;
                if( RenameSetList == currentRole )
                {
                    name = editText.getText().toString().trim();

                    // Renames the active set list from its current name to the trimmed input; a
                    // false result stops here.
                    if( !SetListManager.getInstance().renameSetList( SetListManager.getInstance().getActiveSetListName(), name ) )
                        return;

                    ToastHelper.getInstance().show( getActivity(), "Set List renamed." );
                }
                else if( RenameSong == currentRole  )
                {
                    name = editText.getText().toString().trim();
                    Song currentSong = SetListManager.getInstance().getCurrentSong();

                    // The new title is set on the current song first, and replaceSong then stores
                    // it. Only when both succeed is the title also set on the object returned by
                    // getCurrentSongValue, which keeps the two in step.
                    if( !currentSong.setTitle( name ) )
                        return;

                    if( !SetListManager.getInstance().replaceSong( currentSong ) )
                        return;

                    SetListManager.getInstance().getCurrentSongValue().setTitle( name );
                    ToastHelper.getInstance().show( getActivity(), "Song renamed." );
                }
                else if( SaveSong == currentRole )
                {
                    // Let the main activity save the song
                    ActivityMain activityMain = (ActivityMain) getActivity();

                    // Saving is delegated to the activity with the trimmed name. This branch
                    // returns before the shared refresh at the end, so it shows no toast and
                    // triggers no refresh here.
                    if( activityMain != null )
                    {
                        activityMain.saveSong( editText.getText().toString().trim() );
                    }
                    return;
                }
                else if( NewSetList == currentRole  )
                {
                    name = editText.getText().toString().trim();

                    // The new set list is created and then selected, which makes it the active one
                    // shown after the refresh.
                    if( !SetListManager.getInstance().addSetList( name ) )
                        return;

                    SetListManager.getInstance().selectSetListNamed( name );
                    ToastHelper.getInstance().show( getActivity(), "Set List created." );
                }
                else
                    return;

                // Reached only after a successful set-list rename, song rename or set-list
                // creation.
                ActivityMain.refreshMetronomeFragment();
            }
        } );

        // Open the keyboard by simulating a tap on the edit field shortly after the dialog opens
        Handler handler = new Handler();
        // Handler() binds to the calling thread's looper, the main thread here. The 200 ms delay
        // lets the dialog appear before the edit field receives the synthetic tap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                // A DOWN then UP event at (0,0) in the field's own coordinates acts as a tap, so
                // the field takes focus as if the user had touched it.
                MotionEvent motionEvent = MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, 0, 0, 0 );
                // First touch down event
                editText.dispatchTouchEvent( motionEvent );
                now = SystemClock.uptimeMillis();
                motionEvent = MotionEvent.obtain( now, now, MotionEvent.ACTION_UP, 0, 0, 0 );
                // Then touch up event
                editText.dispatchTouchEvent(motionEvent);
            }
        }, 200);


        return customView;
    } // createSongSetListView()

    /**
     * Shows a message with a single acknowledge button that only closes the dialog.
     */
    private View createSongDeleteUnableView( LayoutInflater inflater, ViewGroup container )
    {
        View customView = inflater.inflate( R.layout.dialog_song_delete_unable, container, false);
        Button btnOk = (Button) customView.findViewById( R.id.dialogButtonGotIt );

        btnOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // Dismiss this dialog from screen
            }
        } );

        return customView;
    } // createSongDeleteUnableView()

    // Create the delete confirmation view either for song or set list
    private View createDeleteConfirmView( LayoutInflater inflater, ViewGroup container, final boolean isSetList )
    {
        // The flag picks whether the active set list or the current song is the target. It decides
        // both the text shown and what is removed on confirm.
        View customView = inflater.inflate( R.layout.dialog_song_set_list_delete, container, false);
        TextView txtArtifactName = (TextView) customView.findViewById( R.id.txtArtifactName );
        Button btnCancelDelete = (Button) customView.findViewById( R.id.dialogButtonNo );
        Button btnConfirmDelete = (Button) customView.findViewById( R.id.dialogButtonYes );

        TextView txtTitleAction = (TextView) customView.findViewById( R.id.txtDeleteDialogTitleAction );
        TextView txtMessage = (TextView) customView.findViewById( R.id.txtSongSetListDeleteMessage );

        if( isSetList )
        {
            // For a set list only the name is filled in; the title, message and button keep the
            // layout's own texts.
            txtArtifactName.setText( SetListManager.getInstance().getActiveSetListName() );
        }
        else
        {
            txtArtifactName.setText( SetListManager.getInstance().getCurrentSong().getTitle() );

            // If the current set list is All Songs then the delete action means deleting the song.
            if( SetListManager.getInstance().getActiveSetListName().equals( "All Songs" ) )
            {
                // Song wording depends on the active set list. In the list named "All Songs" the
                // action deletes the song; anywhere else it only removes the song from that list.
                txtTitleAction.setText( getActivity().getResources().getString( R.string.str_song_del_dialog_btn_delete_song ) );
                txtMessage.setText( getActivity().getResources().getString( R.string.str_song_del_dialog_delete_song_from_all_songs_set_list_confirmation_message ) );
                btnConfirmDelete.setText( getActivity().getResources().getString( R.string.str_song_del_dialog_btn_delete_song ) );
            }
            else // Otherwise the delete action means removing the song from the set list
            {
                txtTitleAction.setText( getActivity().getResources().getString( R.string.str_song_del_dialog_btn_remove_song ) );
                txtMessage.setText( getActivity().getResources().getString( R.string.str_song_del_dialog_remove_song_from_set_list_confirmation_message ) );
                btnConfirmDelete.setText( getActivity().getResources().getString( R.string.str_song_del_dialog_btn_remove_song ) );
            }
        }

        btnCancelDelete.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // Dismiss this dialog from screen
            }
        });

        btnConfirmDelete.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // Dismiss this dialog from screen

                String artifact;
                boolean result;

                if( isSetList )
                {
                    artifact = "Set List";
                    // The set list is removed by its active name, and the song by its index in the
                    // current selection; both calls report success as a boolean.
                    result = SetListManager.getInstance().removeSetList( SetListManager.getInstance().getActiveSetListName() );
                }
                else
                {
                    artifact = "Song";
                    result = SetListManager.getInstance().removeSong( SetListManager.getInstance().getCurrentSongIndex() );
                }

                if( result )
                {
                    // Only on success does the user get "Set List deleted." or "Song deleted.".
                    // The current song is then applied to the engine and the screen redrawn. On
                    // failure the dialog just closes.
                    ToastHelper.getInstance().show( getActivity(), artifact +" deleted." );

                    ((ActivityMain) getActivity()).applySongToEngine();
                    ActivityMain.refreshMetronomeFragment();
                }
            }
        } );

        return customView;
    }


    public static void showDialog(FragmentManager fragmentManager, int role, String tag )
    {
        // The role goes into the fragment's arguments rather than a field, because arguments are
        // restored when the system re-creates the fragment. The tag lets the FragmentManager find
        // the dialog later.
        AppDialogFragment fragment = new AppDialogFragment();

        Bundle args = new Bundle();
        args.putInt( "currentRole", role );
        fragment.setArguments( args );

        fragment.show( fragmentManager, tag );
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // This assumes creation through showDialog; without arguments, getArguments() returns null
        // and this line throws.
        int currentRole = getArguments().getInt("currentRole");

        switch( currentRole )
        {
            case DeleteSong:
            case DeleteSetList:
                // Both delete roles share one builder, and the boolean tells it whether the target
                // is a set list.
                return createDeleteConfirmView( inflater, container, currentRole == DeleteSetList );

            case ExitApp:
                return createExitView( inflater, container );

            case NewSetList:
            case RenameSong:
            case RenameSetList:
            case SaveSong:
                return createSongSetListView( inflater, container, currentRole );

            case DeleteSongUnable:
                return createSongDeleteUnableView( inflater, container );

            case AboutApp:
                return createAboutView( inflater, container );
        }

        // Any role not listed above returns null, so the dialog has no content view.
        return null;
    }
}
