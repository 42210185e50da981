/*
 * Common contract for song library storage: loading, saving and checking files, and converting a
 * SetListManager to and from JSON text.
 */
package app.session;

import android.content.Context;

public interface SongDataProvider {

    void loadData(Context context, SetListManager manager);

    boolean applyJson(String jsonString, SetListManager manager);

    boolean hasSavedData(Context context);

    boolean isJsonValid(String jsonString);

    String toJson(SetListManager manager);

    void saveData(Context context, SetListManager manager);
}
