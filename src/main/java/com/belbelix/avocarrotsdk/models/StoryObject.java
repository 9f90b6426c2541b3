/*
 * Collects named properties under a story name and renders them as JSON shaped like {"name": ...,
 * "properties": {...}}. Every typed putProperty overload boxes its value into one HashMap. A later
 * put with the same key therefore replaces the earlier value, even when the type differs.
 * toJSONObject and toJsonString each build a new JSON object on every call.
 */
package com.belbelix.avocarrotsdk.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryObject implements Serializable {

    private static final long serialVersionUID = 5644942312715382229L;

    private String name;
    /**
     * Values are Strings or boxed primitives. HashMap iteration order is not fixed, so the order
     * of keys in the JSON output is not fixed either.
     */
    private Map properties = new HashMap();

    public StoryObject(String name) {
        this.name = name;
    }

    public void putProperty(String name, String value) {
        this.properties.put(name, value);
    }

    public void putProperty(String name, int value) {
        this.properties.put(name, value);
    }

    public void putProperty(String name, boolean value) {
        this.properties.put(name, value);
    }

    public void putProperty(String name, float value) {
        this.properties.put(name, value);
    }

    public void putProperty(String name, double value) {
        this.properties.put(name, value);
    }

    public boolean isEmpty() {
        return this.properties.isEmpty();
    }

    public JSONObject toJSONObject() {
        return buildJson();
    }

    public String toJsonString() {
        return buildJson().toString();
    }

    /**
     * Any JSONException makes the whole result null, not a partial object. For example,
     * putProperty("x", Double.NaN) makes toJSONObject return null, because org.json rejects
     * non-finite numbers.
     */
    private JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject properties = new JSONObject();
            Iterator propertyIterator = this.properties.entrySet().iterator();

            while (propertyIterator.hasNext()) {
                Map.Entry property = (Map.Entry)propertyIterator.next();
                properties.put(property.getKey().toString(), property.getValue());
            }
            json.put("name", this.name);
            json.put("properties", properties);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    @Override
    public String toString() {
        super.toString();
        // Returns only the story name; the properties are left out.
        return this.name;
    }
}
