package com.welronor.drrajuvyas.student;

import com.welronor.drrajuvyas.TelrerioContentActivity.ContentResponse;

/**
 * The student content answer. It has the same shape as the health feed (result, error_reason and
 * content items, Response.Content being ContentResponse.Content), so it reuses that model.
 */
public class Response extends ContentResponse {
}
