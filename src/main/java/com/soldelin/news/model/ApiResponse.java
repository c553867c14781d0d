package com.soldelin.news.model;

/**
 * What a server request hands its callback: the status and the raw data text of the answer.
 */
public class ApiResponse {

    public enum Status {
        OK, AUTHKEY_INVALID, APIKEY_INVALID, ERROR_OCCURED
    }

    private final Status status;
    private final String data;

    public ApiResponse(Status status, String data) {
        this.status = status;
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
