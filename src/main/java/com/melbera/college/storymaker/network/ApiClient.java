/*
 * Sends JSON POST requests to the story server and hands the results back on the UI thread. post
 * serialises a JSONObject as the body, aims it at BASE_URL plus a path, calls the handler's
 * onStart, and passes the request to enqueue, which runs it on one shared OkHttpClient. When the
 * call ends, enqueue reads the body, parses it as JSON and reports through a JsonCallback on the
 * activity's UI thread. post maps that callback onto the loopj JsonHttpResponseHandler it was
 * given.
 */
package com.melbera.college.storymaker.network;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApiClient {
    /**
     * The client is built once in the static block with 120-second connect and read timeouts, and
     * every request reuses it.
     */
    private static OkHttpClient client;
    static {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(120L, TimeUnit.SECONDS);
        builder.readTimeout(120L, TimeUnit.SECONDS);
        client = builder.build();
    }
    /**
     * Returns a new, empty builder on each call.
     */
    public static Request.Builder newRequestBuilder(Request.Builder builder) {
        return new Request.Builder();
    }
    /** The story server; the system property "storymaker.api" points the app at another one. */
    public static final String BASE_URL = System.getProperty("storymaker.api", "http://api.example/api/");
    /**
     * This is plain concatenation with no separator added, so the default base's trailing slash
     * separates it from the segment. The full URL is logged at debug level.
     */
    public static String buildUrl(String segments) {
        Log.d("***URL****",BASE_URL+segments);
        return BASE_URL+segments;
    }
    public static void enqueue(final Activity activity, Request.Builder builder, final JsonCallback cb) {
        client.newCall(builder.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // String.valueOf turns a null exception message into the text
                                // "null", so onError always receives a string.
                                String error = String.valueOf(e.getMessage());
                                cb.onError(error);
                                Log.w("failure Response", error);
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read in full here, on OkHttp's worker thread, because it can
                        // be consumed only once. The success and error paths below both reuse this
                        // text.
                        final String respObj = response.body().string();
                        if (response.isSuccessful()) {
                            JSONObject object = null;
                            try {
                                // An empty successful body counts as success and delivers an empty
                                // JSONObject.
                                if (TextUtils.isEmpty(respObj)) {
                                    object = new JSONObject(new JSONObject().toString());
                                } else {
                                    object = new JSONObject(respObj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Unparseable text leaves the object null, and the runnable then
                            // reports the raw body through onError.
                            final JSONObject finalObject = object;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (finalObject != null) {
                                        cb.onSuccess(finalObject);
                                    } else {
                                        cb.onError(respObj);
                                    }
                                }
                            });
                        } else {
                            // A non-2xx status reports the raw body text as the error, without any
                            // parsing.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    cb.onError(respObj);
                                }
                            });
                        }
                    }
                });
    }

    public static void post(Activity activity, String path, JSONObject postMap, final JsonHttpResponseHandler cb) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postMap.toString());
        Request.Builder builder = newRequestBuilder(new Request.Builder());
        builder.url(buildUrl(path));
        builder.post(body);
        // onStart runs synchronously on the caller's thread, before the request is queued.
        cb.onStart();
        enqueue(activity, builder, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // The status passed is the constant 1, not the HTTP status, and the headers are
                // null.
                cb.onSuccess(1, null, object);
            }

            @Override
            public void onError(String error) {
                // Failures pass status 0, null headers, the error text as the response string, and
                // no throwable.
                cb.onFailure(0, null, error, null);
            }
        });
    }
}
