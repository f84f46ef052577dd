/*
 * Groups the SDK's shared integer codes and request path strings into nested interfaces, so that
 * callers refer to them by name, as in Constants.ServerError.OK. Interface fields are implicitly
 * public, static and final, so each of these ints and strings is a compile-time constant that
 * callers copy into their own code. Several groups reuse the same numbers with different meanings:
 * 0 is OK in ServerError, RequestError, CommonError and OperationError, but it is FAIL in Result.
 * A caller must therefore know which group a returned code belongs to before it compares it.
 */
package com.seltazo.sdk.bmtools.constants;

public class Constants {

	/**
	 * Codes returned by the server. OK is 0 and every failure is negative. The later codes fall
	 * into bands by hundreds: -1xx, -2xx for message body, send and receive, and -3xx for the sync
	 * key. No code is defined for -17.
	 */
	public interface ServerError {

		final int OK = 0;
		final int PROTOBUF_ERROR = -1;
		final int INVALID_PARAM = -2;
		final int ERROR_OP = -3;
		final int NOT_FOUND = -4;
		final int ACCOUNT_NOT_FOUND = -5;
		final int ACCOUNT_EXISTED = -6;
		final int INVALID_PASSWORD = -7;
		final int OVER_SPEED = -8;
		final int THREE_INCORRECT_PASSWORD = -9;
		final int WITHOUT_VERIFYCODE_LOGIN = -10;
		final int INVALID_VERIFYCODE = -11;
		final int NEEDLESS_ACQUIRE_VERIFYCODE = -12;
		final int ALREADY_IM_LOGIN = -13;
		final int NOT_IM_LOGIN = -14;
		final int NO_SECRET = -15;
		final int ERR_SECRET = -16;
		final int INVALID_SID = -18;
		final int APPID_NOT_FOUND = -101;
		final int APPID_EXPIRED = -102;
		final int APPID_OVER_FLOW = -103;
		final int INVALID_SNAP_REQ = -104;
		final int INVALID_MONITOR_REQ = -105;
		final int ERROR_SNAP_SIGNATURE = -106;

		final int ERROR_MSG_BODY = -201;
		final int SEND_MSG_FAIL = -202;
		final int RECV_MSG_FAIL = -203;

		final int ERROR_SYNCKEY = -301;
	}

	/**
	 * Request-side codes, separate from ServerError. The values -1 to -6 overlap with ServerError,
	 * so a -1 here does not mean PROTOBUF_ERROR.
	 */
	public interface RequestError {

		final int OK = 0;
		final int KERROR_NBA_NOT_BD_DEVICE = -1;
		final int KERROR_NBA_COMMAND_ERROR = -2;
		final int KERROR_NBA_PACKAGE_SIZE_EXCEED = -3;
		final int KERROR_NBA_INVALID_PARA = -4;
		final int KERROR_NBA_PARSE_PACKAGE_ERROR = -5;
		final int KERROR_NBA_PACKAGE_NUMBER_ERROR = -6;
	}

	/**
	 * Every entry is a path relative to a host and shares the same "/cgi-bin/seltazo-bin/" prefix;
	 * no host or scheme appears here.
	 */
	public interface ApiPath {
		final String addScorePath = "/cgi-bin/seltazo-bin/add_score";
		final String getPresentPath = "/cgi-bin/seltazo-bin/get_present";
		final String getScoreRulePath = "/cgi-bin/seltazo-bin/get_score_rule";
		final String exchangePresentPath = "/cgi-bin/seltazo-bin/exchange_present";
		final String getExchangeInfoPath = "/cgi-bin/seltazo-bin/get_exchange_info";
		final String getBabyLabelsPath = "/cgi-bin/seltazo-bin/get_baby_labels";
		final String getTimingConfigPath = "/cgi-bin/seltazo-bin/get_timing_config";
		final String getSongListPath = "/cgi-bin/seltazo-bin/get_song_list";
		final String opSongListPath = "/cgi-bin/seltazo-bin/op_song_list";
		final String pushSongToToyPath = "/cgi-bin/seltazo-bin/push_song_to_toy";
		final String feedBackPath = "/cgi-bin/seltazo-bin/feed_back";
		final String sdkReportLogPath = "/cgi-bin/seltazo-bin/sdk_report_log";
		final String getTingtingHomePath = "/cgi-bin/seltazo-bin/get_tingting_home";
		final String sdkGetAlbumCategoryPath = "/cgi-bin/seltazo-bin/sdk_get_album_category";
		final String sdkGetAlbumDetailPath = "/cgi-bin/seltazo-bin/sdk_get_album_detail";
		final String sdkGetOssTokenPath = "/cgi-bin/seltazo-bin/sdk_get_oss_token";
		final String collectionPostPath = "/cgi-bin/seltazo-bin/collection_post";
		final String sdkPushMediaToyPath = "/cgi-bin/seltazo-bin/sdk_push_media_toy";
		final String getAllTvResPath = "/cgi-bin/seltazo-bin/get_all_tv_res";
		final String sdkJsonReportPath = "/cgi-bin/seltazo-bin/sdk_json_report";
		final String storeVoicePath = "/cgi-bin/seltazo-bin/store_voice";
		final String cancelStoreVoicePath = "/cgi-bin/seltazo-bin/cancel_store_voice";
		final String getStoreVoicesPath = "/cgi-bin/seltazo-bin/get_store_voices";
		final String getServerMsgPath = "/cgi-bin/seltazo-bin/get_server_msg";
		final String getCradleMediaPath = "/cgi-bin/seltazo-bin/get_cradle_media";
		final String sendEmotionVoicePath = "/cgi-bin/seltazo-bin/send_emotion_voice";

		final String sdkLoginPath = "/cgi-bin/seltazo-bin/sdk_login";
		final String registPath = "/cgi-bin/seltazo-bin/regist";
		final String initPath = "/cgi-bin/seltazo-bin/init";
		final String sdkSyncPath = "/cgi-bin/seltazo-bin/sdk_sync";
		final String sdkBindPath = "/cgi-bin/seltazo-bin/sdk_bind";
		final String sdkUploadvoicePath = "/cgi-bin/seltazo-bin/sdk_uploadvoice";
		final String sdkLogoutPath = "/cgi-bin/seltazo-bin/sdk_logout";
		final String sdkSendSystemPath = "/cgi-bin/seltazo-bin/sdk_send_system";
		final String getContactPath = "/cgi-bin/seltazo-bin/get_contact";
		final String sdkOplogPath = "/cgi-bin/seltazo-bin/sdk_oplog";
		final String acquireVerifyCodePath = "/cgi-bin/seltazo-bin/acquire_verify_code";
		final String phoneNumberVerifyPath = "/cgi-bin/seltazo-bin/phone_number_verify";
		final String resetPasswordPath = "/cgi-bin/seltazo-bin/reset_password";
		final String uploadImagePath = "/cgi-bin/seltazo-bin/upload_image";
		final String sdkSubscribeRadioPath = "/cgi-bin/seltazo-bin/sdk_subscribe_radio";
		final String toyBornPath = "/cgi-bin/seltazo-bin/toy_born";
		final String sdkGetConfigPath = "/cgi-bin/seltazo-bin/sdk_get_config";
		final String getFirstPageDisplayResourcesPath = "/cgi-bin/seltazo-bin/get_first_page_display_resources";
		final String snssyncPath = "/cgi-bin/seltazo-bin/snssync";
		final String getOpMsgPath = "/cgi-bin/seltazo-bin/get_op_msg";
		final String getToyStatusPath = "/cgi-bin/seltazo-bin/get_toy_status";
		final String getEmotionVoicePath = "/cgi-bin/seltazo-bin/get_emotion_voice";
		final String getEmotionStatusPath = "/cgi-bin/seltazo-bin/get_emotion_status";
		final String pepperAuthPath = "/cgi-bin/seltazo-bin/pepper_auth";
		final String sdkGetRadioDetailPath = "/cgi-bin/seltazo-bin/sdk_get_radio_detail";
		final String sdkGetRadioInfoPath = "/cgi-bin/seltazo-bin/sdk_get_radio_info";
		final String sdkGetResouceInfoPath = "/cgi-bin/seltazo-bin/sdk_get_resouce_info";

	}

	/**
	 * Flag, Visibility, State, Toggle and Switch all encode a two-valued choice as 0 and 1, with 0
	 * as the negative value.
	 */
	public interface Flag {
		final int NONE = 0;
		final int YES = 1;
	}

	/**
	 * PhoneCodeStatus runs from NONE = 0 to MAX = 3, with NORMAL and TIMEOUT in between.
	 */
	public interface PhoneCodeStatus {
		final int NONE = 0;
		final int NORMAL = 1;
		final int TIMEOUT = 2;
		final int MAX = 3;
	}

	public interface MsgType {
		final int TEXT = 1;
		final int IMAGE = 2;
		final int VOICE = 3;
		final int SYSTEM = 4;
	}

	/**
	 * The request types are numbered from 1 upward; none of them uses 0.
	 */
	public interface RequestType {
		final int ADD_SCORE = 1;
		final int SYNC_PRESENT = 2;
		final int SYNC_SCORE_RULE = 3;
		final int EXCHANGE_PRESENT = 4;
		final int GET_EXCHANGE_INFO = 5;
		final int SYNC_ALBUMS = 6;
	}

	public interface Mode {
		final int NORMAL = 1;
		final int ADV = 2;
		final int GAME = 3;
		final int APP = 4;
		final int UPDATE = 5;
	}

	public interface Visibility {
		final int NO = 0;
		final int YES = 1;
	}

	public interface PairFlag {
		final int NORMAL = 0;
		final int ADV = 1;
	}

	/**
	 * The serial type values are 1 to 3. Lower-case interface and field names are used here,
	 * unlike most of the other groups.
	 */
	public interface serialTypes {
		public static final int toy_v1 = 1;
		public static final int toy_v2_old = 2;
		public static final int toy_v2_new = 3;
	}

	/**
	 * These four states are numbered 0 to 3, starting from loginOrLogout_First.
	 */
	public interface HuaWeiFlag {
		public static final int loginOrLogout_First = 0;
		public static final int getHuaweiToken = 1;
		public static final int loginOrLogout_Success = 2;
		public static final int loginOrLogout_Error = 3;
	}

	/**
	 * 位标志，可用 | 组合
	 */
	public interface FlagBits {
		/**
		 * Each flag sets a single distinct bit, so a combined value can be tested with &. For
		 * example, flagA | flagC = 0x0005, and (0x0005 & flagC) != 0. Note that flagG is 0x0020
		 * and flagF is 0x0040, so the bit order does not follow the letters.
		 */
		public static final int flagA = 0x0001;
		public static final int flagB = 0x0002;
		public static final int flagC = 0x0004;
		public static final int flagD = 0x0008;
		public static final int flagE = 0x0010;
		public static final int flagG = 0x0020;
		public static final int flagF = 0x0040;
	}

	public interface State {
		final int OFF = 0;
		final int ON = 1;
	}

	public interface Toggle {
		final int DISABLED = 0;
		final int ENABLED = 1;
	}

	public interface Switch {
		final int CLOSE = 0;
		final int OPEN = 1;
	}

	// 注意：此处 OK 为 1
	public interface Result {
		final int OK = 1;
		/**
		 * FAIL is 0, which equals OK in ServerError and CommonError. Testing a Result value
		 * against one of those OK constants therefore reverses its meaning.
		 */
		final int FAIL = 0;
	}

	/**
	 * Order counts from FIRST = 1 and has no zero value. Stage, by contrast, reserves 0 for NONE.
	 */
	public interface Order {
		final int FIRST = 1;
		final int SECOND = 2;
		final int THIRD = 3;
		final int FOURTH = 4;
		final int FIFTH = 5;
		final int SIXTH = 6;
		final int SEVENTH = 7;
		final int EIGHTH = 8;
	}

	/**
	 * The names of CommonError and OperationError only spell out their numbers. Their meaning
	 * comes from whichever caller returns them.
	 */
	public interface CommonError {
		final int OK = 0;
		final int MINUS_ONE = -1;
		final int MINUS_TWO = -2;
		final int MINUS_THREE = -3;
		final int MINUS_FOUR = -4;
		final int MINUS_FIVE = -5;
		final int MINUS_SIX = -6;
	}

	public interface OperationError {
		final int OK = 0;
		final int MINUS_ONE = -1;
		final int MINUS_TWO = -2;
		final int MINUS_THREE = -3;
		final int MINUS_FOUR = -4;
	}

	public interface Sign {
		final int NEGATIVE = -1;
		final int ZERO = 0;
		final int POSITIVE = 1;
	}

	public interface Level {
		final int LOW = 0;
		final int MIDDLE = 1;
		final int HIGH = 2;
	}

	public interface Stage {
		final int NONE = 0;
		final int FIRST = 1;
		final int SECOND = 2;
		final int THIRD = 3;
		final int FOURTH = 4;
	}

	public interface Choice {
		final int FIRST = 1;
		final int SECOND = 2;
	}

	/**
	 * Each id code equals 1000000000 plus the number in its name. For example, idCode122 =
	 * 1000000000 + 122, the same 122 held by ONEHUNDREDTWENTYTWO below.
	 */
	public static final int idCode122 = 1000000122;
	public static final int idCode91 = 1000000091;
	public static final int idCode89 = 1000000089;
	public static final int idCode90 = 1000000090;

	public static final int ZERO = 0;
	public static final int INT_ZERO = 0;
	public static final int ONE = 1;
	public static final int INT_ONE = 1;
	public static final int EIGHT = 8;
	public static final int TEN = 10;
	public static final int EIGHTEEN = 18;
	public static final int THIRTYNINE = 39;
	public static final int SIXTYTHREE = 63;
	public static final int SEVENTYTWO = 72;
	public static final int EIGHTYNINE = 89;
	public static final int NINETY = 90;
	public static final int NINETYONE = 91;
	public static final int ONEHUNDREDTWENTYTWO = 122;
	public static final int TWOTHOUSANDFOUR = 2004;

	public static final int MINUS_ONE = -1;
	public static final int MINUS_HUNDRED = -100;

	public static final int HEX_10001000 = 0x10001000;
	public static final int HEX_0FFF0001 = 0x0FFF0001;
	public static final int HEX_0FFF0002 = 0x0FFF0002;

}
