/*
 * Keeps a patient's investigations in memory and serves them. Each handler first calls load(),
 * which fills the map once from the data file. add() numbers entries from 1 in the order they
 * arrive, under the class lock that also guards every read. list() filters by user and sorts
 * newest first by creation_time read as a number. upload() splits the form with multipart(),
 * checks the fields and stores the file. The "report" URL built by toJson() carries the id that
 * file() reads back.
 */
package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in's endpoints for the report module: a patient's investigations (reports and
 * prescriptions) listed, uploaded as multipart forms, and their files served back. What the clinic
 * has put on a patient's file comes from stubs/data/report_investigations.json; uploads are kept in
 * memory beside them.
 */
final class ReportApi {
    /** One investigation and its file. */
    private static final class Investigation {
        int id;
        String user, title, uploadType, creationTime, creationDate, fileName, contentType;
        byte[] content;

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", title);
            o.addProperty("upload_type", uploadType);
            o.addProperty("creation_time", creationTime);
            o.addProperty("creation_date", creationDate);
            o.addProperty("report", "https://uploads.example/media/" + id + "/"
                    + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
            return o;
        }
    }

    private static final Map<Integer, Investigation> INVESTIGATIONS = new LinkedHashMap<>();
    private static boolean loaded;

    static void register() {
        StubServer.on("GET", "api.example", "/telrerio/investigations/", ReportApi::list);
        // PrescriptionUploadModel and ReportUploadActivity post the same form to different hosts.
        StubServer.on("POST", "clinic-backend.example", "/app/investigations/", ReportApi::upload);
        StubServer.on("POST", "uploads.example", "/api/investigations/", ReportApi::upload);
        StubServer.on("GET", "uploads.example", "/media/*", ReportApi::file);
    }

    /** The clinic's investigations, read once from the data file. */
    private static synchronized void load() {
        if (loaded) return;
        loaded = true;
        for (JsonElement e : StubServer.data("report_investigations.json").getAsJsonObject()
                .getAsJsonArray("investigations")) {
            JsonObject o = e.getAsJsonObject();
            Investigation inv = new Investigation();
            inv.user = o.get("user").getAsString();
            inv.title = o.get("title").getAsString();
            inv.uploadType = o.get("upload_type").getAsString();
            inv.creationTime = o.get("creation_time").getAsString();
            inv.creationDate = o.get("creation_date").getAsString();
            inv.fileName = o.get("file_name").getAsString();
            inv.contentType = o.get("content_type").getAsString();
            inv.content = o.has("content_base64") ? Base64.getDecoder().decode(o.get("content_base64").getAsString())
                    : o.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
            add(inv);
        }
    }

    private static synchronized void add(Investigation inv) {
        inv.id = INVESTIGATIONS.size() + 1;
        INVESTIGATIONS.put(inv.id, inv);
    }

    /** GET ?for=doctor&user=PHONE: the user's investigations, newest first. */
    private static void list(StubServer.Call call) throws Exception {
        load();
        String user = call.query.getOrDefault("user", call.user());
        if (user == null || user.isEmpty()) {
            call.ok(failure("user is required"));
            return;
        }
        List<Investigation> mine = new ArrayList<>();
        synchronized (ReportApi.class) {
            for (Investigation inv : INVESTIGATIONS.values()) {
                if (inv.user.equals(user)) mine.add(inv);
            }
        }
        mine.sort(Comparator.comparingLong((Investigation inv) -> Long.parseLong(inv.creationTime)).reversed());
        JsonArray data = new JsonArray();
        for (Investigation inv : mine) data.add(inv.toJson());
        JsonObject out = new JsonObject();
        out.addProperty("result", "SUCCESS");
        out.add("data", data);
        call.ok(out);
    }

    /**
     * POST multipart/form-data: type (Report/Prescription), user, uploaded_file, title,
     * creation_time, creation_date. The file is kept and served at the returned "report" URL.
     */
    private static void upload(StubServer.Call call) throws Exception {
        load();
        Map<String, Part> form = multipart(call);
        Part file = form.get("uploaded_file");
        String type = text(form, "type"), user = text(form, "user"), title = text(form, "title");
        String error = null;
        if (file == null || file.filename == null || file.filename.isEmpty() || file.content.length == 0) {
            error = "uploaded_file is required";
        } else if (!"Report".equals(type) && !"Prescription".equals(type)) {
            error = "type must be Report or Prescription";
        } else if (user.isEmpty()) {
            error = "user is required";
        } else if (title.trim().isEmpty()) {
            error = "title is required";
        }
        if (error != null) {
            call.json(400, failure(error));
            return;
        }
        Investigation inv = new Investigation();
        inv.user = user;
        inv.title = title;
        inv.uploadType = type;
        String time = text(form, "creation_time");
        inv.creationTime = time.isEmpty() ? String.valueOf(System.currentTimeMillis()) : time;
        inv.creationDate = text(form, "creation_date");
        inv.fileName = file.filename;
        inv.contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
        inv.content = file.content;
        add(inv);
        JsonObject out = new JsonObject();
        out.addProperty("result", "SUCCESS");
        out.add("data", inv.toJson());
        call.ok(out);
    }

    /** GET /media/ID/NAME: the stored file. */
    private static void file(StubServer.Call call) throws Exception {
        load();
        Investigation inv;
        try {
            synchronized (ReportApi.class) {
                inv = INVESTIGATIONS.get(Integer.parseInt(call.segmentAfter("/media/")));
            }
        } catch (NumberFormatException e) {
            inv = null;
        }
        if (inv == null) {
            call.json(404, failure("no such file"));
            return;
        }
        call.send(200, inv.contentType, inv.content);
    }

    private static JsonObject failure(String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "FAILURE");
        o.addProperty("error_reason", reason);
        return o;
    }

    /** One form field: its value, or a file with its name and type (ChatApi's uploads too). */
    static final class Part {
        String filename, contentType;
        byte[] content;
    }

    private static String text(Map<String, Part> form, String name) {
        Part p = form.get(name);
        return p == null ? "" : new String(p.content, StandardCharsets.UTF_8);
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body into its fields. */
    static Map<String, Part> multipart(StubServer.Call call) {
        Map<String, Part> parts = new LinkedHashMap<>();
        // ISO-8859-1 maps every byte to one char, so file bytes come back unchanged.
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        String type = call.header("Content-Type");
        Matcher b = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String boundary = b != null && b.find() ? b.group(1)
                : body.startsWith("--") ? body.substring(2, body.indexOf("\r\n")) : null;
        if (boundary == null) return parts;
        for (String section : body.split(Pattern.quote("--" + boundary))) {
            int split = section.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = section.substring(0, split);
            String content = section.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) continue;
            Part part = new Part();
            Matcher filename = FILENAME.matcher(headers);
            if (filename.find()) part.filename = filename.group(1);
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) part.contentType = line.substring(13).trim();
            }
            part.content = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), part);
        }
        return parts;
    }
}
