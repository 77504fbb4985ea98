/*
 * Serves the treatment endpoints by keeping treatments, adherence entries, investigations and OTP
 * codes in static lists that live only as long as the JVM. clinic() reads treat_clinic.json once
 * and adds its prescribed treatments and investigations to those lists, so most handlers call it
 * before touching them. Handlers read the JSON or form body, lock the class around the shared
 * lists, and report most failures as a 200 answer whose result is FAILURE with an error_reason.
 * Treatments are matched by patient and name through find, which takes the first one not yet done.
 * New treatments are numbered by incrementing lastPk. sendOtp puts the issued code in its reply.
 */
package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's endpoints for the treatment module: a patient's treatments (created,
 * edited, deleted and marked done by the app, and those the clinic prescribed), the adherence
 * entries the app logs, the OTP for a treatment made for another person, the medicine catalogue,
 * the investigations prescribed for a treatment, the hospital's doctor and the case summary with
 * its PDF. What the clinic's side creates (medicines, prescribed treatments and investigations,
 * hospitals) comes from stubs/data/treat_clinic.json; the rest is kept in memory.
 */
final class TreatmentApi {

    /** One treatment of one patient. */
    private static final class Treatment {
        int pk;
        String patient, name, targetPhone, doctorName = "", doctorNumber = "", startDate, signs = "";
        boolean completed;
        JsonArray medicines;

        JsonObject fields() {
            JsonObject f = new JsonObject();
            f.addProperty("name", name);
            f.addProperty("completed_or_not", completed ? "yes" : "no");
            f.addProperty("doctor_name", doctorName);
            f.addProperty("doctor_number", doctorNumber);
            f.addProperty("dosage_details", startDate);
            f.addProperty("target_phone_number_if_different", targetPhone);
            f.addProperty("signs_symptoms", signs);
            f.add("medicine_details", medicines.deepCopy());
            return f;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("pk", String.valueOf(pk));
            o.addProperty("model", "treatment");
            o.add("fields", fields());
            return o;
        }
    }

    /** One adherence entry: a dose taken or missed. */
    private static final class Adherence {
        String user, treatmentName, medicineName, activityType, dosageAmount, dosageType;
        long due;
    }

    /** An investigation the clinic prescribed for a treatment. */
    private static final class Investigation {
        String patient, treatmentName, creationDate;
        JsonArray pathology, radiology;
    }

    private static final List<Treatment> TREATMENTS = new ArrayList<>();
    private static final List<Adherence> ADHERENCE = new ArrayList<>();
    private static final List<Investigation> INVESTIGATIONS = new ArrayList<>();
    /** phone -> {otp, issued millis}: a code is sent again unchanged while it is valid. */
    private static final Map<String, long[]> OTPS = new LinkedHashMap<>();
    private static final long OTP_VALIDITY_MS = 10 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static JsonObject clinic;
    private static int lastPk;

    static void register() {
        // treatments: create, edit, list (two hosts), current ones by name, delete, done
        StubServer.on("POST", "app.example", "/api/treatment", call -> save(call, false));
        StubServer.on("POST", "app.example", "/api/edit_treatment", call -> save(call, true));
        StubServer.on("GET", "treatment-api.example", "/app/treatment", TreatmentApi::list);
        StubServer.on("GET", "health-service.example", "/app/treatment", TreatmentApi::list);
        StubServer.on("POST", "treatment-api.example", "/api/get_treatments", TreatmentApi::currentTreatments);
        StubServer.on("DELETE", "health-service.example", "/app/delete_treatment", TreatmentApi::delete);
        StubServer.on("POST", "clinic-backend.example", "/app/mark_treatment_as_done", TreatmentApi::markDone);
        StubServer.on("POST", "treatment-api.example", "/api/edit_medication_duration", TreatmentApi::editDuration);
        // adherence
        StubServer.on("POST", "clinic-backend.example", "/app/create_adherence_entry", TreatmentApi::addAdherence);
        StubServer.on("POST", "treatment-api.example", "/app/get_all_activities", TreatmentApi::allActivities);
        StubServer.on("POST", "treatment-service.example", "/api/get_user_activities", TreatmentApi::userActivities);
        // OTP for a treatment made for another person
        StubServer.on("POST", "app.example", "/api/send_otp", TreatmentApi::sendOtp);
        // medicines
        StubServer.on("POST", "api.example", "/app/get_medicine_suggestions", TreatmentApi::suggestions);
        StubServer.on("POST", "treatment-service.example", "/api/get_medicine_details_given_name", TreatmentApi::medicineDetails);
        // investigations, hospital, case summary and its PDF
        StubServer.on("POST", "service.example", "/api/get_treatment_investigations", TreatmentApi::investigations);
        StubServer.on("POST", "api.example", "/white/hospital/get_hospital", TreatmentApi::hospital);
        StubServer.on("GET", "health-portal.example", "/app/CaseSummary/", TreatmentApi::caseSummary);
        StubServer.on("GET", "health-portal.example", "/media/case_summary/*", TreatmentApi::caseSummaryPdf);
    }

    // ---------------------------------------------------------------- data

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject result(String result, String errorReason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (errorReason != null) o.addProperty("error_reason", errorReason);
        return o;
    }

    private static String day(int offsetDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offsetDays);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The clinic's data, read once; its prescribed treatments join the app's. */
    private static synchronized JsonObject clinic() {
        if (clinic != null) return clinic;
        clinic = StubServer.data("treat_clinic.json").getAsJsonObject();
        for (JsonElement e : clinic.getAsJsonArray("prescribed_treatments")) {
            JsonObject o = e.getAsJsonObject();
            Treatment t = new Treatment();
            t.patient = str(o, "patient");
            t.targetPhone = t.patient;
            t.name = str(o, "name");
            t.doctorName = str(o, "doctor_name");
            t.doctorNumber = str(o, "doctor_number");
            t.startDate = day(o.get("start_offset_days").getAsInt());
            t.signs = str(o, "signs_symptoms");
            t.completed = o.has("completed") && o.get("completed").getAsBoolean();
            t.medicines = o.getAsJsonArray("medicine_details").deepCopy();
            for (JsonElement m : t.medicines) {
                m.getAsJsonObject().addProperty("start_date", t.startDate);
                m.getAsJsonObject().addProperty("name", t.name);
                m.getAsJsonObject().addProperty("doctor_name", t.doctorName);
                m.getAsJsonObject().addProperty("doctor_number", t.doctorNumber);
            }
            t.pk = ++lastPk;
            TREATMENTS.add(t);
        }
        for (JsonElement e : clinic.getAsJsonArray("prescribed_investigations")) {
            JsonObject o = e.getAsJsonObject();
            Investigation inv = new Investigation();
            inv.patient = str(o, "patient");
            inv.treatmentName = str(o, "treatment_name");
            inv.creationDate = day(o.get("creation_offset_days").getAsInt());
            inv.pathology = o.getAsJsonArray("pathology_test");
            inv.radiology = o.getAsJsonArray("radiology_test");
            INVESTIGATIONS.add(inv);
        }
        return clinic;
    }

    /** The patient's treatment with this name that is not done yet, else the latest one. */
    private static Treatment find(String patient, String name) {
        Treatment found = null;
        for (Treatment t : TREATMENTS) {
            if (t.patient.equals(patient) && t.name.equals(name) && (found == null || found.completed)) found = t;
        }
        return found;
    }

    /** "yyyy-M-d" as the date pickers give it, normalised to yyyy-MM-dd; null if it is no date. */
    private static String isoDate(String text) {
        if (text == null) return null;
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(text.trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- treatments

    /**
     * Create ({request_from, doctor_number, doctor_name, name, medication (JSON text of the
     * medicine array), start_date, target_phone_number, patient_id, signs}) or edit (same body).
     */
    private static void save(StubServer.Call call, boolean edit) throws Exception {
        clinic();
        JsonObject body = call.json();
        String patient = str(body, "patient_id") != null ? str(body, "patient_id") : call.user();
        String name = str(body, "name") == null ? "" : str(body, "name").trim();
        String startDate = isoDate(str(body, "start_date"));
        JsonArray medicines = null;
        try {
            medicines = JsonParser.parseString(String.valueOf(str(body, "medication"))).getAsJsonArray();
        } catch (RuntimeException ignored) {
        }
        String error = null;
        if (patient == null || patient.isEmpty()) error = "patient_id is required";
        else if (name.isEmpty()) error = "Treatment name is required";
        else if (medicines == null || medicines.size() == 0) error = "Add at least one medicine";
        else if (startDate == null) error = "start_date must be a date (yyyy-MM-dd)";
        if (error == null) {
            for (JsonElement m : medicines) {
                JsonObject med = m.getAsJsonObject();
                if (str(med, "medicine_name") == null || str(med, "medicine_name").trim().isEmpty()) {
                    error = "Every medicine needs a name";
                } else if (str(med, "dur") == null || !str(med, "dur").matches("\\d+")) {
                    error = "Duration of " + str(med, "medicine_name") + " must be a number of days";
                } else if (isoDate(str(med, "start_date")) == null) {
                    error = "Start date of " + str(med, "medicine_name") + " is not a date";
                } else {
                    med.addProperty("start_date", isoDate(str(med, "start_date")));
                }
            }
        }
        if (error != null) {
            call.ok(result("FAILURE", error));
            return;
        }
        Treatment t;
        synchronized (TreatmentApi.class) {
            t = find(patient, name);
            if (edit) {
                if (t == null || t.completed) {
                    call.ok(result("FAILURE", "No current treatment named " + name));
                    return;
                }
            } else {
                if (t != null && !t.completed) {
                    call.ok(result("FAILURE", "You already have a treatment named " + name));
                    return;
                }
                t = new Treatment();
                t.pk = ++lastPk;
                t.patient = patient;
                t.name = name;
                TREATMENTS.add(t);
            }
            t.targetPhone = str(body, "target_phone_number") != null ? str(body, "target_phone_number") : patient;
            t.doctorName = str(body, "doctor_name") == null ? "" : str(body, "doctor_name");
            t.doctorNumber = str(body, "doctor_number") == null ? "" : str(body, "doctor_number");
            t.signs = str(body, "signs") == null ? "" : str(body, "signs");
            t.startDate = startDate;
            t.medicines = medicines;
        }
        JsonObject out = result("SUCCESS", null);
        out.addProperty("treatment_id", String.valueOf(t.pk));
        call.ok(out);
    }

    /** GET ?req_type=patient&filter=all: every treatment of the caller, oldest first. */
    private static void list(StubServer.Call call) throws Exception {
        clinic();
        String user = call.user();
        if (user == null || user.isEmpty()) {
            call.ok(result("FAILURE", "x-username is required"));
            return;
        }
        JsonArray data = new JsonArray();
        synchronized (TreatmentApi.class) {
            for (Treatment t : TREATMENTS) {
                if (!t.patient.equals(user)) continue;
                String filter = call.query.getOrDefault("filter", "all");
                if (filter.equals("current") && t.completed || filter.equals("past") && !t.completed) continue;
                data.add(t.toJson());
            }
        }
        JsonObject out = result("SUCCESS", null);
        out.add("data", data);
        call.ok(out);
    }

    /** {username, device_id}: the current treatments as {treatment_name, medicine_details}. */
    private static void currentTreatments(StubServer.Call call) throws Exception {
        clinic();
        String user = str(call.json(), "username");
        JsonArray list = new JsonArray();
        synchronized (TreatmentApi.class) {
            for (Treatment t : TREATMENTS) {
                if (t.patient.equals(user) && !t.completed) {
                    JsonObject o = new JsonObject();
                    o.addProperty("treatment_name", t.name);
                    o.add("medicine_details", t.medicines.deepCopy());
                    list.add(o);
                }
            }
        }
        JsonObject out = result("SUCCESS", null);
        out.add("treatments", list);
        call.ok(out);
    }

    /** DELETE {username, device_id, tid (the treatment's name)}. */
    private static void delete(StubServer.Call call) throws Exception {
        clinic();
        JsonObject body = call.json();
        String user = str(body, "username");
        synchronized (TreatmentApi.class) {
            Treatment t = find(user, String.valueOf(str(body, "tid")));
            if (t == null) {
                call.ok(result("FAILURE", "No treatment named " + str(body, "tid")));
                return;
            }
            TREATMENTS.remove(t);
        }
        call.ok(result("SUCCESS", null));
    }

    /** {username, device_id, name}: the treatment is over. */
    private static void markDone(StubServer.Call call) throws Exception {
        clinic();
        JsonObject body = call.json();
        synchronized (TreatmentApi.class) {
            Treatment t = find(str(body, "username"), String.valueOf(str(body, "name")));
            if (t == null) {
                call.ok(result("FAILURE", "No treatment named " + str(body, "name")));
                return;
            }
            t.completed = true;
        }
        call.ok(result("SUCCESS", null));
    }

    /**
     * {username, device_id, new_duration (days), medicine_name ("A*B"), treatment_name}: a
     * forever medicine's schedule was extended on the device.
     */
    private static void editDuration(StubServer.Call call) throws Exception {
        clinic();
        JsonObject body = call.json();
        String duration = str(body, "new_duration");
        if (duration == null || !duration.matches("\\d+")) {
            call.ok(result("FAILURE", "new_duration must be a number of days"));
            return;
        }
        synchronized (TreatmentApi.class) {
            Treatment t = find(str(body, "username"), String.valueOf(str(body, "treatment_name")));
            if (t == null) {
                call.ok(result("FAILURE", "No treatment named " + str(body, "treatment_name")));
                return;
            }
            List<String> names = List.of(String.valueOf(str(body, "medicine_name")).split("\\*"));
            for (JsonElement m : t.medicines) {
                if (names.contains(str(m.getAsJsonObject(), "medicine_name"))) {
                    m.getAsJsonObject().addProperty("dur", duration);
                }
            }
        }
        call.ok(result("SUCCESS", null));
    }

    // ---------------------------------------------------------------- adherence

    private static final String POSTED_DUE = "MM/dd/yyyy HH:mm:ss";

    /**
     * {username, device_id, treatment_name, activity_type (TAKEN/MISSED), medicine_name,
     * dosage_amount, dosage_type, due_date_and_time ("MM/dd/yyyy HH:mm:ss"), taskId}. An entry for
     * the same dose replaces the earlier one.
     */
    private static void addAdherence(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        Adherence a = new Adherence();
        a.user = str(body, "username");
        a.treatmentName = str(body, "treatment_name");
        a.medicineName = str(body, "medicine_name");
        a.activityType = str(body, "activity_type");
        a.dosageAmount = str(body, "dosage_amount");
        a.dosageType = str(body, "dosage_type");
        String error = null;
        try {
            SimpleDateFormat f = new SimpleDateFormat(POSTED_DUE, Locale.US);
            f.setLenient(false);
            a.due = f.parse(String.valueOf(str(body, "due_date_and_time"))).getTime();
        } catch (ParseException e) {
            error = "due_date_and_time must be " + POSTED_DUE;
        }
        if (a.user == null || a.user.isEmpty()) error = "username is required";
        else if (a.treatmentName == null || a.medicineName == null) error = "treatment_name and medicine_name are required";
        else if (!"TAKEN".equals(a.activityType) && !"MISSED".equals(a.activityType)) error = "activity_type must be TAKEN or MISSED";
        if (error != null) {
            call.ok(result("FAILURE", error));
            return;
        }
        synchronized (TreatmentApi.class) {
            ADHERENCE.removeIf(o -> o.user.equals(a.user) && o.treatmentName.equals(a.treatmentName)
                    && o.medicineName.equals(a.medicineName) && o.due == a.due);
            ADHERENCE.add(a);
        }
        call.ok(result("SUCCESS", null));
    }

    /** {username}: the caller's entries per treatment name, due as "yyyy-MM-dd HH:mm:ss". */
    private static void allActivities(StubServer.Call call) throws Exception {
        String user = str(call.json(), "username");
        JsonObject data = new JsonObject();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        synchronized (TreatmentApi.class) {
            for (Adherence a : ADHERENCE) {
                if (!a.user.equals(user)) continue;
                if (!data.has(a.treatmentName)) data.add(a.treatmentName, new JsonArray());
                JsonObject o = new JsonObject();
                o.addProperty("due", f.format(new Date(a.due)));
                o.addProperty("medicine_name", a.medicineName);
                o.addProperty("activity_type", a.activityType);
                data.getAsJsonArray(a.treatmentName).add(o);
            }
        }
        JsonObject out = result("SUCCESS", null);
        out.add("data", data);
        call.ok(out);
    }

    /**
     * {username, target_phone, device_id, treatment_name}: the entries logged by target_phone
     * for that treatment, due as "MM-dd-yyyy HH:mm".
     */
    private static void userActivities(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        String target = str(body, "target_phone");
        String treatment = str(body, "treatment_name");
        if (target == null || target.isEmpty() || treatment == null) {
            call.ok(result("FAILURE", "target_phone and treatment_name are required"));
            return;
        }
        JsonArray activities = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.US);
        synchronized (TreatmentApi.class) {
            for (Adherence a : ADHERENCE) {
                if (!a.user.equals(target) || !a.treatmentName.equals(treatment)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("due_date_and_time", f.format(new Date(a.due)));
                o.addProperty("medicine_name", a.medicineName);
                o.addProperty("activity_type", a.activityType);
                o.addProperty("dosage_amount", a.dosageAmount);
                activities.add(o);
            }
        }
        JsonObject out = result("SUCCESS", null);
        out.add("activities", activities);
        call.ok(out);
    }

    // ---------------------------------------------------------------- OTP

    /** {phone_number}: sends (here: issues) a 4-digit code, the same one again while valid. */
    private static void sendOtp(StubServer.Call call) throws Exception {
        String phone = str(call.json(), "phone_number");
        if (phone == null || !phone.matches("\\d{10}")) {
            call.ok(result("FAILURE", "Enter a valid 10 digit phone number"));
            return;
        }
        long now = System.currentTimeMillis();
        long[] otp;
        synchronized (OTPS) {
            otp = OTPS.get(phone);
            if (otp == null || now - otp[1] > OTP_VALIDITY_MS) {
                otp = new long[]{1000 + RANDOM.nextInt(9000), now};
                OTPS.put(phone, otp);
            }
        }
        JsonObject out = result("OTP has been sent to the phone", null);
        out.addProperty("OTP", String.valueOf(otp[0]));
        call.ok(out);
    }

    // ---------------------------------------------------------------- medicines

    /** {username, device_id, query}: catalogue medicines whose name starts with the query. */
    private static void suggestions(StubServer.Call call) throws Exception {
        String query = String.valueOf(str(call.json(), "query")).trim().toLowerCase(Locale.US);
        JsonArray list = new JsonArray();
        for (JsonElement e : clinic().getAsJsonArray("medicines")) {
            JsonObject m = e.getAsJsonObject();
            if (!query.isEmpty() && str(m, "medicine_name").toLowerCase(Locale.US).startsWith(query)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"medicine_name", "formulation_type", "dosage_info", "id"}) {
                    o.addProperty(k, str(m, k));
                }
                list.add(o);
            }
        }
        JsonObject out = result("SUCCESS", null);
        out.add("list_medicines", list);
        call.ok(out);
    }

    /** {name}: the catalogue's notes on a medicine. */
    private static void medicineDetails(StubServer.Call call) throws Exception {
        String name = String.valueOf(str(call.json(), "name"));
        for (JsonElement e : clinic().getAsJsonArray("medicines")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "medicine_name").equalsIgnoreCase(name.trim())) {
                JsonObject out = result("SUCCESS", null);
                for (String k : new String[]{"generic_name", "precaution", "indication", "contra_indication", "side_effects"}) {
                    out.addProperty(k, str(m, k));
                }
                call.ok(out);
                return;
            }
        }
        call.ok(result("FAILURE", "Unknown medicine " + name));
    }

    // ---------------------------------------------------------------- investigations, hospital

    /** {username, device_id, treatment_name}: the tests prescribed for that treatment. */
    private static void investigations(StubServer.Call call) throws Exception {
        clinic();
        JsonObject body = call.json();
        String user = str(body, "username");
        String treatment = str(body, "treatment_name");
        JsonArray pathology = new JsonArray(), radiology = new JsonArray(), doctor = new JsonArray();
        synchronized (TreatmentApi.class) {
            for (Investigation inv : INVESTIGATIONS) {
                if (!inv.patient.equals(user)) continue;
                JsonObject d = new JsonObject();
                d.addProperty("treatment_name", inv.treatmentName);
                d.addProperty("creation_date", inv.creationDate);
                d.add("pathology_test", inv.pathology);
                d.add("radiology_test", inv.radiology);
                doctor.add(d);
                if (inv.treatmentName.equals(treatment)) {
                    pathology.addAll(inv.pathology);
                    radiology.addAll(inv.radiology);
                }
            }
        }
        JsonObject tests = new JsonObject();
        tests.add("pathology_test", pathology);
        tests.add("radiology_test", radiology);
        JsonArray user_investigations = new JsonArray();
        user_investigations.add(tests);
        JsonObject out = result("SUCCESS", null);
        out.add("user_investigations", user_investigations);
        out.add("doctor_investigations", doctor);
        call.ok(out);
    }

    /** {hospital}: the hospital's doctor. */
    private static void hospital(StubServer.Call call) throws Exception {
        String hospital = str(call.json(), "hospital");
        for (JsonElement e : clinic().getAsJsonArray("hospitals")) {
            JsonObject h = e.getAsJsonObject();
            if (str(h, "hospital").equals(hospital)) {
                JsonObject out = result("SUCCESS", null);
                out.add("data", h.deepCopy());
                call.ok(out);
                return;
            }
        }
        call.ok(result("FAILURE", "Unknown hospital " + hospital));
    }

    // ---------------------------------------------------------------- case summary

    private static Treatment byPk(String tid) {
        for (Treatment t : TREATMENTS) {
            if (String.valueOf(t.pk).equals(tid)) return t;
        }
        return null;
    }

    /**
     * GET ?tid=&for_date=yyyy-MM-dd: the treatment, the investigations prescribed for it
     * (pathology_test/radiology_test as JSON text, treatment = tid) and the case summary PDF.
     */
    private static void caseSummary(StubServer.Call call) throws Exception {
        clinic();
        String tid = call.query.get("tid");
        JsonObject out;
        synchronized (TreatmentApi.class) {
            Treatment t = byPk(tid);
            if (t == null || !t.patient.equals(call.user())) {
                call.ok(result("FAILURE", "No treatment " + tid));
                return;
            }
            JsonArray treatment = new JsonArray();
            treatment.add(t.toJson());
            JsonArray investigations = new JsonArray();
            for (Investigation inv : INVESTIGATIONS) {
                if (inv.patient.equals(t.patient) && inv.treatmentName.equals(t.name)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("creation_date", inv.creationDate);
                    o.addProperty("pathology_test", inv.pathology.toString());
                    o.addProperty("radiology_test", inv.radiology.toString());
                    o.addProperty("treatment", String.valueOf(t.pk));
                    investigations.add(o);
                }
            }
            JsonObject data = new JsonObject();
            data.add("treatment", treatment);
            data.add("investigations", investigations);
            out = result("SUCCESS", null);
            out.addProperty("case_summary_file", "https://health-portal.example/media/case_summary/" + t.pk + ".pdf");
            out.add("data", data);
        }
        call.ok(out);
    }

    /** The case summary as a one-page PDF listing the treatment's medicines. */
    private static void caseSummaryPdf(StubServer.Call call) throws Exception {
        String tid = call.segmentAfter("/media/case_summary/").replace(".pdf", "");
        Treatment t;
        synchronized (TreatmentApi.class) {
            t = byPk(tid);
        }
        if (t == null) {
            call.json(404, "{\"detail\":\"Not found\"}");
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add("Case summary: " + t.name + " (from " + t.startDate + ")");
        if (!t.doctorName.isEmpty()) lines.add("Doctor: " + t.doctorName);
        for (JsonElement m : t.medicines) {
            JsonObject med = m.getAsJsonObject();
            lines.add(str(med, "medicine_name") + ": " + str(med, "dose") + " " + str(med, "intake_type")
                    + ", " + str(med, "regimen") + ", " + str(med, "dur") + " days");
        }
        call.send(200, "application/pdf", pdf(lines));
    }

    /** A minimal PDF with one line of Helvetica text per entry. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : lines) {
            text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
