/*
 * Fetches JSON documents from a remote REST API with plain HTTP GET requests, one static method
 * per resource. Each method builds a URL from base() plus a fixed or parameterised path,
 * configures an HttpURLConnection the same way, and hands it to the inherited getResponse, which
 * produces the JSONObject. The methods share no state apart from the base URL, which is re-read on
 * every call, so they are independent and can be called in any order. An IOException while opening
 * or reading is logged, and the method then returns null instead of a result.
 */
package mx.solvadex.elmercurio.utilities;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Extending BaseService supplies getResponse, the one step each method here delegates to for
 * reading the body and turning it into a JSONObject.
 */
public class MercurioWebService extends BaseService{

    /**
     * Every URL starts with this base: the system property mercurio.api, or the site's own API.
     */
    static String base() {
        // The property is looked up on every call rather than cached, so setting mercurio.api at
        // runtime redirects every later request. For example, a base of B makes getLatest request
        // B + "/posts/latest".
        return System.getProperty("mercurio.api", "https://news-portal.example/wp-json/api/v1");
    }

    /**
     * Takes no parameters and always requests the same fixed "/categories" path.
     */
    public static JSONObject getCategories() {
        // Starting at null means any path that skips the assignment below returns null, and
        // callers must check for that.
        JSONObject jsonObject = null;
        URL url = null;
        try {
            url = new URL(base() + "/categories");
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getCategories");
        }
        try {
            // openConnection only creates the connection object and does not contact the server
            // yet, so all the settings below must be applied before getResponse reads from it.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Asks the server for a JSON representation, which getResponse is then expected to
            // parse into a JSONObject.
            urlConnection.setRequestProperty("Accept", "application/json");
            // Both limits are 15000 ms, which is 15 seconds. The read timeout bounds each single
            // wait for data, not the whole download, so a slow but steady response can take longer
            // in total.
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            // Input on and output off matches a GET with no request body; only the response is
            // read.
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues");
        }
        // Holds whatever getResponse produced, or null if an IOException occurred first.
        return jsonObject;
    }

    public static JSONObject getLatest() {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            // Requests the fixed "/posts/latest" path with no paging.
            url = new URL(base() + "/posts/latest");
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getLatest");
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues");
        }
        return jsonObject;
    }

    public static JSONObject getFeatured() {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            // Requests "/posts/home", a different path from getLatest, with the same connection
            // setup.
            url = new URL(base() + "/posts/home");
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getFeatured");
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues");
        }
        return jsonObject;
    }

    /**
     * The page number is appended as decimal text with no range check, so getVideos(3) requests
     * base() + "/videos/page/3", and 0 or negative values are sent unchanged.
     */
    public static JSONObject getVideos(int page) {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            url = new URL(base() + "/videos/page/" + page);
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getVideos");
        }
        // This log line runs even when URL construction failed above, because it sits outside both
        // try blocks.
        Log.d("MercurioService","videos");
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues videos");
        }
        return jsonObject;
    }

    /**
     * Follows the same paging scheme as getVideos: getClasificados(2) requests base() +
     * "/clasificados/page/2".
     */
    public static JSONObject getClasificados(int page) {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            url = new URL(base() + "/clasificados/page/" + page);
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getClasificados");
        }
        Log.d("MercurioService","videos");
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues videos");
        }
        return jsonObject;
    }

    /**
     * Paged like getVideos under "/galerias/page/". The page value is inserted as is, so callers
     * choose where numbering starts.
     */
    public static JSONObject getGalleries(int page) {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            url = new URL(base() + "/galerias/page/" + page);
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getGalleries");
        }
        Log.d("MercurioService","galleries");
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues videos");
        }
        return jsonObject;
    }

    /**
     * Paged like the other list methods. getEditoriales(1) requests base() +
     * "/editoriales/page/1".
     */
    public static JSONObject getEditoriales(int page) {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            url = new URL(base() + "/editoriales/page/" + page);
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getEditoriales");
        }
        Log.d("MercurioService","editorales");
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues videos");
        }
        return jsonObject;
    }

    /**
     * The id is concatenated into the path without URL encoding, so it must already be a valid
     * path segment. Java string concatenation turns a null id into the text "null", giving
     * "/posts/null".
     */
    public static JSONObject getArticle(String id) {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            url = new URL(base() + "/posts/" + id);
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getFeatured");
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues");
        }
        return jsonObject;
    }

    /**
     * Unlike the other methods, the declared return type is Object even though the value is always
     * a JSONObject or null, so callers need a cast. For example, getCategory("x", 2) requests
     * base() + "/category/x/page/2".
     */
    public static Object getCategory(String category, int page) {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            // Both the category and the page are inserted without encoding, so a category
            // containing "/" or spaces changes the path that is requested.
            url = new URL(base() + "/category/" + category + "/page/" + page);
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getFeatured");
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues");
        }
        return jsonObject;
    }

    /**
     * Builds on the single-post path: getPrint("42") requests base() + "/posts/42/print". It has
     * the same encoding and null rules as getArticle.
     */
    public static JSONObject getPrint(String postId) {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            url = new URL(base() + "/posts/" + postId + "/print");
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getFeatured");
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues");
        }
        return jsonObject;
    }

    /**
     * Requests the fixed "/publicidad/splash" path and takes no parameters.
     */
    public static JSONObject getAd() {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            url = new URL(base() + "/publicidad/splash");
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getAd");
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            // As in every method here, any handling of the HTTP status code and any closing of the
            // connection happen inside getResponse, not in this class.
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues");
        }
        return jsonObject;
    }

    /**
     * Requests the fixed "/especiales/home" path. Apart from that path, its setup and failure
     * handling match getAd's.
     */
    public static JSONObject getSpecialEvent() {
        JSONObject jsonObject = null;
        URL url = null;
        try {
            url = new URL(base() + "/especiales/home");
            Log.d("url",url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("MercurioService", "Problems with the url - getAd");
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            jsonObject = getResponse(urlConnection);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "connectivity issues");
        }
        // Null here means the request or parsing failed with an IOException, so callers cannot
        // tell a failure apart from an empty response unless getResponse itself marks the
        // difference.
        return jsonObject;
    }

}
