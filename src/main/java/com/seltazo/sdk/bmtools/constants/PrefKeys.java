/*
 * Builds SharedPreferences file names and key strings, and holds the fixed key names that are
 * stored under them. withPackagePrefix glues the app package name onto a key, and
 * getDefaultPrefsName uses it to name the default preferences file. buildPepperKey derives a
 * per-device key from an MD5 digest and wraps it with a prefix and a suffix.
 */
package com.seltazo.sdk.bmtools.constants;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.bluetooth.DeviceInfo;
import com.seltazo.sdk.bmtools.file.Digest;
import com.seltazo.sdk.bmtools.log.Logger;

public class PrefKeys {
	private static final String TAG = PrefKeys.class.getName();

	/**
	 * The package name is joined with no separator: a package "a.b" and a key "k" give "a.bk". A
	 * null or empty key returns "" instead of throwing.
	 */
	public static String withPackagePrefix(String key) {
		if (Util.isNullOrNil(key)) {
			Logger.error(TAG, "key is null");
			return "";
		}
		return AppContext.getPackageName() + key;
	}

	public static String getDefaultPrefsName() {
		return withPackagePrefix(StorageKeys.sharePreferencePathDefaultDefaultGlobal);
	}

	/**
	 * 规则：bindId + 设备信息 + macAddress + "vint" 做摘要，
	 * 结果前加 AppContext 给出的前缀，后接 "name_pepper"
	 * 
	 * @return 完整的key
	 */
	public static String buildPepperKey(String bindId, String macAddress) {
		// A null bindId or macAddress is joined as the literal text "null", because this is Java
		// string concatenation. getBytes() uses the platform default charset, so the digest
		// depends on that charset when the inputs are not ASCII.
		String key = bindId + DeviceInfo.getDeviceId() + macAddress + "vint";
		return AppContext.getKeyPrefix() + Digest.getMD5(key.getBytes()) + StorageKeys.namePepper;
	}

	/**
	 * Key and file-name strings for SharedPreferences. Interface members are implicitly public
	 * static final.
	 */
	public interface StorageKeys {
		String sharePreferencePathDefaultDefaultGlobal = "share_preference_path_default_default_global";
		String sharePreferencePathAccountLocalConfig = "share_preference_path_account_local_config";
		String namePepper = "name_pepper";
	}

	public interface AppKeys {
		String APP_ID = "default_preference_key_appid";
		String defaultPreferenceKeyUin = "default_preference_key_uin";
		String defaultPreferenceKeyAppkey = "default_preference_key_appkey";
		String keyRandomSequence = "key_random_sequence";

		String urlSvrIm = "url_svr_im";
		String urlSvrH5 = "url_svr_h5";

		String defaultPreferenceKeyAppDownloadInfo = "default_preference_key_app_download_info";
		String defaultPreferenceKeyRecommendUpdateJson = "default_preference_key_recommend_update_json";
		String defaultPreferenceKeyRecommendUpdateApkReady = "default_preference_key_recommend_update_apk_ready";

	}

	public interface AlbumKeys {
		String allAlbumMd5 = "all_album_md5";
		String allAlbumSongCount = "all_album_song_count";
	}

	public interface RadioKeys {
		String allRadioMd5 = "all_radio_md5";
	}

	public interface ToyKeys {
		String newFriendSet = "new_friend_set";
		String toyBatteryMap = "toy_battery_map";
		String firstPageSongCount = "first_page_data_song_count";
		String firstPageStoryCount = "first_page_data_story_count";
		String newMessageCount = "new_message_count";
		String hasRequestGroupInfo = "has_request_group_info";
		String defaultToyIdLong = "default_toy_id_long";
	}
}
