/*
 * Turns raw server reply strings into parsed holders, one nested class per kind of reply, where
 * each constructor does all the parsing and leaves its results in public fields. Most constructors
 * parse an empty object when given null, read code and info with opt methods so absent keys become
 * empty strings, and then copy values out of data into strings or beans. Most catch and print
 * parse errors, so the caller gets an object whose later fields are simply unset; XIHAunReadCount
 * and GetPushResponse instead throw to the caller.
 */
package com.midelin.xiha.server;

import com.alibaba.fastjson.JSON;
import com.midelin.xiha.bean.AppVersionInfo;
import com.midelin.xiha.bean.BannerInfo;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.bean.ChatMsgInfo;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.bean.VoiceNameInfo;
import com.midelin.xiha.bean.localRecentInfo;
import com.litesuits.android.log.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装各类服务的响应内容
 */
public class ServerResponse
{

    public static class XIHAAppVersionResponse
    {
        public AppVersionInfo mVersionInfo;

        public XIHAAppVersionResponse(String response)
        {
            // Maps the whole reply onto AppVersionInfo through fastjson by matching JSON keys to
            // bean properties; the code and info envelope read elsewhere is not examined here.
            mVersionInfo = JSON.parseObject(response, AppVersionInfo.class);
        }
    }

    /**
     * Generic reply envelope: code and info as strings, empty when missing, data only when it is a
     * JSON object, and information keeping the whole parsed reply for keys not copied out.
     */
    public static class XIHAServerBaseResponse
    {
        public String code;
        public String info;
        public JSONObject data;
        public JSONObject information;

        public XIHAServerBaseResponse(String response) {
            try {
                if(response != null ){
                     information  = new JSONObject(response);
                }else{
                    information = new JSONObject();
                }
                    this.code = information.optString("code");
                    // optJSONObject gives null when data is absent or holds an array or a string,
                    // so callers must check data before use.
                    this.data = information.optJSONObject("data");
                this.info = information.optString("info");

                } catch(JSONException e){
                    e.printStackTrace();
                }
            }

        /**
         * Re-parses another reply into this same instance, overwriting information, code and data
         * but leaving info as set by the previous parse.
         */
        public void getLoginResponse(String response) {
            try {
                if(response != null ){
                    information  = new JSONObject(response);
                }else{
                    information = new JSONObject();
                }
                this.code = information.optString("code");
                this.data = information.optJSONObject("data");
            }catch(JSONException e){
                e.printStackTrace();
              }
         }
        /**
         * Reads code as an integer; optInt yields 0 when code is missing or not numeric, so a
         * reply without a code is treated like code 0 and its data is read.
         */
        public static class XIHAServerLocalVoiceNameResponse {
            public JSONObject information;
            public int code;
            public String info;
            public JSONArray data;
            public String voiceName;
            public String type;
            public String status;
            public String mode;

            public XIHAServerLocalVoiceNameResponse(String response) {
                try {
                    if(response != null ){
                        information  = new JSONObject(response);
                    }else{
                        information = new JSONObject();
                    }
                    this.code = information.optInt("code");
                    this.info = information.optString("info");
                   if (code == 0) {
                       data = information.optJSONArray("data");

                           if (data != null && data.length() > 0) {
                               // Only the first element of data is read and the rest are ignored;
                               // that element must be a JSON object for the four fields to be
                               // filled.
                               JSONObject jo = data.optJSONObject(0);
                               voiceName = jo.optString("voiceName");
                               type = jo.optString("type");
                               status = jo.optString("status");
                               mode = jo.optString("mode");
                           }

                   }
              }catch(JSONException e){
              e.printStackTrace();
              }
            }
        }
    }

    /**
     * Reply of getContentType (old form): alltypes is the array of menus.
     */
    public static class XIHAAllContentTypesResponse {
        public JSONArray alltypes;

        public XIHAAllContentTypesResponse(String response) {
            try {
                JSONObject jsonObject = response != null ? new JSONObject(response) : new JSONObject();
                // alltypes stays null when the key is missing or does not hold an array.
                this.alltypes = jsonObject.optJSONArray("alltypes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reply of getContentType_new: the children of one node under data (category names for the
     * root, albums or sounds below it) and res {total, offset}. The node's total is set from res,
     * so its screen knows when no more pages are left.
     */
    public static class XIHAAllContentTypesNewResponse {
        public JSONArray alltypes;
        public JSONObject res;

        public XIHAAllContentTypesNewResponse(String response, OnlineMediaItem item) {
            try {
                JSONObject jsonObject = response != null ? new JSONObject(response) : new JSONObject();
                this.alltypes = jsonObject.optJSONArray("data");
                this.res = jsonObject.optJSONObject("res");
                if (item != null && res != null && res.has("total")) {
                    // alltypes and res are already set before this point, so a total that does not
                    // parse as an integer only skips the update: the broad catch absorbs the
                    // NumberFormatException and item keeps its old total.
                    item.setmTotal(Integer.parseInt(res.getString("total")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one VoiceNameInfo per element of data; dataArrayList stays null when data is missing
     * or empty, and code is kept as a string.
     */
    public static class XIHAGetVoiceNameResponse{
        public JSONArray jsonArray;
        public ArrayList<VoiceNameInfo> dataArrayList;
        public String code;
        public JSONObject jsonObject;
     public XIHAGetVoiceNameResponse(String response){
         try{
             if(response != null){
                jsonObject  = new JSONObject(response);

             }else{
                 jsonObject = new JSONObject();
             }
             this.code = jsonObject.optString("code");
             jsonArray = jsonObject.optJSONArray("data");
             if (jsonArray != null && jsonArray.length() > 0) {
                 dataArrayList = new ArrayList<VoiceNameInfo>();
                 for (int i = 0; i < jsonArray.length(); i++) {
                     // Every element must be an object with all five keys; getJSONObject and
                     // getString throw on anything missing, which ends the loop while items
                     // already added stay in dataArrayList.
                     JSONObject jsonObj = jsonArray.getJSONObject(i);
                     VoiceNameInfo voiceNameInfo = new VoiceNameInfo();
                     voiceNameInfo.setId(jsonObj.getString("id"));
                     voiceNameInfo.setNameOfPronunciation(jsonObj.getString("nameOfPronunciation"));
                     voiceNameInfo.setAttribute(jsonObj.getString("attribute"));
                     voiceNameInfo.setLanguage(jsonObj.getString("language"));
                     voiceNameInfo.setParameterName(jsonObj.getString("parameterName"));
                     dataArrayList.add(voiceNameInfo);

                 }
               }
         }catch (JSONException e){
             e.printStackTrace();
         }
     }

    }

    public static class XIHAGetDeviceVoiceNameResponse{
        public String code;
        public JSONObject jsonObject, dataObject;
        public String info;
        public String devSN, uid, voiceName, nameOfPronunciation;

        public XIHAGetDeviceVoiceNameResponse(String response){
            try{
                if(response != null ) {
                    jsonObject  = new JSONObject(response);
                }else{
                    jsonObject = new JSONObject();
                }
                // optString returns an empty string for a missing code, so the equals check below
                // never sees null.
                this.code = jsonObject.optString("code");
                this.info = jsonObject.optString("info");

                // The remaining fields are filled only when code is "0" and data is an object with
                // at least one key.
                if (code.equals("0")) {
                    dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null && dataObject.length() > 0) {
                        devSN = dataObject.optString("devSN");
                        uid = dataObject.optString("uid");
                        voiceName = dataObject.optString("voiceName");
                        nameOfPronunciation = dataObject.optString("nameOfPronunciation");
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    public static class XIHAGetSearchContentResponse{
        public JSONObject jsonObject, data;
        public String code;
        public String info;
        public ArrayList<OnlineMediaItem> dataArrayList;



        public XIHAGetSearchContentResponse(String response){
            try{
                if(response != null ){
                    jsonObject  = new JSONObject(response);
                }else{
                    jsonObject = new JSONObject();
                }
                this.code = jsonObject.optString("code");
                this.info = jsonObject.optString("info");
                // data is read here as a single object, not as an array.
                data = jsonObject.optJSONObject("data");

                // When data is missing or has no keys, dataArrayList stays null.
                if (data != null && data.length() > 0) {
                    for(int i = 0; i < data.length(); i++) {
                        dataArrayList = new ArrayList<OnlineMediaItem>();
                        OnlineMediaItem item = new OnlineMediaItem();
                        item.setPath(data.optString("contenturl_media"));
                        item.setTitle(data.optString("content"));
                        item.setOpenId(data.optString("contentId"));
                        item.setThumb(data.optString("contenturl_img"));
                        item.setType(data.optString("contentType"));
                        item.setSize(data.optString("mp3_audio_size"));
                        dataArrayList.add(item);
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
        public static class XIHAGetBannerResponse{
            public ArrayList<BannerInfo> bannerInfos;
            private JSONObject jsonObject;
            private JSONArray dataArray;
            public XIHAGetBannerResponse(String response){
                try {
                    if(response != null ){
                        jsonObject  = new JSONObject(response);
                    }else{
                        jsonObject = new JSONObject();
                    }
                    String code = jsonObject.optString("code");
                    // bannerInfos is created whenever code is "0", so it is an empty list when
                    // data is missing, and null for any other code.
                    if (code != null && code.equals("0")) {
                        dataArray = jsonObject.optJSONArray("data");
                        bannerInfos = new ArrayList<BannerInfo>();
                        for(int i = 0; dataArray != null && i < dataArray.length(); i++) {
                            JSONObject jsonObj = dataArray.getJSONObject(i);
                            BannerInfo bannerInfo = new BannerInfo();
                            // Each banner needs open_id, fileUrl and jumpUrl; a missing key throws
                            // and ends parsing, keeping the banners already added.
                            bannerInfo.open_id = jsonObj.getString("open_id");
                            bannerInfo.image_url = jsonObj.getString("fileUrl");
                            bannerInfo.browser_url = jsonObj.getString("jumpUrl");
                            bannerInfos.add(bannerInfo);
                        }
                    }
                }catch(JSONException e){
                e.printStackTrace();
                }
            }
        }


    public static class XIHALoadMusicResponse{
        public JSONArray jsonArray;
        /**
         * Created up front, so it is empty rather than null when the array is empty or parsing
         * fails.
         */
        public ArrayList<OnlineMediaItem> mediaArray = new ArrayList<OnlineMediaItem>();
        public XIHALoadMusicResponse(String response){
            try {
                // This reply must be a bare JSON array, not the code/info envelope the other
                // classes read.
                jsonArray   = new JSONArray(response);
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int i  = 0; i < jsonArray.length(); i++){
                        OnlineMediaItem  item = new OnlineMediaItem();
                        // Logs every raw element at error level before it is parsed.
                        Log.e("data====",jsonArray.getString(i));
                        // All six keys are required; a missing one throws and stops the loop,
                        // leaving earlier items in mediaArray.
                        item.setId(jsonArray.getJSONObject(i).getString("id"));
                        item.setCategory(jsonArray.getJSONObject(i).getString("category"));
                        item.setTitle(jsonArray.getJSONObject(i).getString("title"));
                        item.setDescription(jsonArray.getJSONObject(i).getString("description"));
                        item.setOpenId(jsonArray.getJSONObject(i).getString("open_id"));
                        item.setPath(jsonArray.getJSONObject(i).getString("music_Url"));
                        mediaArray.add(item);
                    }

                }

            }  catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    public static class XIHAunReadCount{
        public JSONObject jsonObject;
        public String code;
        public JSONObject data;
        public String info;
        public String count;
        /**
         * Parse errors propagate to the caller. data must be an object: when it is missing,
         * optJSONObject returns null and reading count throws NullPointerException.
         */
        public XIHAunReadCount(String response) throws Exception {

            if(response != null ){
                jsonObject = new JSONObject(response);
            }else{
                jsonObject = new JSONObject();
            }
            this.code = jsonObject.optString("code");
            this.info = jsonObject.optString("info");
            this.data = jsonObject.optJSONObject("data");
            this.count = data.optString("count");
        }

    }
    public static class XIHAlistForAppResponse{
        public JSONObject jsonObject;
        public String code;
        public JSONArray  data;
        /**
         * Created up front, so it is empty rather than null when data is missing or parsing fails.
         */
        public ArrayList<ChatMsgInfo> dataArray = new ArrayList<ChatMsgInfo>();
        public XIHAlistForAppResponse(String response){
            try{
                if(response != null){
                    jsonObject = new JSONObject(response);
                }else{
                    jsonObject = new JSONObject();
                }
                this.code = jsonObject.optString("code");
                data = jsonObject.optJSONArray("data");
                if(data != null && data.length() > 0){
                      for(int i  = 0 ; i < data.length(); i++) {
                          ChatMsgInfo chat = new ChatMsgInfo();
                          // uid, fileLen, timeLen, url, fromName, id and the readed and deleted
                          // flags are required, since their get methods throw when absent, while
                          // did, fromDevSN and fromUID fall back to empty strings.
                          chat.uid = data.getJSONObject(i).getString("uid");
                          chat.did = data.getJSONObject(i).optString("did");
                          chat.fileLen = data.getJSONObject(i).getString("fileLen");
                          chat.timeLen = data.getJSONObject(i).getString("timeLen");
                          chat.url = data.getJSONObject(i).getString("url");
                          chat.readed = data.getJSONObject(i).getBoolean("readed");
                          chat.deleted = data.getJSONObject(i).getBoolean("deleted");
                          chat.fromName = data.getJSONObject(i).getString("fromName");
                          chat.fromDevSN = data.getJSONObject(i).optString("fromDevSN");
                          chat.fromUID = data.getJSONObject(i).optString("fromUID");
                          chat.id = data.getJSONObject(i).getString("id");
                          dataArray.add(chat);
                      }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Holds no fields and parses nothing from the reply.
     */
    public static class XIHAplayControlResponse{

    }
    public static class XIHAgetDevStatusResponse{

        public JSONObject jsonObject;
        public String code;
        public String info;
        public String devSN;
        public String value;
        public String voiceName;
        public String mode;
        public String status;
        public JSONArray dataArray;
        public XIHAgetDevStatusResponse(String response){
            try{
                if(response != null ){
                    jsonObject = new JSONObject(response);
                }else{
                    jsonObject = new JSONObject();
                }
                this.code = jsonObject.optString("code");
                this.dataArray = jsonObject.optJSONArray("data");
                if(dataArray != null  && dataArray.length() > 0){
                    // Each element overwrites the same fields, so after the loop they hold the
                    // values of the last element, for example the last device's status when
                    // several are returned.
                    for(int i = 0;i < dataArray.length(); i++){
                        devSN = dataArray.optJSONObject(i).optString("devSN");
                        value = dataArray.optJSONObject(i).optString("value");
                        voiceName = dataArray.optJSONObject(i).optString("voiceName");
                        mode = dataArray.optJSONObject(i).optString("mode");
                        status = dataArray.optJSONObject(i).optString("status");
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }
    public static class XIHAgetDevContentResponse{

        public JSONObject jsonObject;
        public String code;
        public JSONArray dataArray, contentArray;
        public String devSN, type, totalSize, freeSize;
        public String info;
        /**
         * Package-private scratch field reused for each content entry; after parsing it refers to
         * the last entry created, even if that entry was skipped.
         */
        localRecentInfo content;
        public ArrayList<localRecentInfo>   contentList = new ArrayList<localRecentInfo>();
        public XIHAgetDevContentResponse(String response){
            try{
                if(response != null){
                    jsonObject = new JSONObject(response);
                }else{
                    jsonObject = new JSONObject();
                }
                this.code = jsonObject.optString("code");
                this.info = jsonObject.optString("info");
                this.dataArray = jsonObject.optJSONArray("data");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // devSN, type, totalSize and freeSize are overwritten per element and end
                        // with the last device's values, while contentList gathers titles from
                        // every device, each tagged with its own devSN.
                        devSN = dataArray.getJSONObject(i).getString("devSN");
                        type = dataArray.getJSONObject(i).getString("type");
                        totalSize = dataArray.getJSONObject(i).getString("totalSize");
                        freeSize = dataArray.getJSONObject(i).getString("freeSize");
                        contentArray = dataArray.getJSONObject(i).getJSONArray("content");
                        for (int j = 0; j < contentArray.length(); j++) {
                            content = new localRecentInfo();
                            // Entries equal to the empty string are skipped; others are cast to
                            // String, so a non-string entry throws ClassCastException, which the
                            // broad catch below absorbs, keeping titles added so far.
                            if (contentArray.get(j).equals("") || contentArray.get(j) == null) {
                            }else{
                                content.setTitle((String)contentArray.get(j));
                                content.setDevSN(devSN);
                                contentList.add(content);
                            }

                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

     }
    public static class XIHAgetSnStatusInScanningResponse{

        public JSONObject jsonObject;
        public String code;
        public String info;
        public String devSN;
        public String uid;
        public String userDeviceStatus, deviceStatus;
        public String familyRole, nickName;

        public XIHAgetSnStatusInScanningResponse(String response){
            try{
                if(response != null ){
                    jsonObject = new JSONObject(response);
                }else{
                    jsonObject = new JSONObject();
                }
                this.code = jsonObject.optString("code");
                this.info = jsonObject.optString("info");
                // All fields below come from data, which must be an object; if it is missing, the
                // broad catch absorbs the NullPointerException and leaves devSN and the rest null
                // while code and info are already set.
                this.devSN = jsonObject.optJSONObject("data").optString("devSN");
                this.uid = jsonObject.optJSONObject("data").optString("uid");
                this.userDeviceStatus = jsonObject.optJSONObject("data").optString("userDeviceStatus");
                this.deviceStatus = jsonObject.optJSONObject("data").optString("deviceStatus");
                // familyRole is read only when userDeviceStatus is "1", and nickName only when
                // deviceStatus is "1"; otherwise they stay null.
                if (userDeviceStatus.equals("1")) {
                    familyRole = jsonObject.optJSONObject("data").optString("familyRole");
                }
                if (deviceStatus.equals("1")) {
                    nickName = jsonObject.optJSONObject("data").optString("nickName");
                }
            }catch (Exception e){
                 e.printStackTrace();
            }

        }

        }

     public static class XIHAgetDevInfoResponse {
         public JSONObject jsonObject;
         public String code;
         public String info;
         public JSONArray jsonArray;
         public ArrayList<BindInfo>  bindArray = new ArrayList<BindInfo>();
         /**
          * Every key is read with opt methods, so missing keys give empty strings; any exception
          * is swallowed without output, leaving bindArray with the bindings parsed so far.
          */
         public XIHAgetDevInfoResponse(String response){
             try{
                 if(response != null){
                     jsonObject = new JSONObject(response);
                 }else{
                     jsonObject = new JSONObject();
                 }
                 this.code = jsonObject.optString("code");
                 this.info = jsonObject.optString("info");
                 jsonArray = jsonObject.optJSONArray("data");
                 if(jsonArray !=null && jsonArray.length() > 0){

                     for(int i  = 0; i < jsonArray.length(); i++) {

                         BindInfo bindInfo = new BindInfo();
                         bindInfo.setUid(jsonArray.getJSONObject(i).optString("uid"));
                         bindInfo.setDevSN(jsonArray.getJSONObject(i).optString("devSN"));
                         bindInfo.setDid(jsonArray.getJSONObject(i).optString("did"));
                         bindInfo.setNickName(jsonArray.getJSONObject(i).optString("nickName"));
                         bindInfo.setfamilyRole(jsonArray.getJSONObject(i).optString("familyRole"));
                         // Every parsed binding is marked as manager, whatever the reply contains.
                         bindInfo.setManager(true);
                         bindArray.add(bindInfo);
                     }
                 }
             }catch (Exception e){ }
         }

     }
    public static class XIHAlistForAppAlarmResponse{
        public JSONObject jsonObject;
        public String code;
        public  String info;
        public JSONArray  dataArray;
        public String alarm;
        public XIHAlistForAppAlarmResponse(String response){
            try{
                if(response != null ){
                     jsonObject = new JSONObject(response);
                }else{
                jsonObject = new  JSONObject();
            }
            this.code = jsonObject.optString("code");
            this.info = jsonObject.optString("info");
            dataArray = jsonObject.optJSONArray("data");
            if(dataArray != null && dataArray.length() > 0){
                for(int i = 0;i < dataArray.length(); i++){
                    // Each pass overwrites alarm, so only the last element's value remains, and a
                    // missing alarm key throws and ends parsing.
                    alarm =  dataArray.getJSONObject(i).getString("alarm");
                }
            }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    public static class XIHAlistForAppBatteryResponse{
        public JSONObject jsonObject;
        public String code;
        public  String info;
        public JSONArray  dataArray;
        public String value, devSN;
        public XIHAlistForAppBatteryResponse(String response){
            try{
                if(response != null ){
                     jsonObject = new JSONObject(response);
                }else{
                jsonObject = new  JSONObject();
            }
            this.code = jsonObject.optString("code");
            this.info = jsonObject.optString("info");
            dataArray = jsonObject.optJSONArray("data");
            if(dataArray != null  && dataArray.length() > 0 ){
                for(int i = 0;i < dataArray.length(); i++){
                    // devSN and value end up taken from the last element of data, and each element
                    // must have both keys.
                    devSN = dataArray.getJSONObject(i).getString("devSN");
                    value = dataArray.getJSONObject(i).getString("value");
                }
            }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }


    public static class GetPushResponse{
		public JSONObject jsonObject;
		public String code;
		public JSONObject data;     
        /**
         * Reads only code; data is never assigned and stays null. Parse errors are thrown to the
         * caller instead of being printed.
         */
        public GetPushResponse(String response) throws Exception {
			
			if(response != null ){
				this.jsonObject = new JSONObject(response);
			}else{
				this.jsonObject = new JSONObject();
			}
			this.code = jsonObject.optString("code");
		
			
		}
		
	}

}
