/*
 * Copies a post's title, date, excerpt, content, thumbnail, category, slug and ID from a feed
 * object into fields, several of them under different names. Serializable lets Java serialization
 * write and restore the whole object.
 */
package mx.solvadex.elmercurio.newsObjects;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MCSection implements Serializable {
    public String title, contenido, image, date, excerpt, category, slug, ID;

    public MCSection (JSONObject obj) throws JSONException {
        
        if(obj.has("post_title"))
            title = obj.getString("post_title");

        if(obj.has("post_date"))
            date = obj.getString("post_date");

        if(obj.has("excerpt"))
            excerpt = obj.getString("excerpt");

        if(obj.has("post_content"))
            contenido = obj.getString("post_content");

        if(obj.has("post_thumbnail"))
            image = obj.getString("post_thumbnail");

        if(obj.has("category"))
            category = obj.getString("category");

        if(obj.has("slug"))
            slug = obj.getString("slug");

        if(obj.has("ID"))
            ID = obj.getString("ID");

    }

    /**
     * Gson matches the Java field names. It reads keys such as title, contenido and image, not the
     * feed's post_title, post_content and post_thumbnail that the constructor reads.
     */
    public static MCSection FromJson(String json) {
        return new Gson().fromJson(json, MCSection.class);
    }
}
