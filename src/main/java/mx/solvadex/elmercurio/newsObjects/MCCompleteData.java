/*
 * Parses the server's full data object into four lists: menu items, articles, sections and image
 * sections, each element built by its own class from the matching JSON object. FromJson rebuilds
 * the same object from a Gson string.
 */
package mx.solvadex.elmercurio.newsObjects;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objeto que almacena los datos del JSON proveniente del Servidor
 */
public class MCCompleteData {

    private static final String TAG = "MCCompleteData";
    public List<MCMenuItem> menu;
    public List<MCArticle> articles;
    public List<MCSection> sections;
    public List<MCSection> imageSections;

    public MCCompleteData(JSONObject jsonData) throws JSONException {
        // Each list is created before its key is checked, so a missing key gives an empty list,
        // not null.
        menu = new ArrayList<MCMenuItem>();
        if (jsonData.has("menu")) {
            JSONArray menuArray = jsonData.getJSONArray("menu");
            for (int i = 0; i < menuArray.length(); i++) {
                // An element that fails to parse throws JSONException out of the constructor, so
                // no partly filled object is returned.
                MCMenuItem item = new MCMenuItem(menuArray.getJSONObject(i));
                menu.add(item);
            }
        }
        articles = new ArrayList<MCArticle>();
        if (jsonData.has("articles")) {
            JSONArray articlesArray = jsonData.getJSONArray("articles");
            for (int i = 0; i < articlesArray.length(); i++) {
                MCArticle article = new MCArticle(articlesArray.getJSONObject(i));
                articles.add(article);
            }
        }
        sections = new ArrayList<MCSection>();
        if (jsonData.has("sections")) {
            Log.d(TAG, "parsing sections");
            JSONArray sectionsArray = jsonData.getJSONArray("sections");
            for (int i = 0; i < sectionsArray.length(); i++) {
                MCSection section = new MCSection(sectionsArray.getJSONObject(i));
                sections.add(section);
            }
        }
        // image_sections entries use the same MCSection parser as sections but go into a separate
        // list.
        imageSections = new ArrayList<MCSection>();
        if (jsonData.has("image_sections")) {
            Log.d(TAG, "parsing ImageSections");
            JSONArray imageSectionsArray = jsonData.getJSONArray("image_sections");
            for (int i = 0; i < imageSectionsArray.length(); i++) {
                MCSection section = new MCSection(imageSectionsArray.getJSONObject(i));
                imageSections.add(section);
            }
        }
    }

    /**
     * Goes through Gson rather than the constructor above, so a list absent from the string stays
     * null instead of empty.
     */
    public static MCCompleteData FromJson (String json)
    {
        Gson g = new Gson();
        return g.fromJson(json, MCCompleteData.class);
    }
}
