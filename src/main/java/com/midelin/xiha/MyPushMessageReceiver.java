/*
 * Handles callbacks from the push service library for this app. When a notification arrives, a
 * numeric badge value in its JSON custom content is applied to the app icon. When a notification
 * is clicked, MainActivity opens in a new task. The bind callback copies the push user id and
 * channel id into static fields of ToyApp and XihaApplication, where other code can read them
 * later. Pass-through messages show their custom content as a Toast, and the tag and unbind
 * callbacks only log or do nothing.
 */
package com.midelin.xiha;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.BadgeUtil;
import com.midelin.xiha.util.ToyApp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。onBind用来处理startWork返回值；
 * onMessage是处理透传消息的；
 * onSetTags()/onDelTags()/onListTags()是tag相关操作的回调；
 * onNotificationClicked()是notification被点击后的回调；
 * onUnbind是stopWork接口的返回值回调
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    /** TAG to Log */
    private static final String TAG = "MyPushMessageReceiver";

    /**
     * Set to the application singleton on every bind callback, and null until onBind has run in
     * this receiver instance.
     */
    XihaApplication xihaApplication;

    /**
     * 接收通知到达的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String notifyString = "title=" + title + " description="
                + description + " customContent=" + customContentString;
        Log.e(TAG, "onNotificationArrived " + notifyString);

        // 从自定义内容的badge字段读取角标数
        if (!TextUtils.isEmpty(customContentString)) {

            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                // optString yields an empty string when the badge key is missing and turns a JSON
                // number such as 3 into "3", so both string and numeric badge values reach the
                // parse below.
                String myvalue = customJson.optString("badge");
                Log.e(TAG, "onNotificationArrived badge:" + myvalue);
                // Integer.valueOf throws NumberFormatException for an empty or non-numeric value,
                // which is caught below and leaves the badge unchanged; for example {"badge":"5"}
                // sets 5, while {"title":"x"} sets nothing.
                BadgeUtil.setBadgeCount(context, Integer.valueOf(myvalue));
            } catch (JSONException e) {
                // Malformed custom content is only printed as a stack trace, and no badge change
                // happens.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);

        // An activity started from a non-Activity context such as the application context needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context.getApplicationContext(), MainActivity.class);
        context.getApplicationContext().startActivity(intent);

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateContent(context, notifyString);
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        // Only logs the outcome; neither tag list is kept.
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
    }

    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind" + " errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "报警 message=" + message
                + " customContentString\t=" + customContentString;

        // 用Toast显示自定义内容：接收器的context不是Activity，不能弹出对话框；自定义内容为空时不显示
        if (!TextUtils.isEmpty(customContentString)) {
            // The whole custom content string is shown as it is, without any JSON parsing.
            Toast.makeText(context, customContentString, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * bind() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示绑定成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        // Fetched on each bind, although the ids below go into static fields and so do not depend
        // on this instance.
        xihaApplication = XihaApplication.getInstance();
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.e(TAG, responseString);
        // The ids are copied into both holders whatever errorCode says, so a bind with a non-zero
        // errorCode still overwrites them with the values passed here.
        ToyApp.pushUid = userId;
        ToyApp.pushChannelId = channelId;
        XihaApplication.pushuid = userId;
        XihaApplication.pushChannelId = channelId;

    }

    /**
     * Writes one verbose log line; the content argument is not printed.
     */
    private void updateContent(Context context, String content) {
        Log.v("1", "updateContent");
    }

    private void requestSetPush(final String uid, final String pushUserId,
            final String pushChannelId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerResponse.GetPushResponse pushResponse = XihaServer.getInstance()
                            .setPush(uid, pushUserId, pushChannelId);
                    if (pushResponse.code.equals("0")) {
                        Log.e(TAG, "push success");
                    } else {
                        Log.e(TAG, "push failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
