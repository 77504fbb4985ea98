package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the appointment and doctor endpoints (booking.example, health-portal.example,
 * healthportal.example, health-service.example, health-api.example), and the patient-doctor links
 * the chat module lists too.
 *
 * The clinic's side (doctors, their clinics and hours, partners' department trees, patients'
 * clinic ids, past visits) comes from stubs/data/appt.json. What the app sends is kept here:
 * bookings (a cancelled one leaves the list and frees its slot), queue tokens (numbered per doctor
 * and day, given only on the appointment's date), visit feedback and patient-doctor links.
 * "Today" and "now" are the JVM's local date and time, the same clock the app reads.
 */
final class AppointmentApi {

    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static JsonObject data;
    /** Bookings by pk, in booking order. */
    private static final Map<String, JsonObject> BOOKINGS = new LinkedHashMap<>();
    private static int nextBooking = 1;
    /** Login id to clinic-side patient id, for patients the data file does not know. */
    private static final Map<String, String> PATIENT_IDS = new LinkedHashMap<>();
    /** Feedback by visit pk, oldest first. */
    private static final Map<Long, List<JsonObject>> FEEDBACK = new LinkedHashMap<>();
    /** Linked doctors' phones by patient login id, in linking order. */
    private static final Map<String, List<String>> LINKS = new LinkedHashMap<>();

    static void register() {
        StubServer.on("GET", "booking.example", "/appointment/timing", AppointmentApi::timing);
        StubServer.on("GET", "booking.example", "/appointment/booking", AppointmentApi::listBookings);
        StubServer.on("POST", "booking.example", "/appointment/booking", AppointmentApi::book);
        StubServer.on("DELETE", "booking.example", "/appointment/booking", AppointmentApi::cancel);
        StubServer.on("POST", "booking.example", "/appointment/queue", AppointmentApi::queue);
        StubServer.on("GET", "healthportal.example", "/appointment/clinic/get", AppointmentApi::clinics);
        StubServer.on("GET", "health-portal.example", "/id_mapper/patient_id", AppointmentApi::patientId);
        StubServer.on("GET", "health-portal.example", "/doctor/visits", AppointmentApi::visits);
        StubServer.on("POST", "health-portal.example", "/visit_feedback/logger", AppointmentApi::feedback);
        StubServer.on("GET", "healthportal.example", "/client/partner/", AppointmentApi::partnerTree);
        StubServer.on("GET", "health-service.example", "/client/partner/", AppointmentApi::partnerTree);
        StubServer.on("POST", "health-service.example", "/telrerio/interlinking/", AppointmentApi::link);
        StubServer.on("GET", "health-api.example", "/patient_linkages", AppointmentApi::linkages);
        // the chat module's recent chats ask the same linkages under another address
        StubServer.on("GET", "health-portal.example", "/api/patient_linkages", AppointmentApi::linkages);
    }

    private static synchronized JsonObject data() {
        if (data == null) {
            data = StubServer.data("appt.json").getAsJsonObject();
            for (JsonElement f : data.getAsJsonArray("feedback")) {
                JsonObject o = f.getAsJsonObject();
                FEEDBACK.computeIfAbsent(o.get("visit_id").getAsLong(), k -> new ArrayList<>()).add(o);
            }
        }
        return data;
    }

    private static JsonObject result(String result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return o;
    }

    private static JsonObject failure(String reason) {
        JsonObject o = result("FAILURE");
        o.addProperty("error_reason", reason);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject doctor(String phone) {
        for (JsonElement d : data().getAsJsonArray("doctors")) {
            if (d.getAsJsonObject().get("phone").getAsString().equals(phone)) return d.getAsJsonObject();
        }
        return null;
    }

    private static boolean taken(String doctor, String date, String slot) {
        for (JsonObject b : BOOKINGS.values()) {
            if (doctor.equals(str(b, "for_doctor")) && date.equals(str(b, "start_date")) && slot.equals(str(b, "booking_time"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The free slots ("HH:mm-HH:mm") of a doctor on one date: every clinic of the doctor (or only
     * clinicId) open that weekday, cut into its slot length, less past and booked slots.
     */
    private static List<String> freeSlots(JsonObject doctor, String clinicId, LocalDate date) {
        List<String> slots = new ArrayList<>();
        String weekday = date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement c : doctor.getAsJsonArray("clinics")) {
            JsonObject clinic = c.getAsJsonObject();
            if (clinicId != null && !clinicId.isEmpty() && !clinicId.equals(clinic.get("id").getAsString())) continue;
            boolean open = false;
            for (JsonElement d : clinic.getAsJsonArray("days")) open |= d.getAsString().equals(weekday);
            if (!open) continue;
            int minutes = clinic.get("slot_minutes").getAsInt();
            for (JsonElement t : clinic.getAsJsonArray("timings")) {
                String[] span = t.getAsString().split("-");
                LocalTime start = LocalTime.parse(span[0], HM);
                LocalTime end = LocalTime.parse(span[1], HM);
                for (LocalTime s = start; !s.plusMinutes(minutes).isAfter(end); s = s.plusMinutes(minutes)) {
                    String slot = s.format(HM) + "-" + s.plusMinutes(minutes).format(HM);
                    if (date.atTime(s).isAfter(now) && !taken(doctor.get("phone").getAsString(), date.toString(), slot)
                            && !slots.contains(slot)) {
                        slots.add(slot);
                    }
                }
            }
        }
        slots.sort(null);
        return slots;
    }

    /** GET /appointment/timing?for_doctor&year&month[&clinic_id]: the month's free slots by date. */
    private static synchronized void timing(StubServer.Call call) throws Exception {
        JsonObject doctor = doctor(call.query.get("for_doctor"));
        if (doctor == null) {
            call.ok(failure("This doctor takes no appointments here."));
            return;
        }
        int year = Integer.parseInt(call.query.get("year"));
        int month = Integer.parseInt(call.query.get("month"));
        JsonObject available = new JsonObject();
        LocalDate today = LocalDate.now();
        for (LocalDate d = LocalDate.of(year, month, 1); d.getMonthValue() == month; d = d.plusDays(1)) {
            if (d.isBefore(today)) continue;
            List<String> slots = freeSlots(doctor, call.query.get("clinic_id"), d);
            if (slots.isEmpty()) continue;
            JsonArray arr = new JsonArray();
            slots.forEach(arr::add);
            available.add(d.toString(), arr);
        }
        JsonObject out = result("SUCCESS");
        out.add("available", available);
        call.ok(out);
    }

    /** POST /appointment/booking: the app's booking body, kept as sent if the slot is still free. */
    private static synchronized void book(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        String doctorPhone = str(body, "for_doctor");
        JsonObject doctor = doctor(doctorPhone);
        String date = str(body, "start_date");
        String slot = str(body, "booking_time");
        if (doctor == null || date == null || slot == null) {
            call.ok(failure("Please choose a doctor, a date and a time slot."));
            return;
        }
        if (!freeSlots(doctor, null, LocalDate.parse(date)).contains(slot)) {
            call.ok(failure("This time slot is no longer available. Please choose another one."));
            return;
        }
        JsonObject booking = body.deepCopy();
        String pk = String.valueOf(nextBooking++);
        booking.addProperty("pk", pk);
        booking.addProperty("doctor_name", doctor.get("name").getAsString());
        booking.addProperty("hospital_name", str(body, "from_type") == null ? "" : str(body, "from_type"));
        booking.addProperty("bookedOn", LocalDateTime.now().format(STAMP));
        booking.addProperty("endDate", date);
        booking.addProperty("endTime", slot.substring(slot.indexOf('-') + 1));
        booking.add("queueNumber", null);
        booking.addProperty("completed", false);
        BOOKINGS.put(pk, booking);
        call.ok(result("SUCCESS"));
    }

    /** GET /appointment/booking?patient=: the patient's bookings as {model, pk, fields}. */
    private static synchronized void listBookings(StubServer.Call call) throws Exception {
        if (HomeApi.staleToken(call)) { call.send(550, "application/json", new byte[0]); return; }
        String patient = call.query.get("patient");
        JsonArray rows = new JsonArray();
        for (JsonObject b : BOOKINGS.values()) {
            if (!String.valueOf(patient).equals(str(b, "for_patient"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("model", "appointment.booking");
            row.addProperty("pk", str(b, "pk"));
            row.add("fields", b);
            rows.add(row);
        }
        JsonObject out = result("SUCCESS");
        out.add("data", rows);
        call.ok(out);
    }

    /** DELETE /appointment/booking {"appointment_id"}: the booking leaves the list, its slot is free again. */
    private static synchronized void cancel(StubServer.Call call) throws Exception {
        JsonObject booking = BOOKINGS.get(str(call.json(), "appointment_id"));
        if (booking == null) {
            call.ok(failure("This appointment does not exist or was already cancelled."));
            return;
        }
        BOOKINGS.remove(str(booking, "pk"));
        call.ok(result("SUCCESS"));
    }

    /** POST /appointment/queue {"app_id"}: the next token of the doctor's day, on the appointment's date only. */
    private static synchronized void queue(StubServer.Call call) throws Exception {
        JsonObject booking = BOOKINGS.get(str(call.json(), "app_id"));
        if (booking == null) {
            call.ok(failure("This appointment does not exist."));
            return;
        }
        String date = str(booking, "start_date");
        if (!LocalDate.now().toString().equals(date)) {
            call.ok(failure("A queue number can be generated only on the appointment date."));
            return;
        }
        if (str(booking, "queueNumber") == null) {
            int issued = 0;
            for (JsonObject b : BOOKINGS.values()) {
                if (str(b, "queueNumber") != null && date.equals(str(b, "start_date"))
                        && str(booking, "for_doctor").equals(str(b, "for_doctor"))) {
                    issued++;
                }
            }
            booking.addProperty("queueNumber", String.valueOf(issued + 1));
        }
        String slot = str(booking, "booking_time");
        JsonObject token = new JsonObject();
        token.addProperty("token_number", str(booking, "queueNumber"));
        token.addProperty("approx_start", slot.substring(0, slot.indexOf('-')));
        token.addProperty("approx_end", slot.substring(slot.indexOf('-') + 1));
        token.addProperty("patient_name", str(booking, "patient_name"));
        token.addProperty("for_doctor", str(booking, "doctor_name"));
        JsonObject out = result("SUCCESS");
        out.add("data", token);
        call.ok(out);
    }

    /** GET /appointment/clinic/get?doc_num=: the doctor's clinics, and their timings and days by clinic name. */
    private static synchronized void clinics(StubServer.Call call) throws Exception {
        JsonObject doctor = doctor(call.query.get("doc_num"));
        if (doctor == null) {
            call.ok(failure("No clinics found for this doctor."));
            return;
        }
        JsonArray clinics = new JsonArray();
        JsonArray timings = new JsonArray();
        for (JsonElement c : doctor.getAsJsonArray("clinics")) {
            JsonObject clinic = c.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("id", clinic.get("id"));
            row.add("clinic_name", clinic.get("clinic_name"));
            row.add("clinic_address", clinic.get("clinic_address"));
            clinics.add(row);
            JsonObject timing = new JsonObject();
            timing.add("clinic_name", clinic.get("clinic_name"));
            timing.add("timings", clinic.get("timings"));
            timing.add("days", clinic.get("days"));
            timings.add(timing);
        }
        JsonObject out = result("SUCCESS");
        out.add("data", clinics);
        out.add("timings", timings);
        call.ok(out);
    }

    private static synchronized String telrerioId(String loginId) {
        for (JsonElement p : data().getAsJsonArray("patients")) {
            if (p.getAsJsonObject().get("login_id").getAsString().equals(loginId)) {
                return p.getAsJsonObject().get("telrerio_id").getAsString();
            }
        }
        return PATIENT_IDS.computeIfAbsent(loginId, k -> "TP-" + (9001 + PATIENT_IDS.size()));
    }

    /** GET /id_mapper/patient_id?login_id=: the clinic's id of the patient. */
    private static void patientId(StubServer.Call call) throws Exception {
        String login = call.query.get("login_id");
        if (login == null || login.isEmpty()) {
            call.ok(failure("No patient is signed in."));
            return;
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("telrerio_id", telrerioId(login));
        fields.addProperty("login_id", login);
        JsonObject row = new JsonObject();
        row.addProperty("model", "id_mapper.patient");
        row.add("fields", fields);
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject out = result("SUCCESS");
        out.add("data", rows);
        call.ok(out);
    }

    /** GET /doctor/visits?patient_telrerio_id&partner_code: the patient's visits with the feedback given. */
    private static synchronized void visits(StubServer.Call call) throws Exception {
        String patient = call.query.get("patient_telrerio_id");
        String partner = call.query.get("partner_code");
        JsonArray rows = new JsonArray();
        for (JsonElement v : data().getAsJsonArray("visits")) {
            JsonObject visit = v.getAsJsonObject();
            if (!visit.get("patient").getAsString().equals(patient)
                    || !visit.get("partner").getAsString().equalsIgnoreCase(String.valueOf(partner))) {
                continue;
            }
            long pk = visit.get("pk").getAsLong();
            JsonArray feedback = new JsonArray();
            for (JsonObject f : FEEDBACK.getOrDefault(pk, new ArrayList<>())) {
                JsonObject row = new JsonObject();
                row.addProperty("model", "visit_feedback.feedback");
                row.add("fields", f);
                feedback.add(row);
            }
            JsonObject fields = new JsonObject();
            fields.add("start_time", visit.get("start_time"));
            fields.add("doctor", visit.get("doctor"));
            fields.add("feedback", feedback);
            JsonObject row = new JsonObject();
            row.addProperty("model", "doctor.visit");
            row.addProperty("pk", pk);
            row.add("fields", fields);
            rows.add(row);
        }
        JsonObject out = result("SUCCESS");
        out.add("data", rows);
        call.ok(out);
    }

    /** POST /visit_feedback/logger {rating, visit_id, recommend, feedback, anonymous}: kept with the visit. */
    private static synchronized void feedback(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        long visitId;
        try {
            visitId = Long.parseLong(str(body, "visit_id"));
        } catch (RuntimeException e) {
            call.ok(failure("Unknown visit."));
            return;
        }
        boolean known = false;
        for (JsonElement v : data().getAsJsonArray("visits")) known |= v.getAsJsonObject().get("pk").getAsLong() == visitId;
        if (!known) {
            call.ok(failure("Unknown visit."));
            return;
        }
        JsonObject kept = body.deepCopy();
        kept.addProperty("from", call.user());
        FEEDBACK.computeIfAbsent(visitId, k -> new ArrayList<>()).add(kept);
        call.ok(result("SUCCESS"));
    }

    private static JsonObject treeDoctor(String phone) {
        JsonObject d = doctor(phone);
        JsonObject o = new JsonObject();
        o.add("name", d.get("name"));
        o.add("phone", d.get("phone"));
        o.add("specialization", d.get("specialization"));
        return o;
    }

    /** GET /client/partner/?partner=&fetch=TREE: the partner's departments and doctors, or its doctors. */
    private static synchronized void partnerTree(StubServer.Call call) throws Exception {
        JsonElement p = data().getAsJsonObject("partners").get(String.valueOf(call.query.get("partner")));
        if (p == null) {
            call.ok(failure("Unknown partner."));
            return;
        }
        JsonObject partner = p.getAsJsonObject();
        JsonObject tree = new JsonObject();
        if (partner.has("departments")) {
            JsonArray departments = new JsonArray();
            for (JsonElement e : partner.getAsJsonArray("departments")) {
                JsonObject dep = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("name", dep.get("name"));
                o.add("username", dep.get("username"));
                JsonArray doctors = new JsonArray();
                for (JsonElement phone : dep.getAsJsonArray("doctors")) doctors.add(treeDoctor(phone.getAsString()));
                o.add("doctors", doctors);
                departments.add(o);
            }
            tree.add("departments", departments);
        } else {
            JsonArray doctors = new JsonArray();
            for (JsonElement phone : partner.getAsJsonArray("doctors")) doctors.add(treeDoctor(phone.getAsString()));
            tree.add("doctors", doctors);
        }
        JsonArray trees = new JsonArray();
        trees.add(tree);
        JsonObject out = result("SUCCESS");
        out.add("account_tree", trees);
        call.ok(out);
    }

    /** POST /telrerio/interlinking/ {doctor, patient}: the patient is linked with the doctor (once). */
    private static synchronized void link(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        String doctor = str(body, "doctor");
        String patient = str(body, "patient");
        if (doctor(doctor) == null) {
            call.ok(failure("Unknown doctor."));
            return;
        }
        if (patient == null || patient.isEmpty()) {
            call.ok(failure("No patient is signed in."));
            return;
        }
        List<String> linked = LINKS.computeIfAbsent(patient, k -> new ArrayList<>());
        if (!linked.contains(doctor)) linked.add(doctor);
        call.ok(result("SUCCESS"));
    }

    /** The doctors the patient is linked with, as the patient_linkages answer lists them. */
    private static synchronized JsonArray linkedDoctors(String patient) {
        JsonArray rows = new JsonArray();
        for (String phone : LINKS.getOrDefault(patient, new ArrayList<>())) {
            JsonObject d = doctor(phone);
            JsonObject o = new JsonObject();
            o.add("doctor_name", d.get("name"));
            o.add("phone_no", d.get("phone"));
            o.add("specialization", d.get("specialization"));
            o.add("department", d.get("department"));
            rows.add(o);
        }
        return rows;
    }

    /** GET /patient_linkages?partner_code=: the signed-in patient's (x-username) linked doctors. */
    private static void linkages(StubServer.Call call) throws Exception {
        JsonObject out = result("SUCCESS");
        out.add("data", linkedDoctors(call.user()));
        call.ok(out);
    }
}
