/*
 * Stores songs and set lists in two separate JSON files in the app's files directory. In
 * song_info.json the data array holds song objects; in set_list_info.json the data array holds set
 * lists, each a lowercase n name plus an S array of song titles. loadData seeds each missing file
 * from the asset of the same name, then fills the SetListManager with songs first and set lists
 * second, because set lists name songs by title. saveData writes both files back from the manager.
 * Only loading, saving and the existence check work; the string-based methods throw.
 */
package app.session;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pg.stagemetronome.CommonActionManager;

/**
 * A legacy set of json files for song, and set lists.
 */
class LegacyJsonSongProvider implements SongDataProvider {
    /**
     * Holds file_version from song_info.json. The version in set_list_info.json is read but not
     * kept, and saveData writes this one value into both files.
     */
    private int mFileVersion = 0;

    /**
     * Unlike the combined format, L is optional here and defaults to 4. Example: a song stored
     * with L of 3 loads with 4, so a later save writes 4.
     */
    private Song parseSongInfo(JSONObject json) throws JSONException {
        Log.d("DataProvider_OnDevice2JsonFilesOld", "ConvertJsonObjToSongInfo() - In");

        String songName = json.getString("N");
        int meter = json.getInt("M");
        int pattern = json.getInt("P");
        int tempo = json.getInt("T");

        int beatLength;
        try {
            beatLength = json.getInt("L");
        }
        catch (Exception e){
            e.printStackTrace();
            beatLength = 4;
        }
        // A stored beat length of 3 is replaced by 4
        if(3 == beatLength) {
            beatLength = 4;
        }

        String accentsString;
        try{
            accentsString = json.getString("A");
        }
        catch (Exception e){
            e.printStackTrace();
            accentsString = "";
        }
        // A missing A gives "", which parseAccents reads as no accents.
        boolean[] accents = Song.parseAccents(accentsString);

        Log.d("DataProvider_OnDevice2JsonFilesOld", "songName = " + songName
                + ", meter = " + meter
                + ", pattern = " + pattern
                + ", tempo = " + tempo);

        // Song.create returns null for an empty title, and that null is passed on to the manager
        // as is.
        return Song.create(songName, meter, beatLength, pattern, tempo, accents);
    }

    /**
     * Always writes L, so files saved here load without needing the default.
     */
    private JSONObject songInfoToJson(Song songInfo) throws JSONException {
        Log.d("DataProvider_OnDevice2JsonFilesOld", "ConvertSongInfoToJsonObj() - In");
        JSONObject json = new JSONObject();
        json.put("N", songInfo.getTitle());
        json.put("M", songInfo.getMeter());
        json.put("L", songInfo.getBeatLength());
        json.put("P", songInfo.getPattern());
        json.put("T", songInfo.getTempo());
        json.put("A", songInfo.accentsToString());

        return json;
    }

    @Override
    public void loadData(Context context, SetListManager manager) {
        // The two files are loaded in separate try blocks, so a failure in the song file still
        // lets set lists load, and the reverse.
        try {
            File destFile = new File(context.getFilesDir().toString() + "/song_info.json");

            //if file does not exist in the internal storage, copy it from the assets
            if (!destFile.exists()){
                Log.d("DataProvider_OnDevice2JsonFilesOld", "LoadSavedData() - File song_info.json does not exist in internal storage.");

                // The bundled asset is copied into internal storage; later saves overwrite that
                // copy.
                String jsonString = CommonActionManager.readStringFromAssets(context, "song_info.json");
                CommonActionManager.saveStringToFile(jsonString, destFile);
            }

            //now read the data from the internal storage

            if (destFile.exists())
            {
                Log.d("DataProvider_OnDevice2JsonFilesOld", "LoadSavedData() - File song_info.json exists in internal storage. Reading from it...");

                {
                    FileInputStream fis = new FileInputStream(destFile);
                    // available() sizes the buffer for one read; an empty file reads 0 bytes and
                    // is skipped.
                    int size  = fis.available();
                    byte[] buffer = new byte[size];
                    int readValue = fis.read(buffer);
                    fis.close();
                    if(readValue > 0) {
                        String jsonStringFromInternalFile = new String(buffer);
                        Log.d("DataProvider_OnDevice2JsonFilesOld", "Read data from file = " + jsonStringFromInternalFile);

                        //now we got the jsonString in a readable form. So lets convert it back to mSongInfo
                        JSONObject bundle = new JSONObject(jsonStringFromInternalFile);

                        // Read before the songs, so it changes even if a song later fails to
                        // parse.
                        mFileVersion = bundle.getInt("file_version");

                        JSONArray songs = bundle.getJSONArray("data");

                        manager.selectSetListNamed("All Songs");

                        // A song that throws stops this loop, and the songs added before it stay
                        // in the manager.
                        for (int i = 0; i < songs.length(); i++) {
                            Song songInfo = parseSongInfo(songs.getJSONObject(i));
                            manager.addSongToAllSongs(songInfo);
                        }
                    }
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        Log.d("DataProvider_OnDevice2JsonFilesOld", "LoadSongData() - mFileVersion = " + mFileVersion);

        // Runs whatever happened in the song block above.
        try {
            File destFile = new File(context.getFilesDir().toString() + "/set_list_info.json");

            //if file does not exist in the internal storage, copy it from the assets
            if (!destFile.exists()) {
                Log.d("DataProvider_OnDevice2JsonFilesOld", "LoadSavedData() - File set_list_info.json does not exist in internal storage.");

                String jsonString = CommonActionManager.readStringFromAssets(context, "set_list_info.json");
                CommonActionManager.saveStringToFile(jsonString, destFile);
            }

            //now read the data from the internal storage
            if (destFile.exists()) {
                Log.d("DataProvider_OnDevice2JsonFilesOld", "LoadSavedData() - File set_list_info.json exists in internal storage. Reading from it...");

                FileInputStream fis = new FileInputStream(destFile);
                int size = fis.available();
                byte[] buffer = new byte[size];
                int readValue = fis.read(buffer);
                fis.close();
                if(readValue > 0) {
                    String jsonStringFromInternalFile = new String(buffer);
                    Log.d("DataProvider_OnDevice2JsonFilesOld", "Read data from file = " + jsonStringFromInternalFile);

                    //now we got the jsonString in a readable form. So lets convert it back to set lists
                    JSONObject bundle = new JSONObject(jsonStringFromInternalFile);

                    // The value is discarded, but a missing file_version still throws and skips
                    // every set list.
                    bundle.getInt("file_version");

                    JSONArray setLists = bundle.getJSONArray("data");

                    for (int i = 0; i < setLists.length(); i++) {
                        // This format names a set list with a lowercase n, unlike the combined
                        // format's N.
                        String setListName = setLists.getJSONObject(i).getString("n");
                        // When addSetList returns false, the songs of that set list are skipped.
                        if(manager.addSetList(setListName)){
                            manager.selectSetListNamed(setListName);
                            JSONArray songNames = setLists.getJSONObject(i).getJSONArray("S");

                            for(int j = 0; j < songNames.length(); j++){
                                String songName = songNames.getString(j);
                                manager.addSongToSetList(songName);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Not supported by this format. Only loadData, saveData and hasSavedData work here.
     */
    @Override
    public boolean applyJson(String jsonString, SetListManager manager) {
        throw new RuntimeException("Method SetSongDataJson() not implemented for DataProvider_OnDevice2JsonFilesOld");
    }

    @Override
    public boolean hasSavedData(Context context) {
        // Checks only song_info.json, not set_list_info.json.
        File destFile = new File(context.getFilesDir().toString() + "/song_info.json");

        return destFile.exists();
    }

    @Override
    public boolean isJsonValid(String jsonString) {
        throw new RuntimeException("Method IsSongDataJsonValid() not implemented for DataProvider_OnDevice2JsonFilesOld");
    }

    @Override
    public String toJson(SetListManager manager) {
        // saveData builds its two documents itself instead of going through this method.
        throw new RuntimeException("Method GetSongDataJson() not implemented for DataProvider_OnDevice2JsonFilesOld");
    }

    @Override
    public void saveData(Context context, SetListManager manager) {
        // The two files are written in separate try blocks, so a failure in one does not stop the
        // other. Each file is written only after its JSON is fully built.
        Log.d("DataProvider_OnDevice2JsonFilesOld", "SaveData() - In");

        // Save song information
        {
            try{
                JSONObject bundle = new JSONObject();
                JSONArray songs = new JSONArray();
                bundle.put("file_version", mFileVersion);

                // Switches the manager's selection; after the set-list loop below, the last set
                // list stays selected.
                manager.selectSetListNamed("All Songs");

                // Record songInfo data
                for (int i = 0; i < manager.getSongCount(); i++) {
                    Song songInfo = manager.getSongAtIndex(i);
                    songs.put(songInfoToJson(songInfo));
                }
                bundle.put("data", songs);

                // Write the above json to a file in the internal storage of the device
                String formedJsonString = bundle.toString();

                Log.d("DataProvider_OnDevice2JsonFilesOld", "formedJsonString = " + formedJsonString);

                File destFile = new File(context.getFilesDir().toString() + "/song_info.json");

                CommonActionManager.saveStringToFile(formedJsonString, destFile);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // Save Set List Information
        {
            try{
                JSONObject bundle = new JSONObject();
                JSONArray setLists = new JSONArray();
                bundle.put("file_version", mFileVersion);

                // Starts at index 1, so the set list at index 0 is not written to
                // set_list_info.json.
                for(int i=1; i < manager.getSetListCount(); ++i){
                    manager.selectSetList(i);
                    JSONObject setListBundle = new JSONObject();
                    JSONArray songNames = new JSONArray();
                    // Lowercase n matches what loadData reads for this file.
                    setListBundle.put("n", manager.getActiveSetListName());
                    for(int j = 0; j < manager.getSongCount(); ++j){
                        songNames.put(manager.getSongAtIndex(j).getTitle());
                    }
                    setListBundle.put("S", songNames);
                    setLists.put(setListBundle);
                }
                bundle.put("data", setLists);

                // Write the above json to a file in the internal storage of the device
                String formedJsonString = bundle.toString();

                Log.d("DataProvider_OnDevice2JsonFilesOld", "formedJsonString = " + formedJsonString);

                File destFile = new File(context.getFilesDir().toString() + "/set_list_info.json");

                CommonActionManager.saveStringToFile(formedJsonString, destFile);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
