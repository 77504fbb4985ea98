package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's endpoints for health content and the student home. What the clinic
 * publishes (feed items per partner, with optional audience tags, and the YouTube videos it links)
 * is read from stubs/data/content.json; the tags the app gives a user are kept here and filter the
 * content asked for with filterby=user.
 */
final class ContentApi {
    /** Tags per user (phone number), as the app sent them to /app/tags. */
    private static final Map<String, Set<String>> USER_TAGS = new LinkedHashMap<>();

    static void register() {
        // The health feed (content-api.example) and the student feed (health-api.example) are the
        // same content service.
        StubServer.on("GET", "content-api.example", "/content/", ContentApi::content);
        StubServer.on("GET", "health-api.example", "/content/", ContentApi::content);
        StubServer.on("POST", "health-api.example", "/app/tags", ContentApi::tags);
        StubServer.on("GET", "www.googleapis.com", "/youtube/v3/videos", ContentApi::videos);
    }

    /**
     * GET /content/?partner=P[&tag=T[&filterby=user]]: the partner's items. Without a tag, the
     * items meant for everyone (no tags); with one, the items carrying it, and with filterby=user
     * only if the user (x-username) has that tag too.
     */
    static void content(StubServer.Call call) throws Exception {
        JsonObject data = StubServer.data("content.json").getAsJsonObject();
        String partner = call.query.get("partner");
        String user = call.user();
        if (user == null || user.isEmpty()) {
            call.ok(failure("x-username is required"));
            return;
        }
        if (partner == null || !contains(data.getAsJsonArray("partners"), partner)) {
            call.ok(failure("Unknown partner " + partner));
            return;
        }
        String tag = call.query.get("tag");
        boolean forUser = "user".equals(call.query.get("filterby"));
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("content")) {
            JsonObject item = e.getAsJsonObject();
            if (!partner.equals(item.get("partner").getAsString())) continue;
            JsonArray itemTags = item.getAsJsonArray("tags");
            if (tag == null ? itemTags.size() > 0 : !contains(itemTags, tag)) continue;
            if (tag != null && forUser && !userTags(user).contains(tag)) continue;
            JsonObject out = item.deepCopy();
            out.remove("partner");
            out.remove("tags");
            items.add(out);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "SUCCESS");
        answer.add("content", items);
        call.ok(answer);
    }

    /** POST /app/tags {for_number, doctor_number, tags[]}: adds the tags to the user. */
    static void tags(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        String user = body.has("for_number") ? body.get("for_number").getAsString() : "";
        if (user.isEmpty() || !body.has("tags")) {
            call.ok(failure("for_number and tags are required"));
            return;
        }
        Set<String> tags;
        synchronized (USER_TAGS) {
            tags = USER_TAGS.computeIfAbsent(user, k -> new LinkedHashSet<>());
            for (JsonElement t : body.getAsJsonArray("tags")) tags.add(t.getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "SUCCESS");
        answer.addProperty("message", "Tags updated");
        answer.add("tags", StubServer.GSON.toJsonTree(tags));
        call.ok(answer);
    }

    /**
     * GET /youtube/v3/videos?part=snippet&id=ID[,ID...]: a Data API video list with the snippet of
     * each known id (unknown ids are left out, as the real API does).
     */
    static void videos(StubServer.Call call) throws Exception {
        JsonObject known = StubServer.data("content.json").getAsJsonObject().getAsJsonObject("videos");
        JsonArray items = new JsonArray();
        String ids = call.query.getOrDefault("id", "");
        for (String id : ids.split(",")) {
            if (!known.has(id)) continue;
            JsonObject video = known.getAsJsonObject(id);
            JsonObject thumb = new JsonObject();
            thumb.addProperty("url", video.get("thumbnail").getAsString());
            thumb.addProperty("width", 320);
            thumb.addProperty("height", 180);
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("medium", thumb);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", video.get("title").getAsString());
            snippet.addProperty("channelTitle", video.get("channel").getAsString());
            snippet.add("thumbnails", thumbnails);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#video");
            item.addProperty("id", id);
            item.add("snippet", snippet);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#videoListResponse");
        answer.add("items", items);
        call.ok(answer);
    }

    private static Set<String> userTags(String user) {
        synchronized (USER_TAGS) {
            return new LinkedHashSet<>(USER_TAGS.getOrDefault(user, new LinkedHashSet<>()));
        }
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (value.equals(e.getAsString())) return true;
        }
        return false;
    }

    private static JsonObject failure(String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "FAILURE");
        o.addProperty("error_reason", reason);
        return o;
    }
}
