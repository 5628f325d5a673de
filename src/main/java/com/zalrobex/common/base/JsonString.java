/*
 * Base for building JSON request text: subclasses put string fields into a root JSONObject,
 * optionally under a wrapper key, and jsonToString serializes the result. The first jsonToString
 * call caches the text, so elements added after that call never appear in later output.
 */
package com.zalrobex.common.base;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonString {
    protected String str = null;
    protected JSONObject root = new JSONObject();
    protected JSONObject parentElement = null;

    public JsonString() {
    }

    public JsonString(String rootTag) {
    }

    /**
     * Creates parentElement and stores it in root under rootWrapTag. The public addElement still
     * writes to root, so nested fields have to go through the protected overload with
     * parentElement.
     */
    public JsonString(String rootTag, String rootWrapTag) {
        try {
            parentElement = new JSONObject();
            root.put(rootWrapTag, parentElement);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String jsonToString() {
        if (str != null) {
            return str;
        } else {
            str = root.toString();
            return str;
        }

    }

    public JsonString addElement(String tag, String value) {
        addElement(root, tag, value);
        return this;
    }


    /**
     * A null or empty value is written as ""; a null target object or null tag skips the write.
     */
    protected void addElement(JSONObject root, String tag, String value) {
        if (root == null || tag == null) {
            return;
        }
        String tmpvalue = value;
        if (TextUtils.isEmpty(tmpvalue)) {
            tmpvalue = "";
        }
        try {
            root.put(tag, tmpvalue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
