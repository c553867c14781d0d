package com.soldelin.news.api;

/**
 * Receives the result of an ApiClient request. onRequestStart runs on the caller's thread before
 * the request; onResponse runs on the main thread with an ApiResponse (or, for loadComments, a
 * List of Comment on success).
 */
public interface ResponseCallback {

    default void onRequestStart() {
    }

    void onResponse(Object result);

    default void onFailure() {
    }
}
