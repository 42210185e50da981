/*
 * Keeps the whole song library and its set lists in one JSON document, song_set_list_info.json in
 * the app's files directory, seeded from the asset of the same name when that file is missing.
 * loadData reads the file and hands the text to applyJson. applyJson and isJsonValid share one
 * parser, loadSongJson, which either fills a SetListManager or only walks the structure. toJson
 * builds the same document back from the manager, and saveData writes it to the file. The version
 * read by the parser is kept in mFileVersion and written out again by toJson, so it survives a
 * load and save.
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
 * The document has the keys file_version, songs and set_lists. Each entry in songs is an object
 * with N, M, L, P, T and A. Each entry in set_lists is an object with a name N and an array S of
 * song titles.
 */
class CombinedJsonSongProvider implements SongDataProvider{
    /**
     * Holds the last file_version seen by loadSongJson in either mode, and stays 0 until a
     * document is parsed. It is assigned before the songs are read, so a document that fails later
     * still changes it.
     */
    private int mFileVersion = 0;

    /**
     * Keys N, M, L, P and T are required, and a missing one throws JSONException, which fails the
     * whole load; A is optional. Song.create returns null for an empty title, so the result can be
     * null.
     */
    private Song parseSongInfo(JSONObject json) throws JSONException {
        Log.d("DataProvider_OnDevice1JsonFile", "ConvertJsonObjToSongInfo() - In");

        String songName = json.getString("N");
        int meter = json.getInt("M");
        int beatLength = json.getInt("L");
        int pattern = json.getInt("P");
        int tempo = json.getInt("T");

        boolean[] accents;
        String accentsString;
        // A missing A falls back to "", which parseAccents turns into no accented beats. Example:
        // "0,2" marks beats 0 and 2 as accented.
        try{
            accentsString = json.getString("A");
        }
        catch (Exception e){
            e.printStackTrace();
            accentsString = "";
        }
        accents = Song.parseAccents(accentsString);

        Log.d("DataProvider_OnDevice1JsonFile", "songName = " + songName
                + ", meter = " + meter
                + ", beatLen = " + beatLength
                + ", pattern = " + pattern
                + ", tempo = " + tempo);

        return Song.create(songName, meter, beatLength, pattern, tempo, accents);
    }

    /**
     * Writes the same short keys that parseSongInfo reads, with the accents as the zero-based list
     * from accentsToString, so the song reads back with equal settings.
     */
    private JSONObject songInfoToJson(Song songInfo) throws JSONException {
        Log.d("DataProvider_OnDevice1JsonFile", "ConvertSongInfoToJsonObj() - In");
        JSONObject json = new JSONObject();
        json.put("N", songInfo.getTitle());
        json.put("M", songInfo.getMeter());
        json.put("L", songInfo.getBeatLength());
        json.put("P", songInfo.getPattern());
        json.put("T", songInfo.getTempo());
        json.put("A", songInfo.accentsToString());

        return json;
    }

    // validateOnly: parse the json without applying it to the manager
    private boolean loadSongJson(String jsonData, SetListManager manager, boolean validateOnly){
        // Returns true only when the whole document parsed; any exception is printed and false is
        // returned. In apply mode the manager is changed step by step, so songs and set lists
        // added before a failure stay in place.
        boolean success = false;

        try{
            // The input is the plain JSON that toJson writes, so a '+' or '%' in a title reads back
            // as written.
            JSONObject bundle = new JSONObject(jsonData);

            // Updated even in validate mode, so isJsonValid also changes the version that toJson
            // will write.
            mFileVersion = bundle.getInt("file_version");

            JSONArray songs = bundle.getJSONArray("songs");

            // In validate mode the manager is null, so every manager call here and below sits
            // behind a validateOnly check.
            if(!validateOnly){
                manager.selectSetListNamed("All Songs");
            }

            for (int i = 0; i < songs.length(); i++) {
                // Each song is parsed even when only validating, so a missing key in any song
                // makes the document invalid.
                Song songInfo = parseSongInfo(songs.getJSONObject(i));
                if(!validateOnly) {
                    manager.addSongToAllSongs(songInfo);
                }
            }

            JSONArray setLists = bundle.getJSONArray("set_lists");

            for(int i=0; i < setLists.length(); ++i){
                String setListName = setLists.getJSONObject(i).getString("N");
                // The validateOnly test comes first so the null manager is never touched. When
                // addSetList returns false, the set list's songs are skipped entirely, including
                // the S lookup.
                if(validateOnly || manager.addSetList(setListName)){
                    if(!validateOnly) {
                        manager.selectSetListNamed(setListName);
                    }
                    // A set list without S fails the whole parse, in both modes.
                    JSONArray songNames = setLists.getJSONObject(i).getJSONArray("S");
                    for(int j = 0; j < songNames.length(); ++j){
                        String songName = songNames.getString(j);
                        if(!validateOnly) {
                            // Set lists hold titles only; in validate mode the titles are read but
                            // not checked against the songs array.
                            manager.addSongToSetList(songName);
                        }
                    }
                }
            }

            // Reached only if every song and every set list parsed.
            success = true;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        Log.d("DataProvider_OnDevice1JsonFile", "LoadSongData() - mFileVersion = " + mFileVersion);

        return success;
    }

    @Override
    public void loadData(Context context, SetListManager manager) {
        // Any exception here is printed and swallowed, leaving the manager as it was or partly
        // filled by applyJson.
        try {
            File destFile = new File(context.getFilesDir().toString() + "/song_set_list_info.json");

            //if file does not exist in the internal storage, copy it from the assets
            if (!destFile.exists()){
                Log.d("DataProvider_OnDevice1JsonFile", "LoadSavedData() - File song_set_list_info.json does not exist in internal storage.");

                String jsonString = CommonActionManager.readStringFromAssets(context, "song_set_list_info.json");
                CommonActionManager.saveStringToFile(jsonString, destFile);
            }

            //now read the data from the internal storage

            if (destFile.exists())
            {
                Log.d("DataProvider_OnDevice1JsonFile", "LoadSavedData() - File song_set_list_info.json exists in internal storage. Reading from it...");

                {
                    FileInputStream fis = new FileInputStream(destFile);
                    // available() sizes the buffer for one read. An empty file gives a zero-length
                    // buffer, read returns 0, and nothing is applied.
                    int size  = fis.available();
                    byte[] buffer = new byte[size];
                    int readValue = fis.read(buffer);
                    fis.close();
                    if(readValue > 0) {
                        // Decodes the bytes with the platform default charset.
                        String jsonStringFromInternalFile = new String(buffer);
                        Log.d("DataProvider_OnDevice1JsonFile", "Read data from file = " + jsonStringFromInternalFile);

                        //now we got the jsonString in a readable form. So lets apply it.
                        applyJson(jsonStringFromInternalFile, manager);
                    }
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        Log.d("DataProvider_OnDevice1JsonFile", "LoadSongData() - mFileVersion = " + mFileVersion);
    }

    @Override
    public boolean applyJson(String jsonString, SetListManager manager){
        // Apply mode: the parse writes straight into the manager as it goes.
        return loadSongJson(jsonString, manager, false);
    }

    @Override
    public boolean hasSavedData(Context context) {
        // Only reports whether the internal file exists, not whether it parses.
        File destFile = new File(context.getFilesDir().toString() + "/song_set_list_info.json");

        return destFile.exists();
    }

    @Override
    public boolean isJsonValid(String jsonString) {
        // Passes a null manager, which loadSongJson never touches in validate mode.
        return loadSongJson(jsonString, null, true);
    }

    @Override
    public String toJson(SetListManager manager) {
        // Stays empty if any step throws, so callers get "" rather than partial JSON.
        String jsonString = "";

        try{
            JSONObject bundle = new JSONObject();
            bundle.put("file_version", mFileVersion);

            JSONArray songs = new JSONArray();

            // Switches the manager's selection as a side effect; after the set-list loop below,
            // the last set list stays selected.
            manager.selectSetListNamed("All Songs");

            // Record songInfo data
            for (int i = 0; i < manager.getSongCount(); i++) {
                Song songInfo = manager.getSongAtIndex(i);
                songs.put(songInfoToJson(songInfo));
            }
            bundle.put("songs", songs);

            // Record set list data
            JSONArray setLists = new JSONArray();
            // Starts at 1, so the set list at index 0 is left out of set_lists.
            for(int i=1; i < manager.getSetListCount(); ++i){
                manager.selectSetList(i);
                JSONObject setListBundle = new JSONObject();
                JSONArray songNames = new JSONArray();
                setListBundle.put("N", manager.getActiveSetListName());
                for(int j = 0; j < manager.getSongCount(); ++j){
                    // Only titles are stored; on load they are passed one by one to
                    // addSongToSetList.
                    songNames.put(manager.getSongAtIndex(j).getTitle());
                }
                setListBundle.put("S", songNames);
                setLists.put(setListBundle);
            }
            bundle.put("set_lists", setLists);

            // Turn the above json into a string
            jsonString = bundle.toString();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public void saveData(Context context, SetListManager manager) {
        Log.d("DataProvider_OnDevice1JsonFile", "SaveData() - In");

        try{
            // The document is built in full first and then written to the same path that loadData
            // reads.
            String formedJsonString = toJson(manager);

            Log.d("DataProvider_OnDevice1JsonFile", "formedJsonString = " + formedJsonString);

            File destFile = new File(context.getFilesDir().toString() + "/song_set_list_info.json");

            CommonActionManager.saveStringToFile(formedJsonString, destFile);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
