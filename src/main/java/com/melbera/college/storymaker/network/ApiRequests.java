/*
 * Wraps seven story-server endpoints in one method each: category, sticker, storie, latest,
 * populars, view and download. Each method checks connectivity, builds a JSON body whose numbers
 * are sent as strings, and posts it through ApiClient.post. When offline, it shows a long toast
 * with the string resource messageId and returns without touching the handler, so onStart,
 * onSuccess and onFailure are never called in that case.
 */
package com.melbera.college.storymaker.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

    /**
     * Categories are requested with an empty JSON body, and requestStickers does the same against
     * the sticker endpoint.
     */
    public static void requestCategories(int messageId, Activity activity, JsonHttpResponseHandler cb) {
        if (isNetworkAvailable(activity)) {
            JSONObject object = new JSONObject();
            ApiClient.post(activity, "category", object, cb);
        } else {
            Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
        }
    }
    public static void requestStickers(int messageId, Activity activity, JsonHttpResponseHandler cb) {
        if (isNetworkAvailable(activity)) {
            JSONObject object = new JSONObject();
            ApiClient.post(activity, "sticker", object, cb);
        } else {
            Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Category and page are sent as strings, so page 2 and category 5 send "category":"5" and
     * "page":"2" to the storie endpoint.
     */
    public static void requestStories(int messageId, Activity activity, int page, int category, JsonHttpResponseHandler cb) {
        if (isNetworkAvailable(activity)) {
            JSONObject object = new JSONObject();
            try {
                object.put("category", ""+category);
                object.put("page", ""+page);
            } catch (Exception e) {

            }
            ApiClient.post(activity, "storie", object, cb);
        } else {
            Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the page number is sent, as a string.
     */
    public static void requestLatest(int messageId, Activity activity, int page, JsonHttpResponseHandler cb) {
        if (isNetworkAvailable(activity)) {
            JSONObject object = new JSONObject();
            try {
                object.put("page", ""+page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.post(activity, "latest", object, cb);
        } else {
            Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same body as requestLatest, posted to the populars endpoint instead.
     */
    public static void requestPopulars(int messageId, Activity activity, int page, JsonHttpResponseHandler cb) {
        if (isNetworkAvailable(activity)) {
            JSONObject object = new JSONObject();
            try {
                object.put("page", ""+page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.post(activity, "populars", object, cb);
        } else {
            Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The story id is sent as a string under the key storie_id, which requestDownload shares.
     */
    public static void requestView(int messageId, Activity activity, int storyId, JsonHttpResponseHandler cb) {
        if (isNetworkAvailable(activity)) {
            JSONObject object = new JSONObject();
            try {
                object.put("storie_id", ""+storyId);
            } catch (Exception e) {

            }

            ApiClient.post(activity, "view", object, cb);
        } else {
            Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
        }
    }

    public static void requestDownload(int messageId, Activity activity, int storyId, JsonHttpResponseHandler cb) {
        if (isNetworkAvailable(activity)) {
            JSONObject object = new JSONObject();
            try {
                object.put("storie_id", ""+storyId);
            } catch (Exception e) {

            }
            ApiClient.post(activity, "download", object, cb);
        } else {
            Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null context counts as connected. Otherwise it scans every network the ConnectivityManager
     * reports and returns true if any network whose type name is WIFI or MOBILE, in any letter
     * case, is connected. Connected networks of other types don't count, and with no match it
     * returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return true;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        for (int i = 0; i < info.length; i++) {
            if (info[i].getTypeName().equalsIgnoreCase("WIFI")) {
                if (info[i].isConnected()) {
                    wifiConnected = true;
                }
            }

            if (info[i].getTypeName().equalsIgnoreCase("MOBILE")) {
                if (info[i].isConnected()) {
                    mobileConnected = true;
                }
            }
        }

        if (wifiConnected || mobileConnected)
            return true;
        else
            return false;
    }

}
