/*
 * Checks MercurioWebService and BaseService.getResponse against the local news site and two
 * throwaway endpoints. A parsed body gains its HTTP status under status, and an error status keeps
 * the error body. An empty or unparsable body leaves only the status, and a refused connection
 * gives null.
 */
package mx.solvadex.elmercurio.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import mx.solvadex.elmercurio.AppRun;
import newssite.NewsSite;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class WebServiceTest extends AppRun {

    /**
     * The server address alone, which the site puts in front of links that start with "/".
     */
    private final String root = site.api().replace(NewsSite.API, "");

    @After
    public void pointBackAtTheSite() {
        // Runs after each test and undoes the change of mercurio.api to a closed port made in
        // aServerThatCannotBeReachedGivesNull.
        System.setProperty("mercurio.api", site.api());
    }

    @Test
    public void callsReturnTheParsedBodyWithItsStatusAndListsUnderArray() throws Exception {
        JSONObject ad = MercurioWebService.getAd();
        assertEquals(200, ad.getInt("status"));
        // The thumbnail comes back on this run's own port, so the data must hold it as a relative
        // link.
        assertEquals(root + "/images/verde.png", ad.getString("post_thumbnail"));

        JSONObject categories = MercurioWebService.getCategories();
        assertEquals(200, categories.getInt("status"));
        // A JSON array body is put under the key array, beside status.
        assertEquals(3, categories.getJSONArray("array").length());
        assertEquals("deportes", categories.getJSONArray("array").getJSONObject(1).getString("slug"));
    }

    @Test
    public void anErrorStatusKeepsTheBodyReadFromTheErrorStream() throws Exception {
        JSONObject missing = MercurioWebService.getArticle("999");
        assertEquals(404, missing.getInt("status"));
        assertEquals("not_found", missing.getString("code"));
    }

    @Test
    public void anEmptyOrBrokenBodyGivesTheStatusAlone() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/broken")
                    ? "{\"post_title\": ".getBytes("UTF-8") : new byte[0];
            // A length of -1 tells HttpServer that no body follows, while 0 would mean a chunked
            // body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            for (String path : new String[]{"/empty", "/broken"}) {
                URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
                JSONObject response = BaseService.getResponse((HttpURLConnection) url.openConnection());
                // Neither case throws: the truncated JSON is dropped and only the status remains.
                assertEquals(path, "{\"status\":200}", response.toString());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aServerThatCannotBeReachedGivesNull() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket leaves a loopback port with no listener, so a
        // connection there is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        System.setProperty("mercurio.api", "http://127.0.0.1:" + closed + NewsSite.API);
        assertNull(MercurioWebService.getLatest());
    }
}
