/*
 * Reply to the feedback post; adds nothing to the fields of Response.
 */
package com.welronor.appointment_module;

public class VisitFeedbackPostResponse extends Response {
}
