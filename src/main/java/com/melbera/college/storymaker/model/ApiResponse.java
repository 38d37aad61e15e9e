/*
 * Gson fills status and message from the JSON keys of the same names; a key that is absent leaves
 * its field null.
 */
package com.melbera.college.storymaker.model;

import com.google.gson.annotations.SerializedName;

/**
 * Status and message of a server answer.
 */
public class ApiResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
