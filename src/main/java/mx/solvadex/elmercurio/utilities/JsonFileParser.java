/*
 * Reads a whole asset file through the given activity as UTF-8 and parses it as one JSON object,
 * returning null if the file cannot be read or its text is not a JSON object.
 */
package mx.solvadex.elmercurio.utilities;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileParser {
    Activity context;

    public JsonFileParser(Activity context){
        this.context = context;
    }

    public JSONObject loadJSONFromAsset(String fileName) {
        String json = null;
        JSONObject jsonObject = null;

        try {
            InputStream is = context.getAssets().open(fileName);

            // The buffer is sized from available() and filled by a single read, so the whole file
            // is expected to arrive at once.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("Json Error", "Not a JSON File");
            e.printStackTrace();
        }


        return jsonObject;

    }

}
