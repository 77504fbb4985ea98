package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's endpoints for the home part: push-token registration, the clinic's
 * broadcasts, and the children's vaccination schedules with the vaccines marked as given.
 * Registrations and given vaccines are kept as the app sends them; broadcasts and schedules are
 * the clinic's, from stubs/data/home_broadcasts.json and home_vaccinations.json.
 */
final class HomeApi {
    /** username → the last registration body the app posted with a token. */
    static final Map<String, JsonObject> REGISTRATIONS = new ConcurrentHashMap<>();
    /** "username|child|vaccine" of every vaccine the app marked as given. */
    static final Set<String> GIVEN = ConcurrentHashMap.newKeySet();

    private static final DateTimeFormatter DUE = DateTimeFormatter.ofPattern("d-M-yyyy");

    static void register() {
        StubServer.on("POST", "clinicapp.example", "/messaging/gcm_register", HomeApi::gcmRegister);
        StubServer.on("GET", "clinicapp.example", "/messaging/broadcasts", HomeApi::broadcasts);
        StubServer.on("POST", "health-service.example", "/messaging/vaccine/get_vaccination", HomeApi::vaccinations);
        StubServer.on("POST", "health-service.example", "/messaging/vaccine/edit_vaccination", HomeApi::editVaccination);
    }

    /** Keeps the device's push token per user; a registration without a token is refused. */
    private static void gcmRegister(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        String username = text(body, "username");
        if (text(body, "reg_id").isEmpty() || username.isEmpty()) {
            call.ok(failure("reg_id and username are required"));
            return;
        }
        REGISTRATIONS.put(username, body);
        call.ok(success(null));
    }

    /** The partner's broadcasts, newest first ("yyyy-MM-dd HH:mm" sorts as text). */
    private static void broadcasts(StubServer.Call call) throws Exception {
        JsonElement partner = StubServer.data("home_broadcasts.json").getAsJsonObject()
                .get(call.query.getOrDefault("partner", ""));
        if (partner == null) {
            call.ok(failure("Unknown partner"));
            return;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : partner.getAsJsonArray()) list.add(e.getAsJsonObject());
        list.sort((a, b) -> text(b, "creation_date").compareTo(text(a, "creation_date")));
        JsonArray data = new JsonArray();
        list.forEach(data::add);
        call.ok(success(data));
    }

    /**
     * The user's children's schedules: each vaccine of the clinic's schedule is due age_days after
     * the child's start date, and is done when the clinic recorded it or the app marked it given.
     */
    private static void vaccinations(StubServer.Call call) throws Exception {
        if (staleToken(call)) {
            call.send(550, "application/json", new byte[0]);
            return;
        }
        String username = text(call.json(), "username");
        JsonObject file = StubServer.data("home_vaccinations.json").getAsJsonObject();
        JsonElement children = file.getAsJsonObject("patients").get(username);
        JsonArray data = new JsonArray();
        if (children != null) {
            for (JsonElement c : children.getAsJsonArray()) {
                JsonObject child = c.getAsJsonObject();
                String childName = text(child, "child_name");
                LocalDate start = LocalDate.now().minusDays(child.get("start_days_ago").getAsLong());
                Set<String> given = ConcurrentHashMap.newKeySet();
                child.getAsJsonArray("given").forEach(g -> given.add(g.getAsString()));
                JsonArray vaccines = new JsonArray();
                for (JsonElement s : file.getAsJsonArray("schedule")) {
                    String vaccine = text(s.getAsJsonObject(), "vaccine");
                    JsonObject v = new JsonObject();
                    v.addProperty("vaccine", vaccine);
                    v.addProperty("vaccination_receiving_date",
                            start.plusDays(s.getAsJsonObject().get("age_days").getAsLong()).format(DUE));
                    boolean done = given.contains(vaccine) || GIVEN.contains(username + "|" + childName + "|" + vaccine);
                    v.addProperty("done", done ? "true" : "false");
                    vaccines.add(v);
                }
                JsonObject schedule = new JsonObject();
                schedule.addProperty("child_name", childName);
                schedule.addProperty("start_date", start.toString());
                schedule.addProperty("doctor_name", text(child, "doctor_name"));
                schedule.add("vaccination", vaccines);
                data.add(schedule);
            }
        }
        call.ok(success(data));
    }

    /** Marks one vaccine of one child as given, when the app says it is complete. */
    private static void editVaccination(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        String username = text(body, "username");
        String childName = text(body, "child_name");
        String vaccine = text(body, "vaccine");
        JsonObject file = StubServer.data("home_vaccinations.json").getAsJsonObject();
        JsonElement children = file.getAsJsonObject("patients").get(username);
        boolean known = false;
        if (children != null) {
            for (JsonElement c : children.getAsJsonArray()) {
                known |= text(c.getAsJsonObject(), "child_name").equals(childName);
            }
        }
        boolean inSchedule = false;
        for (JsonElement s : file.getAsJsonArray("schedule")) {
            inSchedule |= text(s.getAsJsonObject(), "vaccine").equals(vaccine);
        }
        if (!known || !inSchedule) {
            call.ok(failure("No such child or vaccine"));
            return;
        }
        if ("true".equals(text(body, "complete"))) {
            GIVEN.add(username + "|" + childName + "|" + vaccine);
        } else {
            GIVEN.remove(username + "|" + childName + "|" + vaccine);
        }
        call.ok(success(null));
    }

    /**
     * True when the user has signed in again since the request's token was issued: the server's
     * session expiry, which it answers with HTTP 550 (the app then asks the user to log in again).
     */
    static boolean staleToken(StubServer.Call call) {
        JsonObject user = call.user() == null ? null : UserApi.USERS.get(call.user());
        String current = user == null ? null : UserApi.str(user, "auth_token");
        return current != null && !current.equals(call.header("Authentication-Token"));
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject success(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "SUCCESS");
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject failure(String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "FAILURE");
        o.addProperty("error_reason", reason);
        return o;
    }
}
