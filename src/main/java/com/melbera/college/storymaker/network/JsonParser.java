/*
 * Turns server JSON into model objects with Gson. Each parser writes the org.json value back to
 * text and lets Gson map that text onto the target type. Caught errors print a stack trace and the
 * parser returns null, so callers need to check the result.
 */
package com.melbera.college.storymaker.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.melbera.college.storymaker.model.ApiResponse;
import com.melbera.college.storymaker.model.MaskItem;
import com.melbera.college.storymaker.model.StickerCategory;
import com.melbera.college.storymaker.model.StoryItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Only the exact string "1" gives 1. Any other value, such as "true" or " 1", gives 0.
     */
    public static int parseSuccess(String success) {
        if (success.equals("1"))
            return 1;

        return 0;

    }


    /**
     * Any exception is caught, so malformed input gives null after the printed stack trace.
     */
    public static StoryItem parseItem(JSONObject s) {
        StoryItem item = null;
        try {
            Gson gson = new Gson();
            TypeToken<StoryItem> type = new TypeToken<StoryItem>() {
            };

            item = gson.fromJson(s.toString(), type.getType());

        } catch (Exception e) {
            e.printStackTrace();
            return item;
        }
        return item;
    }

    /**
     * Reads the "data" array, and a missing or non-array "data" throws a JSONException that is
     * caught to give null. Only JSONException is caught, so a Gson mapping error on a badly shaped
     * element reaches the caller, unlike in parseItem.
     */
    public static List<StickerCategory> parseCategoryList(JSONObject object) {
        List<StickerCategory> list = null;
        try {
            JSONArray array = object.getJSONArray("data");
            String checkedStr = array.toString();
            Gson gson = new Gson();
            TypeToken<List<StickerCategory>> type = new TypeToken<List<StickerCategory>>() {
            };
            list = gson.fromJson(checkedStr, type.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }

    /**
     * Follows the same steps and catch as parseCategoryList, mapping "data" onto MaskItem.
     */
    public static List<MaskItem> parseMaskList(JSONObject object) {
        List<MaskItem> list = null;
        try {
            JSONArray array = object.getJSONArray("data");
            String checkedStr = array.toString();
            Gson gson = new Gson();
            TypeToken<List<MaskItem>> type = new TypeToken<List<MaskItem>>() {
            };
            list = gson.fromJson(checkedStr, type.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }


    /**
     * Maps the whole object, not a "data" array, onto ApiResponse.
     */
    public static ApiResponse parseDetail(JSONObject s) {
        ApiResponse item = null;
        try {
            Gson gson = new Gson();
            TypeToken<ApiResponse> type = new TypeToken<ApiResponse>() {
            };

            item = gson.fromJson(s.toString(), type.getType());

        } catch (Exception e) {
            e.printStackTrace();
            return item;
        }
        return item;
    }

}
