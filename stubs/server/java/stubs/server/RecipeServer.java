// Stand-in for the recipe server (api.recipes.example and recipes.example pages): answers computed from recipes-data.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RecipeServer {

    static final String API_HOST = "https://api.recipes.example";
    // The running server is kept in the system properties: each Robolectric sandbox loads this class anew.
    private static final String KEY = "stubs.server.RecipeServer.instance";

    private static JsonObject data;

    public static synchronized void start() {
        if (System.getProperties().get(KEY) != null) {
            return;
        }
        try (InputStream in = RecipeServer.class.getResourceAsStream("recipes-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream ks = new FileInputStream(System.getProperty("recipes.keystore", "target/tls/recipes.p12"))) {
                keyStore.load(ks, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", RecipeServer::handle);
            server.start();
            System.getProperties().put(KEY, server);
        } catch (Exception e) {
            throw new IllegalStateException("recipe server did not start", e);
        }
    }

    public static synchronized void stop() {
        Object server = System.getProperties().remove(KEY);
        if (server != null) {
            ((HttpServer) server).stop(0);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if ("recipes.example".equals(host)) {
                page(ex, path);
            } else if ("api.recipes.example".equals(host)) {
                api(ex, path);
            } else {
                send(ex, 404, "text/plain", "unknown host".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String path) throws IOException {
        JsonObject answer = new JsonObject();
        if (path.equals("/get_cat")) {
            answer = data.getAsJsonObject("settings").deepCopy();
            JsonArray categories = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject().deepCopy();
                JsonElement slug = category.remove("slug");
                category.remove("recipe_ids");
                if (slug != null) {
                    category.addProperty("recipes_url", API_HOST + "/category/" + slug.getAsString());
                }
                categories.add(category);
            }
            answer.add("categories", categories);
        } else if (path.startsWith("/category/")) {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject();
                if (category.has("slug") && path.equals("/category/" + category.get("slug").getAsString())) {
                    for (JsonElement id : category.getAsJsonArray("recipe_ids")) {
                        ids.add(id.getAsString());
                    }
                }
            }
            answer.add("recipes", recipesByIds(ids));
        } else if (path.equals("/get_recipes") || path.equals("/get_recipes_web_hook")) {
            answer.add("recipes", recipesByIds(params(ex, "ids[]")));
        } else if (path.equals("/search")) {
            List<String> q = params(ex, "q");
            String query = q.isEmpty() ? "" : q.get(0).trim().toLowerCase(Locale.GERMAN);
            JsonArray found = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("recipes")) {
                JsonObject r = e.getAsJsonObject();
                String text = (field(r, "name") + "\n" + field(r, "ingredients")).toLowerCase(Locale.GERMAN);
                if (!query.isEmpty() && text.contains(query)) {
                    found.add(publicRecipe(r));
                }
            }
            answer.add("recipes", found);
        } else if (path.equals("/mapping") && "POST".equals(ex.getRequestMethod())) {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray mappings = new JsonArray();
            for (JsonElement line : body.getAsJsonArray("ingredients")) {
                mappings.add(mapIngredient(line.getAsString()));
            }
            answer.add("mappings", mappings);
        } else if (path.matches("/img/[\\w-]+\\.png")) {
            send(ex, 200, "image/png", png(path));
            return;
        } else {
            send(ex, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The category whose keyword ends last in the line wins (German compounds end in their head:
     * "Kräuterbutter" is butter); no keyword gives the last category, Sonstiges.
     */
    private static JsonObject mapIngredient(String line) {
        JsonArray categories = data.getAsJsonArray("mapping_categories");
        String text = line.toLowerCase(Locale.GERMAN);
        int best = categories.size() - 1;
        int bestEnd = -1;
        for (int i = 0; i < categories.size(); i++) {
            for (JsonElement keyword : categories.get(i).getAsJsonObject().getAsJsonArray("keywords")) {
                int at = text.lastIndexOf(keyword.getAsString());
                if (at >= 0 && at + keyword.getAsString().length() > bestEnd) {
                    bestEnd = at + keyword.getAsString().length();
                    best = i;
                }
            }
        }
        JsonObject category = categories.get(best).getAsJsonObject();
        JsonObject mapping = new JsonObject();
        mapping.addProperty("ingredient", line);
        mapping.addProperty("category", category.get("category").getAsString());
        mapping.addProperty("image", category.get("image").getAsString());
        mapping.addProperty("index", best);
        return mapping;
    }

    private static void page(HttpExchange ex, String path) throws IOException {
        List<JsonElement> pages = new ArrayList<>();
        data.getAsJsonArray("recipes").forEach(pages::add);
        data.getAsJsonArray("pages").forEach(pages::add);
        for (JsonElement e : pages) {
            JsonObject p = e.getAsJsonObject();
            if (path.equals(field(p, "path"))) {
                String title = p.has("name") ? field(p, "name") : field(p, "title");
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                        .append(title).append("</title>");
                if (p.has("name")) {
                    html.append("<meta property=\"rdtrecipe:name\" content=\"").append(field(p, "name")).append("\">");
                }
                html.append("<meta property=\"rdtrecipe:id\" content=\"").append(field(p, "recipe_id")).append("\">")
                        .append("</head><body><h1>").append(title).append("</h1></body></html>");
                send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/html; charset=utf-8", "<html><body>Seite nicht gefunden</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray recipesByIds(List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            for (JsonElement e : data.getAsJsonArray("recipes")) {
                if (id.equals(field(e.getAsJsonObject(), "recipe_id"))) {
                    list.add(publicRecipe(e.getAsJsonObject()));
                }
            }
        }
        return list;
    }

    private static JsonObject publicRecipe(JsonObject r) {
        JsonObject copy = r.deepCopy();
        copy.remove("path");
        return copy;
    }

    private static String field(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    /**
     * The decoded values of one query parameter; "ids[]" matches both raw and %5B%5D-encoded names.
     */
    private static List<String> params(HttpExchange ex, String name) throws IOException {
        List<String> values = new ArrayList<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                    values.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    /**
     * A 32x32 PNG in one colour taken from the image name.
     */
    private static byte[] png(String name) throws IOException {
        int size = 32;
        int hash = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(96 + (hash & 0x7f));
                    z.write(96 + ((hash >> 8) & 0x7f));
                    z.write(96 + ((hash >> 16) & 0x7f));
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        png.writeInt(body.length);
        png.write(t);
        png.write(body);
        png.writeInt((int) crc.getValue());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
