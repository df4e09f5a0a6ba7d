// Stand-in for the music API server (Config.BASE_URL) and its media, answering from stubs/api-server/catalogue.json.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    private static volatile String mBaseUrl;
    private static JsonObject mCatalogue;

    public static synchronized String start() {
        // The URL is also kept in a system property, so class loaders that load this class again share the server.
        if (mBaseUrl == null)
            mBaseUrl = System.getProperty("apiserver.url");
        if (mBaseUrl != null)
            return mBaseUrl;
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/api-server/catalogue.json"), StandardCharsets.UTF_8)) {
            mCatalogue = new Gson().fromJson(r, JsonObject.class);
            HttpServer[] server = new HttpServer[1];
            IOException[] error = new IOException[1];
            // Made on a daemon thread, so the server's own threads are daemons and never hold the JVM open.
            Thread maker = new Thread(() -> {
                try {
                    server[0] = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                    server[0].setExecutor(Executors.newCachedThreadPool(run -> {
                        Thread t = new Thread(run, "api-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    server[0].createContext("/", ApiServer::handle);
                    server[0].start();
                } catch (IOException e) {
                    error[0] = e;
                }
            });
            maker.setDaemon(true);
            maker.start();
            maker.join();
            if (error[0] != null)
                throw error[0];
            mBaseUrl = "http://127.0.0.1:" + server[0].getAddress().getPort() + "/";
            System.setProperty("apiserver.url", mBaseUrl);
            return mBaseUrl;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/"))
                media(ex, path);
            else
                api(ex, path, query(ex.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String id = q.get("id");
        JsonElement results = null;
        switch (path) {
            case "/artist.json":
                results = find("artists", "id", id);
                break;
            case "/artist-songs.json":
                if (find("artists", "id", id) == null)
                    break;
                JsonArray songs = filter("songs", "artistId", id);
                int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : songs.size();
                while (songs.size() > limit)
                    songs.remove(songs.size() - 1);
                results = songs;
                break;
            case "/albums.json":
                results = find("artists", "id", id) == null ? null : filter("albums", "artistId", id);
                break;
            case "/album-songs.json":
                results = find("albums", "id", id) == null ? null : filter("songs", "albumId", id);
                break;
            case "/playlist.json":
                results = mCatalogue.get("playlists");
                break;
            case "/playlist-songs.json":
                JsonObject playlist = find("playlists", "id", id);
                if (playlist == null)
                    break;
                results = new JsonArray();
                for (JsonElement s : playlist.getAsJsonArray("songs"))
                    ((JsonArray) results).add(find("songs", "id", s.getAsString()));
                break;
            case "/song-detail.json":
                results = find("songs", "id", id) == null ? null : filter("songs", "id", id);
                break;
            case "/ads.json":
                results = mCatalogue.get("ads");
                break;
        }
        if (results == null) {
            notFound(ex);
            return;
        }
        // Lists carry no lyrics (only a song's detail does) and playlists no song ids.
        results = rewrite(results.deepCopy(), !path.equals("/song-detail.json"));
        JsonObject body = new JsonObject();
        body.add("results", results);
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void media(HttpExchange ex, String path) throws IOException {
        String name = path.substring("/media/".length());
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[64 * 64];
            Arrays.fill(pixels, name.hashCode() & 0xffffff);
            img.setRGB(0, 0, 64, 64, pixels, 0, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
            return;
        }
        // A stream exists for a song that names "/media/<its id>.mp3".
        JsonObject song = name.endsWith(".mp3") ? find("songs", "id", name.substring(0, name.length() - 4)) : null;
        if (song == null || !path.equals(song.get("mp3").getAsString())) {
            notFound(ex);
            return;
        }
        byte[] audio = new byte[Integer.parseInt(song.get("duration").getAsString()) * 16000];
        for (int i = 0; i < audio.length; i++)
            audio[i] = (byte) (i * 31 + (i >> 9));
        send(ex, 200, "audio/mpeg", audio);
    }

    private static JsonElement rewrite(JsonElement e, boolean brief) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++)
                a.set(i, rewrite(a.get(i), brief));
        } else if (e.isJsonObject()) {
            if (brief) {
                e.getAsJsonObject().remove("lyrics");
                e.getAsJsonObject().remove("songs");
            }
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                en.setValue(rewrite(en.getValue(), brief));
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("/media/")) {
            return new JsonPrimitive(mBaseUrl + e.getAsString().substring(1));
        }
        return e;
    }

    private static JsonObject find(String table, String key, String value) {
        JsonArray rows = filter(table, key, value);
        return rows.size() > 0 ? rows.get(0).getAsJsonObject() : null;
    }

    private static JsonArray filter(String table, String key, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : mCatalogue.getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value))
                rows.add(e);
        }
        return rows;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
