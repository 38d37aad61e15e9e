/*
 * Receives the single outcome of an ApiClient.enqueue call on the UI thread: a parsed JSONObject
 * or error text.
 */
package com.melbera.college.storymaker.network;

import org.json.JSONObject;

public interface JsonCallback {

    void onError(String error);

    void onSuccess(JSONObject o);

}
