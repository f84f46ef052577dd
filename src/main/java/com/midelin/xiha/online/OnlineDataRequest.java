/*
 * Loads one page of online content for a given item in a worker job and turns the server's JSON
 * into OnlineMediaItem lists. onDataLoad picks the request from the item's type. A Root item asks
 * for the top-level category names, while a List or Album item asks for its own children by id and
 * title. Each branch fetches 20 entries from the stored offset and hands the response to a
 * matching parser, which builds items whose types steer the next request when one of them is
 * opened.
 */
package com.midelin.xiha.online;

import android.util.Log;

import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.ThreadPool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDataRequest extends DataRequest {

	public OnlineDataRequest(XihaApplication app, OnlineMediaItem data,
			int offset) {
		super(app, data, offset);
	}

	@Override
	public ArrayList<OnlineMediaItem> onDataLoad(ThreadPool.JobContext jobcontext) {
		// Stays null when there is no item or its type is not Root, List or Album. This null
		// return is distinct from the empty list the parsers give when a response is missing.
		ArrayList<OnlineMediaItem> list = null;
		if (mData != null) {
			if (mData.getType().equals(OnlineContentType.ONLINE_CONTENT_ROOT)) {
				// A Root request sends the List type with an empty id and title, and the reply is
				// a flat array of category names.
				ServerResponse.XIHAAllContentTypesNewResponse response = XihaServer
						.getInstance()
						.getThirdPartContent(mData,
								OnlineContentType.ONLINE_CONTENT_LIST, "", "",
								mOffset, 20);
				list = parseAllTypesResponseNew(response);
			} else if (mData.getType().equals(
					OnlineContentType.ONLINE_CONTENT_LIST)
					|| mData.getType().equals(
							OnlineContentType.ONLINE_CONTENT_ALBUM)) {
				Log.d("REJIN", "REJIN onDataLoad mData.getTitle():"
						+ mData.getTitle() + ",mOffset:" + mOffset);
				// List and Album items both pass their own type, id and title, so the same call
				// serves categories and albums.
				ServerResponse.XIHAAllContentTypesNewResponse response = XihaServer
						.getInstance().getThirdPartContent(mData,
								mData.getType(), mData.getId(),
								mData.getTitle(), mOffset, 20);
				list = parseDataResponseNew(response);
			}

		}
		return list;
	}

	@Override
	public ArrayList<OnlineMediaItem> run(ThreadPool.JobContext jobcontext) {
		return super.run(jobcontext);
	}

	private static ArrayList<OnlineMediaItem> parseAllTypesResponse(
			ServerResponse.XIHAAllContentTypesResponse response) {
		ArrayList<OnlineMediaItem> list = new ArrayList<OnlineMediaItem>();
		if (response != null && response.alltypes != null) {
			JSONArray array = response.alltypes;
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject object = array.getJSONObject(i);
					OnlineMediaItem newItem = new OnlineMediaItem();
					newItem.setCategory(object.getString("category"));
					newItem.setId(object.getString("id"));
					newItem.setTitle(object.getString("menu_name"));
					newItem.setType(OnlineContentType.ONLINE_CONTENT_LIST);
					newItem.setPath(object.getString("request_Url")
							+ object.getString("menu_name"));
					if (object.has("subFolder")) {
						ArrayList<OnlineMediaItem> subList = new ArrayList<OnlineMediaItem>();
						JSONArray subFiles = object.getJSONArray("subFolder");
						for (int count = 0; count < subFiles.length(); count++) {
							JSONObject subObject = subFiles.getJSONObject(count);
							OnlineMediaItem item = new OnlineMediaItem();
							item.setCategory(subObject.getString("category"));
							item.setId(subObject.getString("id"));
							item.setTitle(subObject.getString("menu_name"));
							item.setThumb(subObject.getString("image_Url"));
							item.setPath(subObject.getString("image_Url")
									+ subObject.getString("menu_name"));
							item.setType(OnlineContentType.ONLINE_CONTENT_LIST);
							subList.add(item);
						}
						newItem.setSubContent(subList);
					}
					list.add(newItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	private static ArrayList<OnlineMediaItem> parseAllTypesResponseNew(
			ServerResponse.XIHAAllContentTypesNewResponse response) {
		// Each array element is a bare string used as id, title and path alike. Every item gets
		// the List type, so opening one goes down the List/Album branch of onDataLoad. A malformed
		// element is skipped and the rest are still parsed.
		ArrayList<OnlineMediaItem> list = new ArrayList<OnlineMediaItem>();
		if (response != null && response.alltypes != null) {
			JSONArray array = response.alltypes;
			for (int i = 0; i < array.length(); i++) {
				try {
					String object = array.getString(i);
					OnlineMediaItem newItem = new OnlineMediaItem();
					newItem.setCategory("subList");
					newItem.setId(object);
					newItem.setTitle(object);
					newItem.setType(OnlineContentType.ONLINE_CONTENT_LIST);
					newItem.setPath(object);
					list.add(newItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	private ArrayList<OnlineMediaItem> parseDataResponseNew(
			ServerResponse.XIHAAllContentTypesNewResponse response) {
		ArrayList<OnlineMediaItem> list = new ArrayList<OnlineMediaItem>();

		if (response != null && response.alltypes != null) {
			JSONArray array = response.alltypes;
			// res holds paging data for the whole reply; its total and offset are copied onto
			// every item in the page.
			JSONObject resInfo = response.res;
			for (int i = 0; i < array.length(); i++) {
				// A JSON error in one entry drops only that entry; the loop goes on with the next.
				try {
					JSONObject object = array.getJSONObject(i);
					OnlineMediaItem newItem = new OnlineMediaItem();
					newItem.setCategory(object.getString("content"));
					newItem.setId(object.getString("contentId"));
					newItem.setTitle(object.getString("content"));
					// optString gives an empty string for a missing key, so size is set only when
					// the reply has a non-empty value.
					String size = object.optString("mp3_audio_size");
					if (size != null && !size.equals("")) {
						newItem.setSize(size);
					}
					if (object.has("albumId")) {
						newItem.setAlbumId(object.getString("albumId"));
					}
					if (resInfo.has("total")) {
						newItem.setmTotal(Integer.parseInt(resInfo
								.getString("total")));
					}
					if (resInfo.has("offset")) {
						newItem.setmOffset(Integer.parseInt(resInfo
								.getString("offset")));
					}
					// Only a contentType of exactly "album" yields an Album item, which onDataLoad
					// can page into further; any other value makes a playable sound item.
					if (object.getString("contentType").equals("album")) {
						newItem.setType(OnlineContentType.ONLINE_CONTENT_ALBUM);
					} else {
						newItem.setType(OnlineContentType.ONLINE_CONTENT_MUSIC);
					}

					// The media URL is used when present. Without it, the path is the content text
					// followed by the image URL, so "a" and "b" give "ab".
					if (object.has("contenturl_media")) {
						newItem.setPath(object.getString("contenturl_media"));
					} else {
						newItem.setPath(object.getString("content")
								+ object.getString("contenturl_img"));
					}

					newItem.setThumb(object.getString("contenturl_img"));
					list.add(newItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	private ArrayList<OnlineMediaItem> parseDataResponse(
			ServerResponse.XIHALoadMusicResponse response) {
		ArrayList<OnlineMediaItem> list = new ArrayList<OnlineMediaItem>();
		if (response != null && response.jsonArray != null) {
			try {
				JSONArray jsonArray = response.jsonArray;
				for (int i = 0; i < jsonArray.length(); i++) {
					OnlineMediaItem info = new OnlineMediaItem();
					JSONObject obj = jsonArray.getJSONObject(i);
					info.setId(obj.getString("id"));
					info.setType(OnlineContentType.ONLINE_CONTENT_MUSIC);
					info.setTitle(obj.getString("title"));
					info.setPath(obj.getString("music_Url"));
					info.setThumb(obj.getString("image_Url"));
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
