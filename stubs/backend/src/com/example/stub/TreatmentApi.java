package com.example.stub;

/** The backend stand-in's endpoints for ... (filled by its part of the app). */
final class TreatmentApi {
    static void register() {
    }
}
