/*
 * Replaces DetailActivity's default scraping rules with rules from the "argsJson" intent extra:
 * the site root, the intro, thumbnail and episode XPaths, and the ordered attribute XPaths.
 * parseDetail calls this just before it fetches the page, so these rules govern that fetch.
 */
package com.cyrovia.md5.app.video;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDetailActivity extends DetailActivity {
    @Override
    public void parseArgsJson() {
        try {
            String argsJsonStr = getIntent().getStringExtra("argsJson");
            JSONObject argsJson = new JSONObject(argsJsonStr);
            baseUrl = argsJson.optString("root");
            //解析详情页规则
            JSONObject detailRule = argsJson.getJSONObject("detail_rule");
            introXPath = detailRule.optString("intro");
            thumbXPath = detailRule.optString("thumb");
            episodeXPath = detailRule.optString("items");
            JSONArray attributeArr = detailRule.getJSONArray("attribute");
            List<String> attributes = new LinkedList<>();
            for (int i = 0; i < attributeArr.length(); i++) {
                attributes.add(attributeArr.getString(i));
            }
            attributeXPaths = attributes;
            //解析点击播放规则
            String playVideoRuleStr = argsJson.optString("play_video");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
