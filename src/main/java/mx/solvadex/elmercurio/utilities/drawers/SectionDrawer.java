package mx.solvadex.elmercurio.utilities.drawers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the site's sections, as the categories endpoint lists it: its name and its slug.
 */
public class SectionDrawer {
    private String name;
    private String slug;

    public SectionDrawer(JSONObject section) throws JSONException {
        this.name = section.getString("name");
        this.slug = section.getString("slug");
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
