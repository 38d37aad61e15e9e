package com.melbera.college.storymaker.network;

import c.e.d.e_2;
import c.e.d.x.a_2;

import com.melbera.college.storymaker.model.ApiResponse;
import com.melbera.college.storymaker.model.MaskItem;
import com.melbera.college.storymaker.model.StickerCategory;
import com.melbera.college.storymaker.model.StoryItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static int parseSuccess(String success) {
        if (success.equals("1"))
            return 1;

        return 0;

    }


    public static StoryItem parseItem(JSONObject s) {
        StoryItem item = null;
        try {
            e_2 gson = new e_2();
            a_2<StoryItem> type = new a_2<StoryItem>() {
            };

            item = gson.a(s.toString(), type.b());

        } catch (Exception e) {
            e.printStackTrace();
            return item;
        }
        return item;
    }

    public static List<StickerCategory> parseItemList(JSONObject object) {
        List<StickerCategory> list = null;
        try {
            JSONArray array = object.getJSONArray("data");
            String checkedStr = array.toString();
            e_2 gson = new e_2();
            a_2<List<StickerCategory>> type = new a_2<List<StickerCategory>>() {
            };
            list = gson.a(checkedStr, type.b());
        } catch (JSONException e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }

    public static List<MaskItem> parseOtherList(JSONObject object) {
        List<MaskItem> list = null;
        try {
            JSONArray array = object.getJSONArray("data");
            String checkedStr = array.toString();
            e_2 gson = new e_2();
            a_2<List<MaskItem>> type = new a_2<List<MaskItem>>() {
            };
            list = gson.a(checkedStr, type.b());
        } catch (JSONException e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }


    public static ApiResponse parseDetail(JSONObject s) {
        ApiResponse item = null;
        try {
            e_2 gson = new e_2();
            a_2<ApiResponse> type = new a_2<ApiResponse>() {
            };

            item = gson.a(s.toString(), type.b());

        } catch (Exception e) {
            e.printStackTrace();
            return item;
        }
        return item;
    }

}
