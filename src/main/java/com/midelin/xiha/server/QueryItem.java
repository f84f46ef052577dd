/*
 * Holds one request parameter as a key and an untyped value, built only through static factories
 * that fix whether the value is URL-encoded when rendered. BaseRequest reads the key and value for
 * form pairs and uses toString for query strings.
 */
package com.midelin.xiha.server;

import com.litesuits.http.request.content.multi.InputStreamPart;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 请求参数对象
 */
public class QueryItem {

    /**
     * 获取一个字符串参数
     */
    public static QueryItem createQueryItem(String key, String value)
    {
        return new QueryItem(key, value, false);
    }

    /**
     * 获取一个字节流参数
     */
    public static QueryItem createQueryItem(String key, InputStreamPart value)
    {
        return new QueryItem(key, value, false);
    }

    /**
     * 获取一个字符串参数，并且会对该字符串编码
     */
    public static QueryItem createURLEncodeQueryItem(String key, String value)
    {
        // The only factory that turns encoding on; the others pass the value through unchanged.
        return new QueryItem(key, value, true);
    }
    /**
     * 获取一个json结构参数
     */
    public static QueryItem createQueryItem(String key, JSONObject value)
    {
        return new QueryItem(key, value, false);
    }

    /**
     * 编码格式
     */
    private final static String __charset = "utf-8";

    private String key;
    private Object value;
    private boolean needEncode;


    private QueryItem(String key, Object value, boolean needEncode) {
        this.key = key;
        this.value = value;
        this.needEncode = needEncode;
    }

    public String getKey()
    {
        return this.key;
    }

    public Object getValue()
    {
        return this.value;
    }

    @Override
    public String toString() {

        // A String value is used as it is; any other value goes through its own toString, so a
        // null value throws NullPointerException here.
        String _value = value instanceof String ? (String)value : value.toString();

        if(needEncode)
        {
            try {
                // Encodes as UTF-8 form data, so "a b&c" becomes a+b%26c; if encoding throws, the
                // raw value is kept.
                _value = URLEncoder.encode(_value, __charset);
            }
            catch (Exception e)
            {
                // urlencode failed
            }
        }

        // String.valueOf writes a null key as the text null instead of throwing.
        return new StringBuilder(String.valueOf(this.key)).append("=").append(_value).toString();
    }

}
