/*
 * Stand-in for the two servers the app talks to and that can't be had here: Google Drive's v3 REST
 * API (the calls the backup helper makes: files.create with a multipart or resumable upload,
 * files.list, files.get?alt=media) and the update server that serves the gzip'd version file
 * (/sf7/<package>.zip). A plain JDK HTTP server on 127.0.0.1, started by the app's start command
 * (RunApp) and by the tests that need it, never by the app. It keeps the Drive files it is given in
 * memory and serves the update files it was handed with putUpdateFile.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Answers the Drive file calls and the update downloads from one handler, over memory that lasts
 * until the server stops; handle routes each request by path and method, and upload, list and get
 * share the stored files and pending upload sessions under the instance lock.
 */
public class LocalServer {

    /** One stored Drive file. */
    public static class DriveFile {
        public final String id;
        public final String name;
        public final String mimeType;
        public final byte[] content;

        DriveFile(String id, String name, String mimeType, byte[] content) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.content = content;
        }
    }

    private final HttpServer server;
    private final Map<String, DriveFile> driveFiles = new LinkedHashMap<>();
    private final Map<String, JsonObject> pendingUploads = new LinkedHashMap<>();
    private final Map<String, byte[]> updateFiles = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Gson gson = new Gson();

    private LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    /** Base address, ending in '/', e.g. http://127.0.0.1:8080/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Hands the server a file to serve at /sf7/<name>. */
    public synchronized void putUpdateFile(String name, byte[] content) {
        updateFiles.put(name, content);
    }

    public synchronized List<DriveFile> getDriveFiles() {
        return new ArrayList<>(driveFiles.values());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The Drive client downloads media from /download/drive/v3/files/{id}.
            String path = ex.getRequestURI().getPath().replaceFirst("^/download/drive/", "/drive/");
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readBody(ex);
            if (path.startsWith("/sf7/") && "GET".equals(ex.getRequestMethod())) {
                byte[] content;
                synchronized (this) {
                    content = updateFiles.get(path.substring("/sf7/".length()));
                }
                send(ex, content == null ? 404 : 200, "application/zip", content == null ? new byte[0] : content);
            } else if (!path.startsWith("/upload/drive/v3/files") && !path.startsWith("/drive/v3/files")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (!String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("Bearer ")) {
                // Any value after "Bearer " is accepted, whereas Drive checks the token and
                // answers 401 for an invalid or expired one.
                sendJson(ex, 401, error(401, "Login Required"));
            } else if (path.startsWith("/upload/drive/v3/files")) {
                upload(ex, query, body);
            } else if (path.equals("/drive/v3/files") && "GET".equals(ex.getRequestMethod())) {
                list(ex, query);
            } else if (path.startsWith("/drive/v3/files/") && "GET".equals(ex.getRequestMethod())) {
                get(ex, path.substring("/drive/v3/files/".length()), query);
            } else {
                sendJson(ex, 405, error(405, "Method not allowed"));
            }
        } catch (Exception e) {
            sendJson(ex, 400, error(400, String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
        String type = query.get("uploadType");
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if ("multipart".equals(type)) {
            String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            List<byte[]> parts = splitMultipart(body, boundary);
            if (parts.size() < 2) {
                sendJson(ex, 400, error(400, "Multipart body needs metadata and media"));
                return;
            }
            JsonObject metadata = gson.fromJson(new String(partBody(parts.get(0)), StandardCharsets.UTF_8), JsonObject.class);
            String mediaType = partHeader(parts.get(1), "content-type");
            sendJson(ex, 200, store(metadata, mediaType, partBody(parts.get(1))));
        } else if ("resumable".equals(type) && query.containsKey("upload_id")) {
            JsonObject metadata;
            synchronized (this) {
                metadata = pendingUploads.remove(query.get("upload_id"));
            }
            if (metadata == null) {
                sendJson(ex, 404, error(404, "Upload session not found"));
                return;
            }
            // The whole body is stored as the file in one request; Content-Range chunks are not
            // handled, unlike Drive, which answers 308 until the last chunk of a resumable upload
            // arrives.
            sendJson(ex, 200, store(metadata, contentType, body));
        } else if ("resumable".equals(type)) {
            JsonObject metadata = body.length == 0 ? new JsonObject() : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            String mediaType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
            if (mediaType != null && !metadata.has("mimeType")) {
                metadata.addProperty("mimeType", mediaType);
            }
            String uploadId = "u" + nextId.getAndIncrement();
            synchronized (this) {
                pendingUploads.put(uploadId, metadata);
            }
            ex.getResponseHeaders().add("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            send(ex, 200, "application/json", new byte[0]);
        } else {
            // Drive also takes uploadType=media for a content-only create, which this server turns
            // away with 400.
            sendJson(ex, 400, error(400, "Unsupported uploadType " + type));
        }
    }

    private JsonObject store(JsonObject metadata, String mediaType, byte[] content) {
        String name = metadata.has("name") ? metadata.get("name").getAsString() : "Untitled";
        String mimeType = metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : mediaType;
        DriveFile file = new DriveFile(String.valueOf(nextId.getAndIncrement()), name, mimeType, content);
        synchronized (this) {
            driveFiles.put(file.id, file);
        }
        return resource(file);
    }

    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        String q = query.get("q");
        com.google.gson.JsonArray files = new com.google.gson.JsonArray();
        for (DriveFile file : getDriveFiles()) {
            if (q == null || matches(file, q)) {
                files.add(resource(file));
            }
        }
        // Every match comes back in one response, in insertion order, with no nextPageToken;
        // pageSize and orderBy are ignored, while Drive pages the list, 100 files by default.
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", files);
        sendJson(ex, 200, result);
    }

    /** Supports the simple terms a client sends: name/mimeType with =, != or contains, joined by "and"; other terms (trashed, parents) hold for every stored file. */
    private static boolean matches(DriveFile file, String q) {
        for (String term : q.split("(?i)\\s+and\\s+")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*(name|mimeType)\\s*(=|!=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*").matcher(term);
            if (!m.matches()) {
                continue;
            }
            String value = "name".equals(m.group(1)) ? file.name : file.mimeType;
            String wanted = m.group(3).replaceAll("\\\\(.)", "$1");
            boolean ok = "=".equals(m.group(2)) ? wanted.equals(value)
                    : "!=".equals(m.group(2)) ? !wanted.equals(value)
                    : value != null && value.contains(wanted);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private void get(HttpExchange ex, String id, Map<String, String> query) throws IOException {
        DriveFile file;
        synchronized (this) {
            file = driveFiles.get(id);
        }
        if (file == null) {
            sendJson(ex, 404, error(404, "File not found: " + id));
        } else if ("media".equals(query.get("alt"))) {
            send(ex, 200, file.mimeType == null ? "application/octet-stream" : file.mimeType, file.content);
        } else {
            sendJson(ex, 200, resource(file));
        }
    }

    private static JsonObject resource(DriveFile file) {
        JsonObject o = new JsonObject();
        // The fields parameter is ignored, so every resource carries just these four properties,
        // whereas Drive returns the fields that were asked for.
        o.addProperty("kind", "drive#file");
        o.addProperty("id", file.id);
        o.addProperty("name", file.name);
        o.addProperty("mimeType", file.mimeType);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", inner);
        return o;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Splits a multipart body into its parts (headers and body of each, without the boundary lines). */
    private static List<byte[]> splitMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart = skipLineBreak(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            byte[] part = new byte[partEnd - partStart];
            System.arraycopy(body, partStart, part, 0, part.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int skipLineBreak(byte[] body, int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int headerEnd(byte[] part) {
        for (int i = 0; i + 1 < part.length; i++) {
            if (part[i] == '\n' && part[i + 1] == '\n') {
                return i + 2;
            }
            if (i + 3 < part.length && part[i] == '\r' && part[i + 1] == '\n' && part[i + 2] == '\r' && part[i + 3] == '\n') {
                return i + 4;
            }
        }
        return 0;
    }

    private static byte[] partBody(byte[] part) {
        int start = headerEnd(part);
        byte[] out = new byte[part.length - start];
        System.arraycopy(part, start, out, 0, out.length);
        return out;
    }

    private static String partHeader(byte[] part, String name) {
        String headers = new String(part, 0, headerEnd(part), StandardCharsets.ISO_8859_1);
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(content);
            }
        }
    }
}
