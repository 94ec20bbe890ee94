/*
 * Serves a JSON news API on a free loopback port inside the calling process, building its JSON
 * answers from the data.json resource. It answers with categories, newest-first lists paged five
 * at a time, single posts with a print form and a home summary, plus bundled images and an HTML
 * comments page for each post. handle records each path in requests and routes it. In JSON answers
 * it turns string values that start with "/", and src="/ inside strings, into absolute URLs on
 * this server. API paths it cannot route get a 404 with code not_found.
 */
package newssite;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the news site's JSON API (/wp-json/api/v1), which cannot be reached here. It serves
 * on a free loopback port, in the caller's process, every answer computed from data.json beside
 * it, plus that data's placeholder images and a comments page for each post. Relative links in the
 * data become absolute URLs on this server's own address.
 */
public class NewsSite {

    public static final String API = "/wp-json/api/v1";
    private static final int PAGE_SIZE = 5;
    private static final int LATEST = 10;
    private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"[^>]*>");

    /** Every path asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final JsonObject data;
    private final HttpServer server;
    private final String root;

    public NewsSite() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                NewsSite.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "newssite");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The base URL that the app's setting mercurio.api takes. */
    public String api() {
        return root + API;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            if (path.startsWith("/images/")) {
                InputStream png = NewsSite.class.getResourceAsStream(path.substring(1));
                if (png == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".gif") ? "image/gif" : "image/png", readAll(png));
                }
            } else if (path.startsWith("/comments/")) {
                send(exchange, 200, "text/html; charset=utf-8",
                        commentsPage(path.substring("/comments/".length())).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonElement body = path.startsWith(API + "/") ? route(path.substring(API.length() + 1).split("/")) : null;
                int status = 200;
                if (body == null) {
                    status = 404;
                    JsonObject error = new JsonObject();
                    error.addProperty("code", "not_found");
                    error.addProperty("message", "No hay nada en " + path);
                    body = error;
                }
                send(exchange, status, "application/json; charset=utf-8",
                        absolute(body).toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The answer to an API path split at "/", or null when nothing is there. */
    private JsonElement route(String[] p) {
        String first = p[0];
        if (p.length == 1 && first.equals("categories")) {
            return data.get("categories");
        }
        if (p.length == 2 && first.equals("posts") && p[1].equals("latest")) {
            return first(newest(data.getAsJsonArray("articles"), "post_date"), LATEST);
        }
        if (p.length == 2 && first.equals("posts") && p[1].equals("home")) {
            return home();
        }
        if (p.length >= 2 && p.length <= 3 && first.equals("posts")) {
            JsonObject post = findPost(p[1]);
            if (post == null || p.length == 2) {
                return post;
            }
            return p[2].equals("print") ? print(post) : null;
        }
        if (p.length == 4 && first.equals("category") && p[2].equals("page")) {
            String name = categoryName(p[1]);
            JsonArray articles = new JsonArray();
            for (JsonElement article : data.getAsJsonArray("articles")) {
                if (article.getAsJsonObject().get("category").getAsString().equals(name)) {
                    articles.add(article);
                }
            }
            return page(newest(articles, "post_date"), p[3]);
        }
        if (p.length == 3 && p[1].equals("page")) {
            switch (first) {
                case "editoriales":
                    return page(newest(data.getAsJsonArray("editorials"), "date"), p[2]);
                case "galerias":
                    return page(newest(data.getAsJsonArray("galleries"), "post_date"), p[2]);
                case "videos":
                    return page(newest(data.getAsJsonArray("videos"), "post_date"), p[2]);
                case "clasificados":
                    return page(newest(data.getAsJsonArray("clasificados"), "post_date"), p[2]);
                default:
                    return null;
            }
        }
        if (p.length == 2 && first.equals("publicidad") && p[1].equals("splash")) {
            return data.get("splash");
        }
        if (p.length == 2 && first.equals("especiales") && p[1].equals("home")) {
            return data.get("special");
        }
        return null;
    }

    private JsonObject home() {
        JsonObject home = new JsonObject();
        JsonArray featured = new JsonArray();
        List<JsonElement> articles = newest(data.getAsJsonArray("articles"), "post_date");
        for (JsonElement article : articles) {
            JsonElement mark = article.getAsJsonObject().get("featured");
            if (mark != null && mark.getAsBoolean()) {
                featured.add(article);
            }
        }
        JsonArray perCategory = new JsonArray();
        for (JsonElement category : data.getAsJsonArray("categories")) {
            String name = category.getAsJsonObject().get("name").getAsString();
            for (JsonElement article : articles) {
                if (article.getAsJsonObject().get("category").getAsString().equals(name)) {
                    perCategory.add(article);
                    break;
                }
            }
        }
        home.add("featured", featured);
        home.add("per_category", perCategory);
        return home;
    }

    private JsonObject findPost(String id) {
        for (String kind : new String[]{"articles", "editorials", "galleries", "videos", "clasificados"}) {
            for (JsonElement item : data.getAsJsonArray(kind)) {
                if (item.getAsJsonObject().get("ID").getAsString().equals(id)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The post's text without HTML, each image replaced by a key of its own that images maps. */
    private JsonObject print(JsonObject post) {
        Matcher img = IMG.matcher(post.get("post_content").getAsString());
        JsonObject images = new JsonObject();
        StringBuffer text = new StringBuffer();
        while (img.find()) {
            String key = "{img" + (images.size() + 1) + "}";
            images.addProperty(key, img.group(1));
            img.appendReplacement(text, Matcher.quoteReplacement(key));
        }
        img.appendTail(text);
        JsonObject print = new JsonObject();
        print.addProperty("post_content", text.toString().replace("</p>", "\n").replaceAll("<[^>]+>", "").trim());
        print.add("images", images.size() > 0 ? images : new JsonArray());
        return print;
    }

    private String commentsPage(String id) {
        StringBuilder html = new StringBuilder("<html><body><h1>Comentarios</h1>");
        JsonArray comments = data.getAsJsonObject("comments").getAsJsonArray(id);
        if (comments == null) {
            html.append("<p>Sin comentarios</p>");
        } else {
            html.append("<ul>");
            for (JsonElement comment : comments) {
                JsonObject c = comment.getAsJsonObject();
                html.append("<li><b>").append(c.get("author").getAsString()).append("</b>: ")
                        .append(c.get("text").getAsString()).append("</li>");
            }
            html.append("</ul>");
        }
        return html.append("</body></html>").toString();
    }

    private String categoryName(String slug) {
        for (JsonElement category : data.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("slug").getAsString().equals(slug)) {
                return category.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    private static List<JsonElement> newest(JsonArray items, String dateKey) {
        List<JsonElement> sorted = new ArrayList<>();
        items.forEach(sorted::add);
        sorted.sort(Comparator.comparing((JsonElement item) -> item.getAsJsonObject().get(dateKey).getAsString()).reversed());
        return sorted;
    }

    private static JsonArray first(List<JsonElement> items, int count) {
        JsonArray array = new JsonArray();
        items.stream().limit(count).forEach(array::add);
        return array;
    }

    private static JsonArray page(List<JsonElement> items, String number) {
        int page;
        try {
            page = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; page > 0 && i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            array.add(items.get(i));
        }
        return array;
    }

    /** A copy in which links that start with "/" point at this server. */
    private JsonElement absolute(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            element.getAsJsonArray().forEach(item -> copy.add(absolute(item)));
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            text = text.startsWith("/") ? root + text : text;
            return new JsonPrimitive(text.replace("src=\"/", "src=\"" + root + "/"));
        }
        return element;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
