/*
 * Static helpers that an Activity or Context calls to check for and launch other installed apps,
 * open a URL, send a feedback email, share plain text, and read an asset or write a file as a
 * string. The intent helpers build a launch or implicit Intent, most of them wrap it in a chooser,
 * and start it from the given Activity. Each of them catches every exception and only prints its
 * stack trace, so callers get no signal of failure. None of the helpers keeps state between calls.
 */
package app.pg.stagemetronome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public abstract class CommonActionManager
{
    /**
     * Used purely as an existence test: a found package gives true, and a NameNotFoundException is
     * the only way to get false. The GET_ACTIVITIES flag only widens what the lookup loads.
     */
    static boolean isPackageInstalled(Activity activityContext, String packageName)
    {
        PackageManager pm = activityContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static void launchPackage(Activity activityContext, String packageName)
    {
        try {
            // If the package has no launch intent or starting it fails, the exception is caught
            // below and nothing is launched.
            activityContext.startActivity(activityContext.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void openUrl(Activity activityContext, String chooserTitle, String url)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Wrapping the intent in a chooser makes the system ask which app should open the URL,
            // with chooserTitle as the prompt.
            activityContext.startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole asset decoded as UTF-8, or an empty string when the asset is missing,
     * unreadable or empty.
     */
    public static String readStringFromAssets(Context context, String filename)
    {
        String retString = "";
        Log.d("CommonActionManager", "ReadStringFromAssetsFile() - In");
        try {
            InputStream assetStream = context.getAssets().open(filename);
            // available() is taken as the full asset length, so the buffer is sized in one step
            // and filled by a single read.
            int size = assetStream.available();
            byte[] buffer = new byte[size];
            int bytesRead = assetStream.read(buffer);
            assetStream.close();
            // Only a positive byte count replaces the empty default; the whole buffer is then
            // decoded.
            if (bytesRead > 0)
                retString = new String(buffer, StandardCharsets.UTF_8);
            Log.d("CommonActionManager", "ReadStringFromAssetsFile() - Read " + filename + ": " + retString);
        } catch (Exception e) {
            Log.d("CommonActionManager", "ReadStringFromAssetsFile() - EXCEPTION: " + e.toString());
            e.printStackTrace();
        }
        return(retString);
    }

    /**
     * Replaces the file's contents with fileData by deleting any existing file, recreating it and
     * writing the string. A null argument does nothing, and any I/O error is only printed, so the
     * caller cannot tell whether the write happened.
     */
    public static void saveStringToFile(String fileData, File file)
    {
        Log.d("CommonActionManager", "SaveStringToFile() - In");
        try {
            if (fileData != null && file != null) {
                // A failed delete is only logged; createNewFile then returns false for the file
                // that still exists, and nothing is written.
                if (file.exists() && !file.delete())
                    Log.d("CommonActionManager", "Failed to delete file" + file.toString());
                if (file.createNewFile()) {
                    // The writer uses the platform default charset, which is UTF-8 on Android. It
                    // is closed before the underlying stream, also when writing throws.
                    try (FileOutputStream fileOut = new FileOutputStream(file);
                         OutputStreamWriter outputWriter = new OutputStreamWriter(fileOut)) {
                        outputWriter.append(fileData);
                    }
                    Log.d("CommonActionManager", "SaveStringToFile() - Saved File: " + file.toString() + ", With Data : " + fileData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void sendFeedbackEmail(Activity activityContext)
    {
        try {
            String emailAddr = activityContext.getResources().getString(R.string.app_developer_email);
            String subject = activityContext.getResources().getString(R.string.str_send_feedback_email_subject)
                                + " " + activityContext.getResources().getString(R.string.app_version);
            String chooserTitle = activityContext.getResources().getString(R.string.str_send_feedback_heading);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The subject is the configured subject text followed by a space and the app version
            // string, passed as the subject parameter of the mailto URI.
            intent.setData(Uri.parse("mailto:" + emailAddr + "?subject=" + subject));
            activityContext.startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void shareText(Activity activityContext, String chooserTitle, String text)
    {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            // ACTION_SEND with type text/plain and the text in EXTRA_TEXT lets the chooser list
            // every app that accepts shared plain text.
            activityContext.startActivity(Intent.createChooser(sendIntent, chooserTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
