/*
 * Holds string-keyed request parameters and renders them as a JSON object. The putAll variants
 * copy entries into the map, with later values replacing earlier ones under the same key, and
 * ignore null input.
 */
package org.tellevo.ads.core.internal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ParamMap implements Serializable {
    private final Map<String, Object> params = new HashMap<>();

    public JSONObject toJson() {
        return new JSONObject(params);
    }

    /**
     * Returns the live backing map, so changes made through it appear in the next toJson call.
     */
    public Map<String, Object> getMap() {
        return params;
    }
    public void put(String key,String value){
        params.put(key,value);
    }
    public void put(String key,Boolean value){
        params.put(key,value);
    }

    public void putAll(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            params.put(key, value);
        }
    }

    /**
     * Expects String keys; values of any type are copied as they are.
     */
    public void putAll(Map paramMap) {
        if (paramMap == null) {
            return;
        }
        Set<String> strings = paramMap.keySet();
        Iterator<String> iterator = strings.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = paramMap.get(key);
            params.put(key, value);
        }
    }
}
