/*
 * One form field. HttpPostRequest sends a null value as an empty string.
 */
package com.lorravik.push.net;

/**
 * 表单中的一项
 */
public class NameValuePair {
    final String name;
    final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
