/*
 * Serves HTTP on the loopback address, answering from records read once from a pipe-separated text
 * file. Each line's first field is the record type, stored under the empty key; a repeated key
 * gets its field index appended. handle routes requests by path: statistics and point calls are
 * appended to records(), file/ gives zipped card data encrypted with StsFSCNativeClass or a silent
 * WAV, res/ gives a generated PNG, exam gives an HTML form, and other names go to api. Favourites
 * are kept in memory per uid and course, and any RuntimeException is answered as a 404 carrying
 * its text.
 */
package com.bravano.vvportal.stub;

import com.SafetyFile.StsFSCNativeClass;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's own server (the api and stat hosts of config/ServerUrls), which cannot be had here.
 * A small HTTP server on loopback, port from system property vvportal.stub.port (default 18080). It computes
 * each answer from the request and the sample course in stubs/data/course.txt (property vvportal.stub.data),
 * keeps the favourites posted to it in its own store (memory) and records statistics and points.
 * Protected card files are encrypted with com.SafetyFile.StsFSCNativeClass, as the app decrypts them.
 * Run: java -cp target/classes:target/test-classes com.bravano.vvportal.stub.StubServer
 */
public final class StubServer {

    private static final String API = "/index.php/manager/";
    private static final String STAT = "/index.php/LogCollect/sd/";
    private static HttpServer server;
    private static final List<Map<String, String>> DATA = new ArrayList<>();
    // uid|course_id -> 收藏记录
    private static final Map<String, List<Map<String, String>>> FAVOURITES = new HashMap<>();
    private static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<>());
    private static int nextPosition = 1;

    public static synchronized void ensureStarted() throws IOException {
        if (server != null) return;
        for (String line : DATA.isEmpty() ? Files.readAllLines(Paths.get(System.getProperty("vvportal.stub.data",
                "stubs/data/course.txt"))) : Collections.<String>emptyList()) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> rec = new LinkedHashMap<>();
            rec.put("", parts[0]);
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                String key = parts[i].substring(0, eq);
                rec.put(rec.containsKey(key) ? key + i : key, parts[i].substring(eq + 1));
            }
            DATA.add(rec);
        }
        int port = Integer.parseInt(System.getProperty("vvportal.stub.port", "18080"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    // 停止服务（测试“服务器不可达”用），ensureStarted 可再启动
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        ensureStarted();
        System.out.println("stub server on 127.0.0.1:" + server.getAddress().getPort());
    }

    // 已记录的统计与积分，"名称 参数"
    public static List<String> records() {
        return RECORDS;
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = HttpURLConnection.HTTP_OK;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith(STAT)) {
                RECORDS.add(path.substring(STAT.length()) + " " + p);
                body = ok("{}").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(API + "file/")) {
                String name = path.substring(API.length() + 5);
                body = name.matches("c\\d+_.*") ? file(name) : audio(name);
                type = "application/octet-stream";
            } else if (path.startsWith(API + "res/")) {
                body = image(path.substring(path.lastIndexOf('/') + 1));
                type = "image/png";
            } else if (path.equals(API + "exam")) {
                body = exam(p.get("exam_id"));
                type = "text/html; charset=utf-8";
            } else {
                body = api(path.substring(API.length()), p).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = HttpURLConnection.HTTP_NOT_FOUND;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String api(String name, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "0");
        switch (name) {
            case "member":
                // 没有 uid（首次启动）时答数据中的成员
                Map<String, String> member = uid.equals("0") ? first("member", "", "member") : first("member", "id", uid);
                return ok("{\"member\":" + json(member) + ",\"action\":\"" + p.get("action") + "\"}");
            case "token":
                if (empty(p.get("sign")) || empty(p.get("nonce"))) return fail();
                return ok("{\"token\":\"" + md5(p.get("nonce") + p.get("sign")) + "\",\"time\":" + System.currentTimeMillis() / 1000 + "}");
            case "appinfo":
                if (empty(p.get("uuid"))) return fail();
                return ok("{\"time\":" + System.currentTimeMillis() / 1000 + ",\"infos\":[{\"name\":\"uuid\",\"value\":\"" + p.get("uuid")
                        + "\"}]}");
            case "bookinfo": {
                Map<String, String> book = first("book", "bookId", p.get("book_id"));
                if (book == null) return fail();
                List<Map<String, String>> units = all("unit", "bookId", book.get("bookId"));
                List<Map<String, String>> groups = new ArrayList<>(), lessons = new ArrayList<>();
                for (Map<String, String> u : units) groups.addAll(all("group", "unitId", u.get("unitId")));
                for (Map<String, String> g : groups) lessons.addAll(all("lesson", "groupId", g.get("groupId")));
                return ok("{\"book\":" + json(book) + ",\"units\":" + json(units) + ",\"groups\":" + json(groups)
                        + ",\"lessons\":" + json(lessons) + "}");
            }
            case "share": {
                Map<String, String> book = first("book", "contentId", p.get("content_id"));
                if (book == null) return fail();
                return ok("{\"name\":\"share_" + book.get("contentId") + "_" + uid + "\",\"path\":\"share/" + book.get("path")
                        + "?content=" + book.get("contentId") + "&from=" + uid + "\"}");
            }
            case "course_card": {
                Map<String, String> card = first("card", "media_id", p.get("media_id"));
                if (card == null) return fail();
                String c = "c" + card.get("id") + "_";
                return ok("{\"id\":" + card.get("id") + ",\"library_id\":" + card.get("library_id")
                        + ",\"identifier\":\"" + card.get("identifier") + "\",\"company_identifier\":\"" + companyOf(card)
                        + "\",\"version\":\"" + card.get("version") + "\",\"base_path\":\"file/\",\"key_prefix\":\"" + c
                        + "\",\"detail_path\":\"" + c + "items.dat\",\"front_name\":\"front.html\",\"back_name\":\"back.html\"}");
            }
            case "course_items":
            case "collections":
            case "exam_info":
                return favourites(name, uid, p);
            case "point":
                RECORDS.add("point " + p);
                return ok("{}");
            default:
                throw new IllegalArgumentException("unknown " + name);
        }
    }

    // 收藏：course_items 保存，exam_info 删除，collections 列出
    private static synchronized String favourites(String name, String uid, Map<String, String> p) {
        List<Map<String, String>> list = FAVOURITES.computeIfAbsent(uid + "|" + p.get("course_id"), k -> new ArrayList<>());
        if (name.equals("course_items")) {
            Map<String, String> item = first("item", "item_id", p.get("item_id"));
            if (item == null || !item.get("card_id").equals(p.get("card_id"))) return fail();
            list.removeIf(f -> f.get("item_id").equals(p.get("item_id")));
            Map<String, String> fav = new LinkedHashMap<>();
            fav.put("card_id", p.get("card_id"));
            fav.put("library_id", p.get("library_id"));
            fav.put("item_id", p.get("item_id"));
            fav.put("position", String.valueOf(nextPosition++));
            list.add(fav);
        } else if (name.equals("exam_info") && !list.removeIf(f -> f.get("item_id").equals(p.get("item_id")))) {
            return fail();
        }
        return ok("{\"items\":" + json(list) + "}");
    }

    private static byte[] file(String name) {
        int cut = name.indexOf('_');
        Map<String, String> card = first("card", "id", name.substring(1, cut));
        String rest = name.substring(cut + 1);
        if (rest.endsWith(".html")) {
            return first("template", "name", rest.substring(0, rest.length() - 5)).get("html").getBytes(StandardCharsets.UTF_8);
        }
        StringBuilder sb = new StringBuilder();
        if (rest.equals("items.dat")) {
            sb.append('[');
            for (Map<String, String> it : all("item", "card_id", card.get("id"))) {
                int fl = it.get("front").getBytes(StandardCharsets.UTF_8).length;
                int rl = it.get("reverse").getBytes(StandardCharsets.UTF_8).length;
                if (sb.length() > 1) sb.append(',');
                sb.append("{\"item_id\":").append(it.get("item_id")).append(",\"item_name\":\"").append(it.get("item_name"))
                        .append("\",\"item_identify\":\"").append(it.get("item_name")).append("\",\"sign_idf\":\"\"")
                        .append(",\"position\":{\"front\":{\"start\":0,\"length\":").append(fl)
                        .append("},\"reverse\":{\"start\":").append(fl).append(",\"length\":").append(rl).append("}}")
                        .append(",\"zip_url\":\"").append(it.get("item_id")).append(".dat\"")
                        .append(side(it, "front", fl)).append(side(it, "reverse", rl)).append('}');
            }
            sb.append(']');
        } else {
            Map<String, String> it = first("item", "item_id", rest.substring(0, rest.indexOf('.')));
            sb.append(it.get("front")).append(it.get("reverse"));
        }
        String key = "examplevendor" + md5(card.get("identifier") + companyOf(card) + card.get("version"));
        byte[] zip = zip(rest, sb.toString().getBytes(StandardCharsets.UTF_8));
        return StsFSCNativeClass.getDeCryptData(zip, zip.length, key + key);
    }

    private static String side(Map<String, String> it, String side, int length) {
        String audio = it.get(side + "_listen_file");
        return ",\"" + side + "\":" + (length > 0 ? 1 : 0) + ",\"" + side + "_listen_status\":" + (empty(audio) ? 0 : 1)
                + ",\"" + side + "_record_time\":" + it.get(side + "_record_time") + ",\"" + side + "_listen_file\":\"" + audio + "\"";
    }

    // 原音：半秒静音的 WAV（8 kHz、8 位、单声道），只给数据中有的文件名
    private static byte[] audio(String name) {
        boolean known = false;
        for (Map<String, String> rec : DATA) {
            known |= rec.get("").equals("item") && (name.equals(rec.get("front_listen_file")) || name.equals(rec.get("reverse_listen_file")));
        }
        if (!known) throw new IllegalArgumentException("no audio " + name);
        ByteBuffer b = ByteBuffer.allocate(44 + 4000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 4000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(4000);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    // 封面与图标：16x16 的单色 PNG，颜色由文件名定，只给数据中有的文件名
    private static byte[] image(String name) {
        if (first("book", "coverFile", name) == null && first("group", "image", name) == null
                && first("lesson", "icon", name) == null) throw new IllegalArgumentException("no image " + name);
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb}, 0, 3);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        png.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        png.write(data, 0, data.length);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    private static byte[] exam(String examId) {
        Map<String, String> exam = first("exam", "id", examId);
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>")
                .append(exam.get("title")).append("</h1><ol>");
        for (Map.Entry<String, String> e : exam.entrySet()) {
            if (!e.getKey().startsWith("question")) continue;
            String[] q = e.getValue().split("/");
            sb.append("<li>").append(q[0]);
            for (int i = 1; i < q.length; i++) sb.append("<br><label><input type=\"radio\" name=\"").append(e.getKey())
                    .append("\">").append(q[i]).append("</label>");
            sb.append("</li>");
        }
        return sb.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String companyOf(Map<String, String> card) {
        Map<String, String> lesson = first("lesson", "mediaId", card.get("media_id"));
        Map<String, String> group = first("group", "groupId", lesson.get("groupId"));
        Map<String, String> unit = first("unit", "unitId", group.get("unitId"));
        return first("book", "bookId", unit.get("bookId")).get("companyIdentifier");
    }

    private static Map<String, String> first(String type, String key, String value) {
        List<Map<String, String>> list = all(type, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Map<String, String>> all(String type, String key, String value) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> rec : DATA) {
            if (rec.get("").equals(type) && rec.get(key) != null && rec.get(key).equals(value)) list.add(rec);
        }
        return list;
    }

    private static String ok(String data) {
        return "{\"code\":1,\"data\":" + data + "}";
    }

    private static String fail() {
        return "{\"code\":0,\"msg\":\"not found\"}";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String json(List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> rec : list) sb.append(sb.length() > 1 ? "," : "").append(json(rec));
        return sb.append(']').toString();
    }

    private static String json(Map<String, String> rec) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : rec.entrySet()) {
            if (e.getKey().isEmpty()) continue;
            String v = e.getValue();
            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":")
                    .append(v.matches("-?\\d{1,9}") ? v : "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return sb.append('}').toString();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) os.write(buf, 0, n);
        }
        for (String form : new String[]{query, os.toString("UTF-8")}) {
            if (empty(form)) continue;
            for (String kv : form.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static byte[] zip(String name, byte[] content) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(bos)) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write(content);
                zos.closeEntry();
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
