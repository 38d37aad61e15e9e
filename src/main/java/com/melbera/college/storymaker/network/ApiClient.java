package com.melbera.college.storymaker.network;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import g.a0;
import g.b0;
import g.c0;
import g.e_2;
import g.f_2;
import g.v;
import g.x;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApiClient {
    private static x client;
    static {
        x.b_2 builder = new x().y();
        builder.b(120L, TimeUnit.SECONDS);
        builder.c(120L, TimeUnit.SECONDS);
        client = builder.a();
    }
    public static a0.a_2 newRequestBuilder(a0.a_2 builder) {
        return new a0.a_2();
    }
    public static String buildUrl(String segments) {
        Log.d("***URL****","http://api.example/api/"+segments);
        return "http://api.example/api/"+segments;
    }
    public static void enqueue(final Activity activity, a0.a_2 builder, final JsonCallback cb) {
        client.a(builder.a())
                .a(new f_2() {
                    @Override
                    public void a(e_2 call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                String error = e.getMessage().toString();
                                cb.onError(error);
                                Log.w("failure Response", error);
                            }
                        });
                    }
                    @Override
                    public void a(e_2 call, c0 response) {
                        final String respObj = response.a().k();
                        if (response.n()) {
                            JSONObject object = null;
                            try {
                                if (TextUtils.isEmpty(respObj)) {
                                    object = new JSONObject(new JSONObject().toString());
                                } else {
                                    object = new JSONObject(respObj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            final JSONObject finalObject = object;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (finalObject != null) {
                                        cb.onSuccess(finalObject);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    public static void post(Activity activity, String path, JSONObject postMap, final c.f.a.a.c_2 cb) {
        b0 body = b0.a(v.b("application/json"), postMap.toString());
        a0.a_2 builder = newRequestBuilder(new a0.a_2());
        builder.b(buildUrl(path));
        builder.c(body);
        cb.f();
        enqueue(activity, builder, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                cb.a(1, null, object);
            }

            @Override
            public void onError(String error) {
                cb.a(0, null, error, null);
            }
        });
    }
}
