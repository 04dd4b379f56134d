/*
 * Holds the five strings of one message to the game page and serializes them in toString as one
 * JSON object.
 */
package com.belrevio.sg.xm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message to the game page; the page reads its toString() as JSON.
 */
public class JsMessage {
    private String sign;
    private String userId;
    private String username;
    private String timestamp;
    private String type;

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // A field left null is dropped from the object rather than written as null, because
            // org.json's put removes the key for a null value.
            json.put("sign", sign);
            json.put("userId", userId);
            json.put("username", username);
            json.put("timestamp", timestamp);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // MainActivityTest compares this whole string, so the order of the puts above matters.
        return json.toString();
    }
}
