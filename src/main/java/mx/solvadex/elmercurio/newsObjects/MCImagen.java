/*
 * Holds three optional strings, url, thumb and caption. They are read from a feed object with
 * has-guarded getString calls, or to and from Gson JSON that uses the same names.
 */
package mx.solvadex.elmercurio.newsObjects;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MCImagen {
    public String url;
    public String thumb;
    public String caption;

    /**
     * A missing key leaves its field null. No field depends on another, so the order of the reads
     * does not matter.
     */
    public MCImagen (JSONObject obj) throws JSONException {

        if(obj.has("url"))
            url = obj.getString("url");

        if(obj.has("thumb"))
            thumb = obj.getString("thumb");

        if(obj.has("caption"))
            caption = obj.getString("caption");

    }

    // Conversion from JSON String to MCImagen
    public static MCImagen FromJson (String json)
    {
        return new Gson().fromJson(json, MCImagen.class);
    }

    // Conversion from MCImagen to JSON String
    @Override
    public String toString ()
    {
        return new Gson().toJson(this);
    }
}
