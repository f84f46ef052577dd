/*
 * Collects query items added by subclasses and renders them either as a URL query string or as a
 * list of name-value pairs for a form body. Items are kept in insertion order in a list that is
 * created on the first addQueryItem call, so both renderers treat a request with no items as
 * having no parameters.
 */
package com.midelin.xiha.server;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 创建请求对象
 */
public abstract class BaseRequest {
    private ArrayList<QueryItem> mParams;

    public BaseRequest()
    {

    }

    public String getRequestString()
    {
        StringBuilder sb = new StringBuilder();

        JSONObject jo = new JSONObject();
        // With no items the result is an empty string, not a lone question mark.
        if(mParams != null)
        {
            sb.append("?");
            for(int i = 0; i < mParams.size(); i++)
            {
                if(i > 0)
                {
                    sb.append("&");
                }

                sb.append(mParams.get(i).toString());
            }
        }

        // Every brace, double quote and comma is stripped from the whole string, values included,
        // so a JSON value {"a":1,"b":2} is rendered as a:1b:2.
        return sb.toString().replace("{", "").replace("\"", "").replace(",", "").replace("}", "");
    }

    protected void addQueryItem(QueryItem item)
    {
        if(mParams == null)
        {
            mParams = new ArrayList<QueryItem>();
        }

        mParams.add(item);
    }
    public List<NameValuePair> formatParams()
    {
        List<NameValuePair> params = null;
        // Returns null, not an empty list, when no items were added.
        if(mParams != null && mParams.size() != 0)
        {
            params = new ArrayList<NameValuePair>();

            for(int i = 0; i < mParams.size(); i++)
            {
                // Each value must be a String here, since it is cast before being paired with its
                // key.
                BasicNameValuePair pair = new BasicNameValuePair( mParams.get(i).getKey(),
                                                                  (String)mParams.get(i).getValue());

                params.add(pair);
            }
        }

        return params;
    }
}
