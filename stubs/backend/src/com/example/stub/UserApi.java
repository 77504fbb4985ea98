package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's endpoints for the user module: login, profile, registration and profile
 * update, medical profile, the partner's ABOUT, PIN reset by OTP, and the linked family members.
 * Users, PINs, profiles, medical profiles and OTPs sent are kept in memory; the partner ABOUT and
 * the family links (accounts the clinic made for a patient's family) come from stubs/data/user.json.
 */
final class UserApi {
    /** Every user is on the unpaid pack: the answer to subscription / user_pack. */
    static final String SUBSCRIPTION = "FREE";

    /** phone number -> {pin, name, gender, dob ("yyyy-MM-dd"), auth_token} */
    static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();
    /** phone number -> saved medical profile, in the shape the app reads back */
    static final Map<String, JsonObject> MEDICAL = new ConcurrentHashMap<>();
    /** phone number -> the last OTP sent to it and not yet used (an SMS can't reach a phone here) */
    static final Map<String, String> OTPS = new ConcurrentHashMap<>();

    /** The medical profile's yes/no conditions, and the family history's. */
    private static final String[] CONDITIONS = {"asthma", "hepatitis", "cancer", "hypertension", "epilepsy",
            "tuberculosis", "kidney_disease", "diabetes", "heart_disease"};
    private static final String[] FAMILY_CONDITIONS = {"fhypertension", "fheart_disease", "ftuberculosis", "fdiabetes"};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static JsonObject data;

    private static synchronized JsonObject data() {
        if (data == null) {
            data = StubServer.data("user.json").getAsJsonObject();
            // the clinic's accounts for family members: they sign in with the PIN the clinic set
            for (Map.Entry<String, JsonElement> links : data.getAsJsonObject("linked_members").entrySet()) {
                for (JsonElement m : links.getValue().getAsJsonArray()) {
                    JsonObject member = m.getAsJsonObject();
                    JsonObject user = new JsonObject();
                    user.addProperty("pin", str(member, "pin"));
                    user.addProperty("name", str(member, "name"));
                    user.addProperty("gender", str(member, "gender"));
                    user.addProperty("dob", str(member, "dob"));
                    USERS.putIfAbsent(str(member, "username"), user);
                }
            }
        }
        return data;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject result(String result, String errorReason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (errorReason != null) o.addProperty("error_reason", errorReason);
        return o;
    }

    /** The account whose PIN matches, or null. */
    private static JsonObject signIn(String username, String pin) {
        data();
        JsonObject user = username == null ? null : USERS.get(username);
        return user != null && pin != null && pin.equals(str(user, "pin")) ? user : null;
    }

    static void register() {
        // login: {username, password (the PIN), login_type}
        StubServer.on("POST", "api.carehub.example", "/core/app/login/", call -> {
            JsonObject body = call.json();
            JsonObject user = signIn(str(body, "username"), str(body, "password"));
            if (user == null) {
                call.ok(result("FAILURE", "Unauthorized Access"));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            user.addProperty("auth_token", token);
            JsonObject d = new JsonObject();
            d.addProperty("auth_token", token);
            d.addProperty("for_user", str(body, "login_type"));
            JsonObject out = result("SUCCESS", null);
            out.add("data", d);
            call.ok(out);
        });

        // profile after login: ?username=
        StubServer.on("GET", "api.carehub.example", "/core/user/", call -> {
            data();
            JsonObject user = USERS.get(String.valueOf(call.query.get("username")));
            if (user == null) {
                call.ok(result("FAILURE", "User not found"));
                return;
            }
            JsonObject u = new JsonObject();
            u.addProperty("first_name", str(user, "name"));
            JsonObject fields = new JsonObject();
            fields.add("user", u);
            fields.addProperty("subscription", SUBSCRIPTION);
            fields.addProperty("date_of_birth", str(user, "dob"));
            fields.addProperty("gender", str(user, "gender"));
            JsonObject d = new JsonObject();
            d.add("fields", fields);
            JsonObject out = result("SUCCESS", null);
            out.add("data", d);
            call.ok(out);
        });

        // registration ("for": "register-user") and profile update ("for": "update-user")
        StubServer.on("POST", "api.carehub.example", "/core/user/", call -> {
            data();
            JsonObject body = call.json();
            String username = str(body, "username");
            String purpose = str(body, "for");
            if ("register-user".equals(purpose)) {
                String pin = str(body, "device_id");
                if (username == null || !username.matches("\\d{10}") || pin == null || !pin.matches("\\d{4}")) {
                    call.ok(result("FAILURE", "Enter a valid mobile number and a 4 digit pin"));
                    return;
                }
                JsonObject user = new JsonObject();
                user.addProperty("pin", pin);
                user.addProperty("name", str(body, "name"));
                user.addProperty("gender", str(body, "gender"));
                user.addProperty("dob", str(body, "dob"));
                if (USERS.putIfAbsent(username, user) != null) {
                    call.ok(result("FAILURE", "This mobile number is already registered"));
                    return;
                }
                call.ok(result("SUCCESS", null));
            } else if ("update-user".equals(purpose)) {
                JsonObject user = signIn(username, str(body, "device_id"));
                if (user == null) {
                    call.ok(result("FAILURE", "Unauthorized Access"));
                    return;
                }
                for (String key : new String[]{"name", "gender", "dob"}) {
                    if (str(body, key) != null) user.addProperty(key, str(body, key));
                }
                call.ok(result("SUCCESS", null));
            } else {
                call.ok(result("FAILURE", "Unknown request"));
            }
        });

        // medical profile: read back ?patient_number=
        StubServer.on("GET", "api.carehub.example", "/core/get/patient/medicalprofile", call -> {
            data();
            String patient = call.query.get("patient_number");
            if (patient == null || !USERS.containsKey(patient)) {
                call.ok(result("FAILURE", "Patient not found"));
                return;
            }
            JsonObject saved = MEDICAL.get(patient);
            JsonObject out = result("SUCCESS", null);
            out.add("data", saved != null ? saved : emptyMedicalProfile());
            call.ok(out);
        });

        // medical profile: save (family history flat, menopausal as a boolean)
        StubServer.on("POST", "api.healthservice.example", "/app/post/patient/medicalprofile", call -> {
            data();
            JsonObject body = call.json();
            String patient = str(body, "patient_number");
            JsonObject user = patient == null ? null : USERS.get(patient);
            if (user == null) {
                call.ok(result("FAILURE", "Patient not found"));
                return;
            }
            JsonObject p = emptyMedicalProfile();
            for (String key : CONDITIONS) {
                p.addProperty(key, body.has(key) && body.get(key).getAsBoolean());
            }
            JsonObject family = p.getAsJsonObject("family_history");
            for (String key : FAMILY_CONDITIONS) {
                family.addProperty(key, body.has(key) && body.get(key).getAsBoolean());
            }
            for (String key : new String[]{"dental_history", "allergies", "weight", "blood_group", "children"}) {
                if (str(body, key) != null) p.addProperty(key, str(body, key));
            }
            if (body.has("height")) p.addProperty("height", body.get("height").getAsDouble());
            // the app sends true unless post-menopausal is ticked; it applies to women only
            if ("female".equalsIgnoreCase(str(user, "gender")) && body.has("menopausal")) {
                p.addProperty("menopausal", body.get("menopausal").getAsBoolean() ? "pre" : "post");
            }
            MEDICAL.put(patient, p);
            call.ok(result("SUCCESS", null));
        });

        // the partner's ABOUT: ?fetch=ABOUT&partner=
        StubServer.on("GET", "api.carehub.example", "/client/partner/", call -> {
            JsonObject partner = "ABOUT".equals(call.query.get("fetch"))
                    ? data().getAsJsonObject("partners").getAsJsonObject(String.valueOf(call.query.get("partner"))) : null;
            if (partner == null) {
                call.ok(result("FAILURE", "Partner not found"));
                return;
            }
            JsonObject out = result("SUCCESS", null);
            out.add("data", partner);
            call.ok(out);
        });

        // PIN reset, step 1: an OTP for a registered number
        StubServer.on("POST", "healthapi.example", "/app/send_otp", call -> {
            data();
            String phone = str(call.json(), "phone_number");
            if (phone == null || !USERS.containsKey(phone)) {
                call.ok(result("This number is not registered", null));
                return;
            }
            String otp = String.format("%04d", RANDOM.nextInt(10000));
            OTPS.put(phone, otp);
            JsonObject out = result("OTP has been sent to the phone", null);
            out.addProperty("OTP", otp);
            call.ok(out);
        });

        // PIN reset, step 2: the new PIN, only after an OTP was sent to that number
        StubServer.on("POST", "healthapi.example", "/app/change_password", call -> {
            data();
            JsonObject body = call.json();
            String phone = str(body, "username");
            String pin = str(body, "device_id");
            JsonObject user = phone == null ? null : USERS.get(phone);
            if (user == null || pin == null || !pin.matches("\\d{4}") || OTPS.remove(phone) == null) {
                call.ok(result("FAILURE", "Request an OTP first"));
                return;
            }
            user.addProperty("pin", pin);
            call.ok(result("SUCCESS", null));
        });

        // profile by number + PIN, with the family members linked to that account
        StubServer.Handler profile = call -> {
            JsonObject body = call.json();
            String username = str(body, "username");
            JsonObject user = signIn(username, str(body, "device_id"));
            if (user == null) {
                call.ok(result("FAILURE", "Invalid username or pin"));
                return;
            }
            JsonObject out = result("SUCCESS", null);
            out.addProperty("name", str(user, "name"));
            out.addProperty("dob", str(user, "dob"));
            out.addProperty("gender", str(user, "gender"));
            out.addProperty("user_pack", SUBSCRIPTION);
            JsonArray linked = new JsonArray();
            JsonElement links = data().getAsJsonObject("linked_members").get(username);
            if (links != null) {
                for (JsonElement m : links.getAsJsonArray()) {
                    String memberName = str(m.getAsJsonObject(), "username");
                    JsonObject member = USERS.get(memberName);
                    JsonObject item = new JsonObject();
                    item.addProperty("id", str(m.getAsJsonObject(), "id"));
                    item.addProperty("username", memberName);
                    item.addProperty("name", str(member, "name"));
                    item.addProperty("gender", str(member, "gender"));
                    item.addProperty("dob", str(member, "dob"));
                    linked.add(item);
                }
            }
            out.add("linked_members", linked);
            call.ok(out);
        };
        StubServer.on("POST", "api.carehub.example", "/core/get_user_profile", profile);
        StubServer.on("POST", "health-api.example", "/app/get_user_profile", profile);
    }

    private static JsonObject emptyMedicalProfile() {
        JsonObject p = new JsonObject();
        for (String key : CONDITIONS) {
            p.addProperty(key, false);
        }
        JsonObject family = new JsonObject();
        for (String key : FAMILY_CONDITIONS) {
            family.addProperty(key, false);
        }
        p.add("family_history", family);
        p.add("dental_history", JsonNull.INSTANCE);
        p.add("allergies", JsonNull.INSTANCE);
        p.addProperty("weight", "");
        p.addProperty("height", 0);
        p.addProperty("blood_group", "");
        p.addProperty("menopausal", "");
        p.addProperty("children", "");
        return p;
    }
}
