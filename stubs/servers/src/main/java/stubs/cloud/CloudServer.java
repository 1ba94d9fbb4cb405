/*
 * Stand-in for the device update cloud (the app's Global.HTTP_UPDATE_URL host): /api/software/update,
 * /api/hardware/param/download, /api/software/report/version, /api/log/upload/check, /api/log/upload and
 * /api/file/download, answered from cloud-data.json. Reported versions are kept in memory, uploaded log zips in a
 * folder.
 */
package stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudServer {
    private final JsonObject data;
    private final Path dataDir;
    private final Path uploadDir;
    private HttpServer server;

    // versions reported by devices, in arrival order
    private final List<JsonObject> reports = new ArrayList<>();
    // log upload requests already answered with a zip
    private final Set<String> uploaded = new HashSet<>();

    /** uploadDir keeps the uploaded log zips; null for a new temp folder. */
    public CloudServer(Path dataFile, Path uploadDir) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        dataDir = dataFile.toAbsolutePath().getParent();
        this.uploadDir = uploadDir != null ? Files.createDirectories(uploadDir) : Files.createTempDirectory("cloud-uploads");
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The versions devices have reported, oldest first. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            // the raw text, so that a doubled slash after a base address ending in "/" still matches
            String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> fields = new HashMap<>();
            byte[] file = null;
            if (type.startsWith("multipart/form-data")) {
                file = multipart(body, type, fields);
            } else {
                form(new String(body, StandardCharsets.UTF_8), fields);
            }
            form(ex.getRequestURI().getRawQuery(), fields);

            if (path.equals("/api/file/download")) {
                download(ex, fields);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith("/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject r = new JsonObject();
            // the app only reads a reply that holds the literal "func":"<path>"
            r.addProperty("func", path);
            synchronized (this) {
                answer(path, fields, file, r);
            }
            System.out.println("CLOUD " + path + " -> " + r);
            send(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(String path, Map<String, String> f, byte[] file, JsonObject r) throws IOException {
        boolean signed = signed(f);
        r.addProperty("success", signed);
        r.add("result", JsonNull.INSTANCE);
        if (!signed) {
            r.addProperty("message", "签名错误");
            return;
        }
        switch (path) {
            case "/api/software/update":
                if (!str(data, "packageName").equals(f.get("packageName"))) {
                    r.addProperty("success", false);
                    r.addProperty("message", "未登记的软件：" + f.get("packageName"));
                } else {
                    JsonObject v = new JsonObject();
                    v.addProperty("packageName", str(data, "packageName"));
                    v.addProperty("appVersion", str(data, "appVersion"));
                    v.addProperty("downloadUrl", str(data, "downloadUrl"));
                    r.add("result", v);
                }
                break;
            case "/api/hardware/param/download": {
                JsonObject custom = new JsonObject();
                custom.add("paramList", data.getAsJsonArray("customParams"));
                JsonObject v = new JsonObject();
                v.add("customParam", custom);
                r.add("result", v);
                break;
            }
            case "/api/software/report/version": {
                JsonObject v = new JsonObject();
                for (String k : new String[]{"eqSn", "macAddress", "softwareType", "appVersion", "timestamp"}) {
                    v.addProperty(k, f.getOrDefault(k, ""));
                }
                reports.add(v);
                break;
            }
            case "/api/log/upload/check": {
                // the data's request, until a zip has come for it; dates are counted back from today
                JsonObject log = data.getAsJsonObject("logUpload");
                if (log != null && !uploaded.contains(str(log, "id"))) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", str(log, "id"));
                    v.addProperty("startDate", LocalDate.now().minusDays(log.get("startDaysAgo").getAsInt()).toString());
                    v.addProperty("endDate", LocalDate.now().minusDays(log.get("endDaysAgo").getAsInt()).toString());
                    r.add("result", v);
                }
                break;
            }
            case "/api/log/upload": {
                String id = f.getOrDefault("logUploadId", "");
                if (file == null || id.isEmpty()) {
                    r.addProperty("success", false);
                    r.addProperty("message", "缺少日志文件或上传编号");
                    break;
                }
                Path zip = uploadDir.resolve((id + "-" + f.getOrDefault("eqSn", "") + "-" + System.currentTimeMillis())
                        .replaceAll("[^A-Za-z0-9._-]", "_") + ".zip");
                Files.write(zip, file);
                uploaded.add(id);
                break;
            }
            default:
                r.addProperty("success", false);
                r.addProperty("message", "未知接口：" + path);
        }
    }

    // GET ?timestamp&sign&downloadUrl: the data's downloadFile (relative to the data folder) for its downloadUrl
    private void download(HttpExchange ex, Map<String, String> f) throws IOException {
        Path file = dataDir.resolve(str(data, "downloadFile"));
        if (!signed(f)) {
            send(ex, 403, "text/plain", "sign error".getBytes(StandardCharsets.UTF_8));
        } else if (!str(data, "downloadUrl").equals(f.get("downloadUrl")) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", ("no file for " + f.get("downloadUrl")).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
        }
        System.out.println("CLOUD /api/file/download " + f.get("downloadUrl") + " -> " + ex.getResponseCode());
    }

    // sign = MD5(secret + key + secret + timestamp + secret) in upper-case hex
    private boolean signed(Map<String, String> f) {
        String secret = str(data, "signSecret");
        String expected = md5(secret + str(data, "signKey") + secret + f.getOrDefault("timestamp", "") + secret).toUpperCase();
        return expected.equals(f.get("sign"));
    }

    // fills text fields and returns the bytes of the "file" part, or null
    private static byte[] multipart(byte[] body, String type, Map<String, String> fields) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps bytes one to one, so the file part comes back unchanged
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (key.equals("file")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static void form(String body, Map<String, String> fields) {
        if (body == null) {
            return;
        }
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                fields.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * Starts the update cloud stand-in: [port (8027)]. Data is read from the folder in -Dstubs.data (default
     * stubs/servers), log zips go to -Dstubs.uploads (default a new temp folder).
     */
    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(System.getProperty("stubs.data", "stubs/servers"));
        String uploads = System.getProperty("stubs.uploads");
        CloudServer cloud = new CloudServer(dir.resolve("cloud-data.json"), uploads == null ? null : Paths.get(uploads));
        int port = cloud.start(args.length > 0 ? Integer.parseInt(args[0]) : 8027);
        System.out.println("Update cloud stand-in: http://127.0.0.1:" + port + "  (version " + str(cloud.data, "appVersion")
                + ", log zips in " + cloud.uploadDir + ")");
    }
}
