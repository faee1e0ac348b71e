/*
 * Turns one bid JSON object into a Bid, keeping the source object and its text alongside the
 * fields read from it. Callers go through the static parse method, which fills each field once.
 * The getters then only read those fields, except getExt, which creates an empty map on demand.
 */
package org.tellevo.ads.core.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;

public class Bid {
    private String id;
    private String seat;
    private int type;
    private int width;
    private int height;
    private String adm;
    private int expiry;
    private double cpm;
    private AdsFormat format;
    private ParamMap ext;
    private JSONObject targetingJson;
    /**
     * Filled by copyTargeting with every key of the targeting object mapped to its string form;
     * stays empty when the bid has no targeting object.
     */
    private final Map targeting = new HashMap();
    private JSONObject json;
    private String rawJson;

    protected Bid() {

    }

    public String getAdm() {
        return adm;
    }

    public AdsFormat getFormat() {
        return format;
    }

    /**
     * Never returns null: when parse saw no ext key, the first call stores and returns a new empty
     * ParamMap, and later calls share that same map.
     */
    public ParamMap getExt() {
        if (ext == null) {
            ext = new ParamMap();
        }
        return ext;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getRawJson() {
        return rawJson;
    }

    public double getCpm() {
        return cpm;
    }

    public Map<String, String> getTargeting() {
        return targeting;
    }

    public JSONObject getTargetingJson() {
        return targetingJson;
    }

    /**
     * Returns null for null input. An absent id or seat stays null, an absent type, w, h or expiry
     * becomes 0, and an absent cpm becomes 0.0. adm stays null unless the key exists.
     */
    public static Bid parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Bid bid = new Bid();
        bid.json = jsonObject;
        bid.rawJson = jsonObject.toString();
        bid.id = jsonObject.optString("id", null);
        bid.seat = jsonObject.optString("seat", null);
        bid.type = jsonObject.optInt("type");
        bid.format = AdsFormat.formatFromType(bid.type);
        bid.cpm = jsonObject.optDouble("cpm", 0);

        if (jsonObject.has("adm")) {
            bid.adm = jsonObject.optString("adm");
        }

        bid.width = jsonObject.optInt("w");
        bid.height = jsonObject.optInt("h");
        bid.expiry = jsonObject.optInt("expiry");

        if (jsonObject.has("ext")) {
            bid.ext = new ParamMap();
            JSONObject extObj = jsonObject.optJSONObject("ext");
            bid.ext.putAll(extObj);
        }

        JSONObject targetingObj = jsonObject.optJSONObject("targeting");
        bid.targetingJson = targetingObj;
        if (targetingObj != null) {
            copyTargeting(bid.targeting, targetingObj);
        }
        return bid;
    }

    private static void copyTargeting(Map map, JSONObject json) {
        if (json == null || map == null) {
            return;
        }
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // optString turns non-string values into text, so a number 1.5 is stored as "1.5".
            map.put(key, json.optString(key));
        }
    }
}
