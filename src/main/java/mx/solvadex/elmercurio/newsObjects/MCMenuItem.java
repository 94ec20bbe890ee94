/*
 * Holds a title and a link string, taken from a feed object when each key is present or read by
 * Gson from JSON with the same key names. It has no toString override.
 */
package mx.solvadex.elmercurio.newsObjects;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MCMenuItem {

    public String title;
    public String link;

    public MCMenuItem (JSONObject obj) throws JSONException {

        if(obj.has("title"))
            title = obj.getString("title");

        if(obj.has("link"))
            link = obj.getString("link");

    }

    // Conversion from JSON String to MCMenuItem
    public static MCMenuItem FromJson (String json)
    {
        return new Gson().fromJson(json, MCMenuItem.class);
    }
}
