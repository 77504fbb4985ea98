package com.example.stub;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's endpoints for the body vitals module: measurements a user logs are kept
 * per user, and a delete removes the one logged at the given creation_time. The app posts new
 * readings to two hosts (the chart screen and the history list), both kept in the same log.
 */
final class VitalsApi {
    /** username → the measurements as the app sent them. */
    private static final Map<String, List<JsonObject>> MEASUREMENTS = new HashMap<>();

    static void register() {
        StubServer.on("POST", "vitals-api.example", "/app/add_measurements", VitalsApi::add);
        StubServer.on("POST", "healthlog.example", "/service/add_measurements", VitalsApi::add);
        StubServer.on("POST", "healthlog.example", "/service/delete_measurement_log", VitalsApi::delete);
    }

    private static String user(StubServer.Call call, JsonObject in) {
        String user = in.has("username") ? in.get("username").getAsString() : "";
        return user.isEmpty() && call.user() != null ? call.user() : user;
    }

    /** {username, parameter_name, parameter_value, creation_date, parameter_unit, creation_time} */
    private static void add(StubServer.Call call) throws Exception {
        JsonObject in = call.json();
        String user = user(call, in);
        for (String field : new String[]{"parameter_name", "parameter_value", "parameter_unit", "creation_time"}) {
            if (!in.has(field) || in.get(field).getAsString().trim().isEmpty()) {
                call.ok(failure(field + " is required"));
                return;
            }
        }
        if (user.isEmpty()) {
            call.ok(failure("username is required"));
            return;
        }
        synchronized (MEASUREMENTS) {
            MEASUREMENTS.computeIfAbsent(user, k -> new ArrayList<>()).add(in);
        }
        JsonObject out = new JsonObject();
        out.addProperty("result", "SUCCESS");
        call.ok(out);
    }

    /** {username, creation_time}: removes that user's measurement logged at creation_time. */
    private static void delete(StubServer.Call call) throws Exception {
        JsonObject in = call.json();
        String user = user(call, in);
        if (!in.has("creation_time")) {
            call.ok(failure("creation_time is required"));
            return;
        }
        long time = in.get("creation_time").getAsLong();
        boolean removed = false;
        synchronized (MEASUREMENTS) {
            List<JsonObject> mine = MEASUREMENTS.get(user);
            if (mine != null) {
                for (Iterator<JsonObject> it = mine.iterator(); it.hasNext(); ) {
                    if (it.next().get("creation_time").getAsLong() == time) {
                        it.remove();
                        removed = true;
                    }
                }
            }
        }
        if (!removed) {
            call.ok(failure("no measurement logged at that time"));
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("result", "SUCCESS");
        call.ok(out);
    }

    private static JsonObject failure(String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "FAILURE");
        o.addProperty("error_reason", reason);
        return o;
    }
}
