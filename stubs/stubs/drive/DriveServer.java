/*
 * Stand-in for the Google Drive v3 REST service (https://www.googleapis.com/drive/v3/), for runs and tests without the
 * network. It is not a library class: a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that serves one
 * local folder tree as a Drive whose root folder has the id "root". It answers what the app's Drive client
 * (photos.media.drive.load.GoogleDriveLoadingTask) sends:
 *   GET /drive/v3/files        files.list: q (parents, name, mimeType, trashed, createdTime with = != < <= > >=,
 *                              'x' in parents, and/or/not, parentheses), orderBy (createdTime, name; desc),
 *                              pageSize (default 100, at most 1000), pageToken, fields
 *   GET /drive/v3/files/{id}   files.get with fields
 *   GET /thumbnail/{id}=s{N}   the image scaled so that its longer side is at most N pixels (the original bytes when
 *                              it is already that small or cannot be decoded); the app asks for =s1500 as full size.
 * Each file has id, name, size, mimeType, createdTime (the file's last-modified time), thumbnailLink (image and video
 * files) and imageMediaMetadata.location (latitude, longitude, altitude) from the photo's EXIF GPS (commons-imaging).
 * Folders have mimeType application/vnd.google-apps.folder. Nothing is trashed. No authorization is asked for.
 * The app reaches it through its Drive root URL setting: default SharedPreferences key "drive_root_url" = getUrl().
 *
 * Run: java stubs.drive.DriveServer FOLDER [PORT]   (port 0 or none = any free port; the URL is printed)
 * Tests: DriveServer server = DriveServer.start(folder, 0); ... server.getUrl() ...; server.stop();
 */
package stubs.drive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class DriveServer {

    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    public static final String ROOT_ID = "root";
    static final int THUMBNAIL_SIZE = 220;
    static final String FILES_PATH = "/drive/v3/files";
    static final String THUMBNAIL_PATH = "/thumbnail/";
    static final DateTimeFormatter RFC_3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Path root;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private DriveServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "DriveServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext(FILES_PATH, this::handleFiles);
        server.createContext(THUMBNAIL_PATH, this::handleThumbnail);
    }

    /** Serves {@code folder} on 127.0.0.1:{@code port} (0 = any free port). */
    public static DriveServer start(File folder, int port) throws IOException {
        if (!folder.isDirectory()) {
            throw new IOException("Not a folder: " + folder);
        }
        DriveServer driveServer = new DriveServer(folder.toPath(), port);
        driveServer.server.start();
        return driveServer;
    }

    /** The root URL to give the Drive client (Drive.Builder.setRootUrl), e.g. "http://127.0.0.1:8080/". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs.drive.DriveServer FOLDER [PORT]");
            System.exit(2);
        }
        DriveServer driveServer = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Drive stand-in serving " + driveServer.root + " at " + driveServer.getUrl());
    }

    // ---- the folder tree as Drive files ----

    static final class Entry {
        String id;
        String parentId;
        Path path;
        String name;
        boolean folder;
        String mimeType;
        long size;
        long createdMillis;
    }

    /**
     * An id is the URL-safe Base64 of the path relative to the served folder, so renaming or
     * moving a file changes its id, unlike Drive's stable opaque ids, while the same path gets the
     * same id across restarts.
     */
    String idOf(Path path) {
        if (path.equals(root)) {
            return ROOT_ID;
        }
        String relative = root.relativize(path).toString().replace(File.separatorChar, '/');
        return Base64.getUrlEncoder().withoutPadding().encodeToString(relative.getBytes(StandardCharsets.UTF_8));
    }

    /** The path with that id inside the served folder, or null. */
    Path pathOf(String id) {
        if (ROOT_ID.equals(id)) {
            return root;
        }
        try {
            String relative = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
            Path path = root.resolve(relative).normalize();
            return path.startsWith(root) && !path.equals(root) && Files.exists(path) ? path : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    Entry entryOf(Path path) throws IOException {
        Entry entry = new Entry();
        entry.path = path;
        entry.id = idOf(path);
        // A top-level entry lists the alias "root" as its parent, and the root itself has the id
        // "root", whereas Drive reports the root folder's own id in both places.
        entry.parentId = path.equals(root) ? null : idOf(path.getParent());
        entry.name = path.equals(root) ? "My Drive" : path.getFileName().toString();
        entry.folder = Files.isDirectory(path);
        if (entry.folder) {
            entry.mimeType = FOLDER_MIME_TYPE;
        } else {
            String guessed = URLConnection.guessContentTypeFromName(entry.name);
            entry.mimeType = guessed != null ? guessed : "application/octet-stream";
            entry.size = Files.size(path);
        }
        entry.createdMillis = Files.getLastModifiedTime(path).toMillis();
        return entry;
    }

    List<Entry> allEntries() throws IOException {
        List<Entry> entries = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : paths.sorted().collect(Collectors.toList())) {
                if (!path.equals(root)) {
                    entries.add(entryOf(path));
                }
            }
        }
        return entries;
    }

    /** The Drive file resource of an entry, with every field this server knows. */
    Map<String, Object> resource(Entry entry) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("kind", "drive#file");
        file.put("id", entry.id);
        file.put("name", entry.name);
        file.put("mimeType", entry.mimeType);
        if (entry.parentId != null) {
            file.put("parents", List.of(entry.parentId));
        }
        file.put("trashed", false);
        file.put("createdTime", RFC_3339.format(Instant.ofEpochMilli(entry.createdMillis)));
        if (!entry.folder) {
            file.put("size", Long.toString(entry.size));
        }
        if (entry.mimeType.startsWith("image/") || entry.mimeType.startsWith("video/")) {
            // The link stays valid for as long as the server runs, whereas Drive's thumbnailLink
            // is short-lived.
            file.put("thumbnailLink", getUrl() + THUMBNAIL_PATH.substring(1) + entry.id + "=s" + THUMBNAIL_SIZE);
        }
        if (entry.mimeType.startsWith("image/")) {
            Map<String, Object> location = gpsLocation(entry.path.toFile());
            if (location != null) {
                // imageMediaMetadata is added only when the image has EXIF GPS and holds only
                // location, whereas Drive also returns width, height, time and camera fields for
                // images.
                file.put("imageMediaMetadata", Map.of("location", location));
            }
        }
        return file;
    }

    /** latitude/longitude (and altitude when present) from the EXIF GPS of a JPEG or TIFF, or null. */
    static Map<String, Object> gpsLocation(File file) {
        try {
            ImageMetadata metadata = Imaging.getMetadata(file);
            TiffImageMetadata exif = metadata instanceof JpegImageMetadata ? ((JpegImageMetadata) metadata).getExif()
                    : metadata instanceof TiffImageMetadata ? (TiffImageMetadata) metadata : null;
            TiffImageMetadata.GPSInfo gps = exif == null ? null : exif.getGPS();
            if (gps == null) {
                return null;
            }
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("latitude", gps.getLatitudeAsDegreesNorth());
            location.put("longitude", gps.getLongitudeAsDegreesEast());
            TiffField altitude = exif.findField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE);
            if (altitude != null) {
                TiffField altitudeRef = exif.findField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF);
                boolean below = altitudeRef != null
                        && altitudeRef.getIntValue() == GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF_VALUE_BELOW_SEA_LEVEL;
                location.put("altitude", below ? -altitude.getDoubleValue() : altitude.getDoubleValue());
            }
            return location;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- HTTP ----

    void handleFiles(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = queryParams(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            if (path.equals(FILES_PATH) || path.equals(FILES_PATH + "/")) {
                sendJson(exchange, 200, list(params));
            } else if (path.startsWith(FILES_PATH + "/")) {
                String id = path.substring(FILES_PATH.length() + 1);
                Path file = pathOf(id);
                if (file == null) {
                    sendError(exchange, 404, "notFound", "File not found: " + id + ".");
                    return;
                }
                Object fields = params.containsKey("fields") ? FieldMask.parse(params.get("fields")) : FieldMask.parse("kind,id,name,mimeType");
                sendJson(exchange, 200, FieldMask.apply(resource(entryOf(file)), fields));
            } else {
                sendError(exchange, 404, "notFound", "Not found: " + path);
            }
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, "invalid", "Invalid Value: " + e.getMessage());
        } catch (Exception e) {
            sendError(exchange, 500, "internalError", String.valueOf(e));
        }
    }

    Object list(Map<String, String> params) throws IOException {
        Predicate<Entry> query = params.containsKey("q") ? new Query(params.get("q")).parse() : entry -> true;
        List<Entry> matches = new ArrayList<>();
        for (Entry entry : allEntries()) {
            if (query.test(entry)) {
                matches.add(entry);
            }
        }
        if (params.containsKey("orderBy")) {
            matches.sort(orderBy(params.get("orderBy")));
        }
        int pageSize = params.containsKey("pageSize") ? Integer.parseInt(params.get("pageSize")) : 100;
        pageSize = Math.max(1, Math.min(1000, pageSize));
        // The page token is a plain decimal offset into the matches rather than an opaque Drive
        // token; for example, pageSize 100 over 250 matches gives the tokens "100" and then "200",
        // and a file added or removed between pages shifts what later pages hold.
        int offset = params.containsKey("pageToken") ? Integer.parseInt(params.get("pageToken")) : 0;
        int end = Math.min(matches.size(), offset + pageSize);

        List<Object> files = new ArrayList<>();
        for (Entry entry : matches.subList(Math.min(offset, end), end)) {
            files.add(resource(entry));
        }
        Map<String, Object> fileList = new LinkedHashMap<>();
        fileList.put("kind", "drive#fileList");
        if (end < matches.size()) {
            fileList.put("nextPageToken", Integer.toString(end));
        }
        fileList.put("incompleteSearch", false);
        fileList.put("files", files);
        Object fields = FieldMask.parse(params.containsKey("fields") ? params.get("fields")
                : "kind,nextPageToken,incompleteSearch,files(kind,id,name,mimeType)");
        return FieldMask.apply(fileList, fields);
    }

    /**
     * Only createdTime and name are accepted as sort keys, each with an optional desc, so any
     * other key that Drive allows, such as modifiedTime or folder, ends in a 400 reply here.
     */
    static Comparator<Entry> orderBy(String orderBy) {
        Comparator<Entry> comparator = null;
        for (String key : orderBy.split(",")) {
            String[] words = key.trim().split("\\s+");
            Comparator<Entry> next;
            switch (words[0]) {
                case "createdTime":
                    next = Comparator.comparingLong(entry -> entry.createdMillis);
                    break;
                case "name":
                    next = Comparator.comparing(entry -> entry.name);
                    break;
                default:
                    throw new IllegalArgumentException("orderBy " + orderBy);
            }
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                next = next.reversed();
            }
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        return comparator;
    }

    void handleThumbnail(HttpExchange exchange) throws IOException {
        try {
            String rest = exchange.getRequestURI().getPath().substring(THUMBNAIL_PATH.length());
            int sizeAt = rest.lastIndexOf("=s");
            Path file = sizeAt < 0 ? null : pathOf(rest.substring(0, sizeAt));
            if (file == null || Files.isDirectory(file)) {
                sendError(exchange, 404, "notFound", "No thumbnail: " + rest);
                return;
            }
            int size = Integer.parseInt(rest.substring(sizeAt + 2));
            String mimeType = entryOf(file).mimeType;
            byte[] bytes = Files.readAllBytes(file);
            // ImageIO decodes no video, so a video's thumbnail link returns the video file's own
            // bytes and type, whereas Drive serves a still image.
            BufferedImage image = ImageIO.read(file.toFile());
            if (image != null && Math.max(image.getWidth(), image.getHeight()) > size) {
                boolean jpeg = mimeType.equals("image/jpeg");
                double scale = (double) size / Math.max(image.getWidth(), image.getHeight());
                int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
                int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
                BufferedImage scaled = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = scaled.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics.drawImage(image, 0, 0, width, height, null);
                graphics.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(scaled, jpeg ? "jpeg" : "png", out);
                bytes = out.toByteArray();
                mimeType = jpeg ? "image/jpeg" : "image/png";
            }
            send(exchange, 200, mimeType, bytes);
        } catch (NumberFormatException e) {
            sendError(exchange, 400, "invalid", "Invalid Value: " + e.getMessage());
        } catch (Exception e) {
            sendError(exchange, 500, "internalError", String.valueOf(e));
        }
    }

    static Map<String, String> queryParams(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void sendError(HttpExchange exchange, int code, String reason, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        error.put("errors", List.of(Map.of("domain", "global", "reason", reason, "message", message)));
        sendJson(exchange, code, Map.of("error", error));
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- fields: "a,b(c,d/e),f" ----

    static final class FieldMask {
        /** A mask is a map from field name to its sub-mask; a null sub-mask keeps the whole value. */
        static Map<String, Object> parse(String fields) {
            FieldMask parser = new FieldMask(fields);
            Map<String, Object> mask = parser.list();
            if (parser.at < fields.length()) {
                throw new IllegalArgumentException("fields " + fields);
            }
            return mask;
        }

        final String text;
        int at;

        FieldMask(String text) {
            this.text = text;
        }

        Map<String, Object> list() {
            Map<String, Object> mask = new LinkedHashMap<>();
            do {
                skipSpaces();
                item(mask);
                skipSpaces();
            } while (at < text.length() && text.charAt(at) == ',' && ++at > 0);
            return mask;
        }

        @SuppressWarnings("unchecked")
        void item(Map<String, Object> mask) {
            Map<String, Object> into = mask;
            String name = name();
            while (at < text.length() && text.charAt(at) == '/') {
                at++;
                Object sub = into.get(name);
                if (!into.containsKey(name) || sub != null) {
                    Map<String, Object> child = sub == null ? new LinkedHashMap<>() : (Map<String, Object>) sub;
                    into.put(name, child);
                    into = child;
                } else {
                    into = new LinkedHashMap<>();
                }
                name = name();
            }
            skipSpaces();
            if (at < text.length() && text.charAt(at) == '(') {
                at++;
                Map<String, Object> sub = list();
                if (at >= text.length() || text.charAt(at) != ')') {
                    throw new IllegalArgumentException("fields " + text);
                }
                at++;
                into.put(name, sub);
            } else {
                into.put(name, null);
            }
        }

        String name() {
            int start = at;
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '*' || text.charAt(at) == '_')) {
                at++;
            }
            if (start == at) {
                throw new IllegalArgumentException("fields " + text);
            }
            return text.substring(start, at);
        }

        void skipSpaces() {
            while (at < text.length() && text.charAt(at) == ' ') {
                at++;
            }
        }

        @SuppressWarnings("unchecked")
        static Object apply(Object value, Object mask) {
            if (mask == null) {
                return value;
            }
            Map<String, Object> fields = (Map<String, Object>) mask;
            if (value instanceof List) {
                List<Object> masked = new ArrayList<>();
                for (Object element : (List<Object>) value) {
                    masked.add(apply(element, mask));
                }
                return masked;
            }
            if (!(value instanceof Map) || fields.containsKey("*")) {
                return value;
            }
            Map<String, Object> masked = new LinkedHashMap<>();
            for (Map.Entry<String, Object> field : ((Map<String, Object>) value).entrySet()) {
                // A requested field that the resource lacks is simply left out, whereas Drive
                // answers an unknown field selection with 400.
                if (fields.containsKey(field.getKey())) {
                    masked.put(field.getKey(), apply(field.getValue(), fields.get(field.getKey())));
                }
            }
            return masked;
        }
    }

    // ---- q: Drive's query language, the part the app uses ----

    static final class Query {
        final String text;
        int at;

        Query(String text) {
            this.text = text;
        }

        Predicate<Entry> parse() {
            Predicate<Entry> predicate = or();
            skipSpaces();
            if (at < text.length()) {
                throw new IllegalArgumentException("q at " + at + ": " + text);
            }
            return predicate;
        }

        Predicate<Entry> or() {
            Predicate<Entry> predicate = and();
            while (keyword("or")) {
                predicate = predicate.or(and());
            }
            return predicate;
        }

        Predicate<Entry> and() {
            Predicate<Entry> predicate = unary();
            while (keyword("and")) {
                predicate = predicate.and(unary());
            }
            return predicate;
        }

        Predicate<Entry> unary() {
            if (keyword("not")) {
                return unary().negate();
            }
            skipSpaces();
            if (at < text.length() && text.charAt(at) == '(') {
                at++;
                Predicate<Entry> predicate = or();
                skipSpaces();
                if (at >= text.length() || text.charAt(at) != ')') {
                    throw new IllegalArgumentException("q: missing ) in " + text);
                }
                at++;
                return predicate;
            }
            return comparison();
        }

        Predicate<Entry> comparison() {
            skipSpaces();
            if (at < text.length() && text.charAt(at) == '\'') {
                String value = string();
                if (!keyword("in")) {
                    throw new IllegalArgumentException("q: expected 'in' at " + at + " in " + text);
                }
                String field = word();
                if (!field.equals("parents")) {
                    throw new IllegalArgumentException("q: " + field + " with in");
                }
                // parents is the only field accepted after in, whereas Drive also allows in with
                // owners, writers and readers.
                return entry -> value.equals(entry.parentId);
            }
            String field = word();
            String operator = operator();
            skipSpaces();
            String value = at < text.length() && text.charAt(at) == '\'' ? string() : word();
            switch (field) {
                // parents also accepts = and != here, whereas Drive allows only the in form for
                // parents.
                case "parents":
                    return compare(operator, entry -> entry.parentId, value);
                case "name":
                    return compare(operator, entry -> entry.name, value);
                case "mimeType":
                    return compare(operator, entry -> entry.mimeType, value);
                case "trashed":
                    return compare(operator, entry -> "false", value);
                case "createdTime": {
                    long millis = parseTime(value);
                    return compare(operator, entry -> Long.compare(entry.createdMillis, millis));
                }
                default:
                    throw new IllegalArgumentException("q: unknown field " + field);
            }
        }

        static Predicate<Entry> compare(String operator, java.util.function.Function<Entry, String> field, String value) {
            switch (operator) {
                case "=":
                    return entry -> value.equals(field.apply(entry));
                case "!=":
                    return entry -> !value.equals(field.apply(entry));
                default:
                    throw new IllegalArgumentException("q: operator " + operator + " on a text field");
            }
        }

        static Predicate<Entry> compare(String operator, java.util.function.ToIntFunction<Entry> comparison) {
            switch (operator) {
                case "=":
                    return entry -> comparison.applyAsInt(entry) == 0;
                case "!=":
                    return entry -> comparison.applyAsInt(entry) != 0;
                case "<":
                    return entry -> comparison.applyAsInt(entry) < 0;
                case "<=":
                    return entry -> comparison.applyAsInt(entry) <= 0;
                case ">":
                    return entry -> comparison.applyAsInt(entry) > 0;
                case ">=":
                    return entry -> comparison.applyAsInt(entry) >= 0;
                default:
                    throw new IllegalArgumentException("q: operator " + operator);
            }
        }

        /** RFC 3339 date-time; without a zone it is UTC, as in Drive. */
        static long parseTime(String value) {
            try {
                return OffsetDateTime.parse(value).toInstant().toEpochMilli();
            } catch (DateTimeParseException e) {
                try {
                    return LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli();
                } catch (DateTimeParseException e2) {
                    throw new IllegalArgumentException("q: time " + value);
                }
            }
        }

        boolean keyword(String keyword) {
            skipSpaces();
            int end = at + keyword.length();
            if (end <= text.length() && text.regionMatches(true, at, keyword, 0, keyword.length())
                    && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
                at = end;
                return true;
            }
            return false;
        }

        String word() {
            skipSpaces();
            int start = at;
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) {
                at++;
            }
            if (start == at) {
                throw new IllegalArgumentException("q: expected a word at " + at + " in " + text);
            }
            return text.substring(start, at);
        }

        /**
         * Only symbol operators are read, so Drive's contains, as in name contains 'x', fails here
         * with 400.
         */
        String operator() {
            skipSpaces();
            for (String operator : new String[]{"!=", "<=", ">=", "=", "<", ">"}) {
                if (text.startsWith(operator, at)) {
                    at += operator.length();
                    return operator;
                }
            }
            throw new IllegalArgumentException("q: expected an operator at " + at + " in " + text);
        }

        String string() {
            StringBuilder value = new StringBuilder();
            at++;
            while (at < text.length() && text.charAt(at) != '\'') {
                if (text.charAt(at) == '\\' && at + 1 < text.length()) {
                    at++;
                }
                value.append(text.charAt(at++));
            }
            if (at >= text.length()) {
                throw new IllegalArgumentException("q: unterminated string in " + text);
            }
            at++;
            return value.toString();
        }

        void skipSpaces() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }
}
