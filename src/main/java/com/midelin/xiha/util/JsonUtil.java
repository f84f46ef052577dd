/*
 * Turns JSON response strings into bean lists: device bindings from the "data" array and online
 * music entries from the "music" array. Items are appended as they are parsed, so a JSONException
 * on a later entry returns the items read before it, and a malformed top level returns an empty
 * list. Errors are only printed.
 */
package com.midelin.xiha.util;

import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.bean.OnlineMediaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static List<BindInfo> getDevInfo(String result){
		List<BindInfo> devList = new ArrayList<BindInfo>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			for (int i=0;i<jsonArray.length();i++) {
				BindInfo bindInfo = new BindInfo();
				JSONObject subObj = jsonArray.getJSONObject(i);
				// getString throws when a key is missing, which ends the loop for that entry and
				// every later one.
				bindInfo.setNickName(subObj.getString("nickName"));
				bindInfo.setDevSN(subObj.getString("devSN"));
				bindInfo.setManager(true);//获取设备时暂时设为true
				bindInfo.setfamilyRole(subObj.getString("familyRole"));
				devList.add(bindInfo);
			}
			return devList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return devList;
	}
	
	/**
	 * 获取所有在线音乐
	 * 
	 * @param result
	 *            json格式字符串
	 */
	public static List<OnlineMediaItem> getMusicData(String result) {
		List<OnlineMediaItem> musicList = new ArrayList<OnlineMediaItem>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			JSONArray jsonArray = jsonObj.getJSONArray("music");
			for (int i = 0; i < jsonArray.length(); i++) {
				OnlineMediaItem music = new OnlineMediaItem();
				JSONObject subObj = jsonArray.getJSONObject(i);
				music.setId(subObj.getString("id"));
				music.setTitle(subObj.getString("title"));
				// The JSON key is music_Url, and its value is stored as the item's path.
				music.setPath(subObj.getString("music_Url"));
				musicList.add(music);
			}
			return musicList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return musicList;
	}
}
