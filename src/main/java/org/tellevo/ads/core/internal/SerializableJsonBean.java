/*
 * Serializable base for beans that build their own JSON.
 */
package org.tellevo.ads.core.internal;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SerializableJsonBean implements Serializable {

    public SerializableJsonBean() {
    }

    protected void putJsonField(JSONObject json, String name, Object value) throws JSONException {
        // putOpt skips null names or values, so those fields are left out.
        json.putOpt(name, value);
    }

}
