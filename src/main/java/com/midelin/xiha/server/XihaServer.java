/*
 * A singleton client for the app's server calls. Each public method builds a XihaRequest with one
 * of XihaRequest's static factories, sends it through doPost to a fixed endpoint, and wraps the
 * raw response string in a typed response object. Endpoints hang off two hosts read once from
 * system properties at class load: url for user, software, voice and talking calls, and conUrl for
 * content, feedback and voice-name calls. Calls block until the HTTP exchange ends. A failed
 * request reaches the response constructor as null instead of an exception.
 */
package com.midelin.xiha.server;

import android.util.Log;

import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.server.ServerResponse.GetPushResponse;
import com.midelin.xiha.server.ServerResponse.XIHAAllContentTypesNewResponse;
import com.midelin.xiha.server.ServerResponse.XIHAAllContentTypesResponse;
import com.midelin.xiha.server.ServerResponse.XIHAAppVersionResponse;
import com.midelin.xiha.server.ServerResponse.XIHAGetBannerResponse;
import com.midelin.xiha.server.ServerResponse.XIHAGetDeviceVoiceNameResponse;
import com.midelin.xiha.server.ServerResponse.XIHAGetSearchContentResponse;
import com.midelin.xiha.server.ServerResponse.XIHAGetVoiceNameResponse;
import com.midelin.xiha.server.ServerResponse.XIHALoadMusicResponse;
import com.midelin.xiha.server.ServerResponse.XIHAServerBaseResponse;
import com.midelin.xiha.server.ServerResponse.XIHAServerBaseResponse.XIHAServerLocalVoiceNameResponse;
import com.midelin.xiha.server.ServerResponse.XIHAgetDevContentResponse;
import com.midelin.xiha.server.ServerResponse.XIHAgetDevInfoResponse;
import com.midelin.xiha.server.ServerResponse.XIHAgetDevStatusResponse;
import com.midelin.xiha.server.ServerResponse.XIHAgetSnStatusInScanningResponse;
import com.midelin.xiha.server.ServerResponse.XIHAlistForAppAlarmResponse;
import com.midelin.xiha.server.ServerResponse.XIHAlistForAppBatteryResponse;
import com.midelin.xiha.server.ServerResponse.XIHAlistForAppResponse;
import com.midelin.xiha.server.ServerResponse.XIHAunReadCount;
import com.litesuits.http.request.content.multi.InputStreamPart;

public class XihaServer extends HttpBaseServer {

	/**
	 * Created on the first getInstance call and reused after that, so every caller shares one
	 * client and its base URLs.
	 */
	private static XihaServer mInstance;
	//
	// 域名
	public static String url = System.getProperty("xiha.url", "https://203.0.113.10");

	/**
	 * Same scheme as url, but for the content host behind URL_BASE_CONTENT_SPEECH and
	 * URL_BASE_TEST.
	 */
	public static String conUrl = System.getProperty("xiha.conUrl", "https://content.example");

	// 用户
	private static final String URL_BASE_USER = url + "/YottoServ/User";
	// 软件
	private static final String URL_BASE_FIRMWARE = url + "/YottoServ/Software";

	// 音频消息
	private static final String URL_BASE_AUDIOMSG = url + "/YottoServ/Voice";
	/**
	 * Used only by listForApp. Other voice-message calls go to URL_BASE_AUDIOMSG.
	 */
	private static final String URL_BASE_CHAT = url + "/YottoServ/VoiceNew";
	/**
	 * Base for device status, device content and playback control. getDevStatus and GetVoiceName
	 * both post to its "/getDevStatus" endpoint.
	 */
	private static final String URL_BASE_TALKING = url + "/YottoServ/Talking";

	/**
	 * Song and content servlet on the content host, used for music lists, content types, banners
	 * and title search.
	 */
	private static final String URL_BASE_CONTENT_SPEECH = conUrl+"/javaweixinrobot/SongServlet";
	/**
	 * Root of the content host's web app. Feedback and voice-name calls add their own servlet path
	 * to it, such as "/ListServlet/getVoiceName".
	 */
	private static final String URL_BASE_TEST = conUrl+"/javaweixinrobot";

	/**
	 * Lazy creation with a null check and no locking. The first call constructs the client, and
	 * later calls return the same object.
	 */
	public static XihaServer getInstance() {
		if (mInstance == null) {
			mInstance = new XihaServer();
		}
		return mInstance;
	}

	/**
	 * Posts the mobile number to User/getVerifyCode and returns only the generic base wrapper
	 * around the reply.
	 */
	public XIHAServerBaseResponse getVerifyCode(String mobile) {
		XihaRequest request = XihaRequest.createRequestForGetVerifyCode(mobile);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_USER + "/getVerifyCode", request));
		return response;
	}

	/**
	 * Posts to User/login with the mobile number, the code from getVerifyCode, and the client
	 * serial and info strings.
	 */
	public XIHAServerBaseResponse login(String mobile, String verifyCode,
			String clientSN, String clientInfo) {
		XihaRequest request = XihaRequest.createRequestForLogin(mobile,
				verifyCode, clientSN, clientInfo);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_USER + "/login", request));
		return response;
	}

	public XIHAServerBaseResponse setFamilyRole(String uid, String familyRole) {
		XihaRequest request = XihaRequest
				.createRequestForSetFamilyRole(uid, familyRole);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_USER + "/setFamilyRole", request));
		return response;
	}

	public XIHAServerBaseResponse modifyNickName(String uid, String devSN,
			String nickName) {
		XihaRequest request = XihaRequest.createRequestForModifyNickName(uid,
				devSN, nickName);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_USER + "/modifyNickName", request));
		return response;
	}

	/**
	 * Binds a device serial to a user with a nickname and family role. unbindDev reverses this
	 * with just the uid and serial.
	 */
	public XIHAServerBaseResponse bindDev(String uid, String devSN,
			String nickName, String familyRole) {
		XihaRequest request = XihaRequest.createRequestForBindDev(uid, devSN,
				nickName, familyRole);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_USER + "/bindDev", request));
		return response;
	}

	public XIHAServerBaseResponse unbindDev(String uid, String devSN) {
		XihaRequest request = XihaRequest.createRequestForUnbindDev(uid, devSN);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_USER + "/unbindDev", request));
		return response;
	}

	/**
	 * Unlike most calls, the reply is parsed into XIHAgetDevInfoResponse rather than the base
	 * wrapper.
	 */
	public XIHAgetDevInfoResponse getDevInfo(String uid, String clientSN,
			String devSN) {
		XihaRequest request = XihaRequest.createRequestForGetDevInfo(uid,
				clientSN, devSN);
		XIHAgetDevInfoResponse response = new XIHAgetDevInfoResponse(doPost(
				URL_BASE_USER + "/getDevInfo", request));
		return response;
	}

	public XIHAgetSnStatusInScanningResponse getSnStatusInScanning(String uid,
			String devSN) {
		XihaRequest request = XihaRequest.createRequestForGetSnStatusInScanning(
				uid, devSN);
		XIHAgetSnStatusInScanningResponse response = new XIHAgetSnStatusInScanningResponse(
				doPost(URL_BASE_USER + "/getSnStatusInScanning", request));
		return response;
	}

	/**
	 * Both this method and getAppVersion post to Software/getAppLastVer. They use different
	 * request factories and parse the reply into different types.
	 */
	public XIHAServerBaseResponse getAppLastVer(String os) {
		XihaRequest request = XihaRequest.createRequestForGetAppLastVer(os);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_FIRMWARE + "/getAppLastVer", request));
		return response;
	}

	public XIHAServerBaseResponse getFirmwareLastVer(String ver) {
		XihaRequest request = XihaRequest.createRequestForGetFirmwareLastVer(ver);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_FIRMWARE + "/getFirmwareLastVer", request));
		return response;
	}

	/**
	 * Sends the audio stream as an InputStreamPart together with its length and duration as
	 * strings. The reply is parsed with the same type that listForApp uses.
	 */
	public XIHAlistForAppResponse uploadFromApp(String uid, String devSN,
			String fileLen, String timeLen, InputStreamPart file) {
		XihaRequest request = XihaRequest.createRequestForUploadFromApp(uid,
				devSN, fileLen, timeLen, file);
		XIHAlistForAppResponse response = new XIHAlistForAppResponse(doPost(
				URL_BASE_AUDIOMSG + "/uploadFromApp", request));
		return response;
	}

	/**
	 * Declares throws Exception, so callers must handle it even though doPost catches its own
	 * errors.
	 */
	public XIHAunReadCount unreadCount(String uid, String devSN)
			throws Exception {
		XihaRequest request = XihaRequest.createRequestForUnreadCount(uid, devSN);
		XIHAunReadCount response = new XIHAunReadCount(doPost(URL_BASE_AUDIOMSG
				+ "/unreadCount", request));
		return response;
	}

	/**
	 * The read and deleted flags are passed through as strings, exactly as the caller supplies
	 * them.
	 */
	public XIHAServerBaseResponse setFlag(String vid, String readed,
			String deleted) {
		XihaRequest request = XihaRequest
				.createRequestForSetFlag(vid, readed, deleted);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_AUDIOMSG + "/setFlag", request));
		return response;
	}

	/**
	 * Paged listing: sinceVid is the starting message id and pageSize the count. It posts to
	 * VoiceNew/listForApp, not to the Voice base.
	 */
	public XIHAlistForAppResponse listForApp(String uid, String devSN,
			String sinceVid, String pageSize) {
		XihaRequest request = XihaRequest.createRequestForListForApp(uid, devSN,
				sinceVid, pageSize);
		XIHAlistForAppResponse response = new XIHAlistForAppResponse(doPost(
				URL_BASE_CHAT + "/listForApp", request));
		return response;
	}

	/**
	 * 上传警告消息
	 * 
	 * @param uid
	 * @param devSN
	 * @param time
	 * @return
	 */
	public XIHAServerBaseResponse uploadAlarmFromApp(String uid, String devSN,
			String time) {
		XihaRequest request = XihaRequest.createRequestForUploadAlarmFromApp(uid,
				devSN, time);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_AUDIOMSG + "/uploadAlarmFromApp", request));
		return response;
	}

	/**
	 * 历史警告 消息列表
	 * 
	 * @param uid
	 * @param devSN
	 * @return
	 */
	public XIHAlistForAppAlarmResponse listForAppAlarm(String uid, String devSN) {
		XihaRequest request = XihaRequest.createRequestForListForAppAlarm(uid,
				devSN);
		XIHAlistForAppAlarmResponse response = new XIHAlistForAppAlarmResponse(
				doPost(URL_BASE_AUDIOMSG + "/listForAppAlarm", request));
		return response;
	}

	/**
	 * 警告 消息监控
	 * 
	 * @param uid
	 * @param pageSize
	 * @return
	 */
	public XIHAServerBaseResponse listForAppAllAlarm(String uid, String pageSize) {
		// Returns the plain base wrapper, unlike listForAppAlarm, which parses into a dedicated
		// alarm response type.
		XihaRequest request = XihaRequest.createRequestForListForAppAllAlarm(uid,
				pageSize);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_AUDIOMSG + "/listForAppAllAlarm", request));
		return response;
	}

	/**
	 * Device battery history for one uid and serial, parsed into its own response type.
	 */
	public XIHAlistForAppBatteryResponse listForAppBattery(String uid,
			String devSN) {
		XihaRequest request = XihaRequest.createRequestForListForAppBattery(uid,
				devSN);
		XIHAlistForAppBatteryResponse response = new XIHAlistForAppBatteryResponse(
				doPost(URL_BASE_AUDIOMSG + "/listForAppBattery", request));
		return response;
	}
	
	/**
	 * The type string is forwarded unchanged to Talking/getDevContent to choose which device
	 * content is returned.
	 */
	public XIHAgetDevContentResponse getDevContent(String uid, String devSN,
			String type) {
		XihaRequest request = XihaRequest.createRequestForGetDevContent(uid,
				devSN, type);
		XIHAgetDevContentResponse response = new XIHAgetDevContentResponse(
				doPost(URL_BASE_TALKING + "/getDevContent", request));
		return response;
	}
	
	/**
	 * Music listing by category and page size, served from the content host.
	 */
	public XIHALoadMusicResponse listForMusicFile(String category, String pageSize) {
		XihaRequest request = XihaRequest.createRequestForListForMusicFile(category, pageSize);
		XIHALoadMusicResponse response = new XIHALoadMusicResponse(
				doPost(URL_BASE_CONTENT_SPEECH + "/listForMusicFile", request));
		return response;
	}
	/**
	 * Random track for a category. The reply is left in the base wrapper.
	 */
	public XIHAServerBaseResponse getMusicFileRand(String category ) {
		XihaRequest request = XihaRequest.createRequestForGetMusicFileRand(category);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(
				doPost(URL_BASE_CONTENT_SPEECH + "/getMusicFileRand", request));
		return response;
	}
	public XIHAServerBaseResponse getMusicFileByTitle(String title ) {
		XihaRequest request = XihaRequest.createRequestForGetMusicFileByTitle(title);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(
				doPost(URL_BASE_CONTENT_SPEECH + "/getMusicFileByTitle", request));
		return response;
	}
	
	/**
	 * The request comes from createRequestForGetMusicType, but the endpoint is getContentType.
	 */
	public XIHAAllContentTypesResponse getAllContentTypes(){
		XihaRequest request = XihaRequest.createRequestForGetMusicType();
		XIHAAllContentTypesResponse response = new XIHAAllContentTypesResponse(
				doPost(URL_BASE_CONTENT_SPEECH + "/getContentType", request));
		return response;
	}
	
	public XIHAAllContentTypesNewResponse getThirdPartContent(OnlineMediaItem item,String type,String id,String content,int offset,int limit){
		// The OnlineMediaItem is not sent to the server. It goes only to the response constructor
		// with the reply, and offset and limit select the page.
		XihaRequest request = XihaRequest.createRequestForGetThirdPartContentTypes(type,id,content,offset,limit);
		XIHAAllContentTypesNewResponse response = new XIHAAllContentTypesNewResponse(
				doPost(URL_BASE_CONTENT_SPEECH + "/getContentType_new", request),item);
		return response;
	}
	
	public XIHAAppVersionResponse getAppVersion(String os){
		XihaRequest request =XihaRequest.createRequestForGetAppVersion(os);
		XIHAAppVersionResponse response= new XIHAAppVersionResponse(
				doPost(URL_BASE_FIRMWARE + "/getAppLastVer", request));
		return response;
	}
	/**
	 * Device status for a uid and serial, from Talking/getDevStatus.
	 */
	public XIHAgetDevStatusResponse getDevStatus(String uid, String devSN){
		XihaRequest request = XihaRequest.createRequestForGetDevStatus(uid, devSN);
		XIHAgetDevStatusResponse response= new XIHAgetDevStatusResponse(
				doPost(URL_BASE_TALKING+"/getDevStatus",request));
		return response;
	}
	
	public XIHAServerBaseResponse playControl(String uid, String devSN,
			String control, String mode, String type,
			String url, String filename,String soundId,
			String albumId,String offset,String limit) {
		// Forwards all eleven control and media values to the playControlNew endpoint.
		XihaRequest request = XihaRequest.createRequestForPlayControl(uid,
				devSN, control, mode, type, url,filename,soundId,albumId,offset,limit);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(doPost(
				URL_BASE_TALKING + "/playControlNew", request));
		return response;
	}
	//覆盖播放音乐
	public XIHAServerBaseResponse AppControlDevContent(String uid, String devSN,
			String control, String type, String filename,String url) {
		// Sends a smaller set of fields, ending with filename and url, to the playControl endpoint
		// instead of playControlNew.
		XihaRequest request = XihaRequest.createRequestForAppControlDevContent(uid,
				devSN, control, type, filename,url);
		XIHAServerBaseResponse response = new XIHAServerBaseResponse(
				doPost(URL_BASE_TALKING + "/playControl", request));
		return response;
	}
	public XIHAServerLocalVoiceNameResponse GetVoiceName(String uid, String devSN) {
		// Posts to the same Talking/getDevStatus endpoint as getDevStatus, but with a different
		// request factory, and parses the reply as XIHAServerLocalVoiceNameResponse.
		XihaRequest request = XihaRequest.createRequestForLocalVoiceName(uid,
				devSN);
		XIHAServerLocalVoiceNameResponse response = new XIHAServerLocalVoiceNameResponse(doPost(
				URL_BASE_TALKING + "/getDevStatus", request));
		return response;
	}
	public XIHAGetBannerResponse getBanner(){
		
		// Takes no arguments. The banner list comes from getBanner on the content host.
		XihaRequest request =XihaRequest.createRequestForGetBanner();
		XIHAGetBannerResponse response= new XIHAGetBannerResponse(
				doPost(URL_BASE_CONTENT_SPEECH + "/getBanner", request));
		return response;
	}
	
	public GetPushResponse setPush(String uid,String pushUserId,String pushChannelId)throws Exception{

		// Registers the push user and channel ids for a uid at User/setPushUserInfo. It declares
		// throws Exception like unreadCount.
		XihaRequest request =XihaRequest.createRequestForSetPushUserInfo(uid,pushUserId,pushChannelId);
		GetPushResponse response= new GetPushResponse(
				doPost(URL_BASE_USER + "/setPushUserInfo", request));
		return response;
	}
	
	public XIHAServerBaseResponse getFeedBackAdvice(String uid,String devSN,String advice)
	{
		// Sends the user's advice text to the feedback servlet on the content host, not the user
		// host.
		XihaRequest request =XihaRequest.createRequestGetFeedBackAdvice(uid,devSN,advice);
		XIHAServerBaseResponse response= new XIHAServerBaseResponse(
				doPost(URL_BASE_TEST+"/UserFeedBackServlet/getFeedBackAdvice",request));
		return response;
		
	}
	
	public XIHAGetVoiceNameResponse getVoiceName()
	{
		// Takes no arguments and lists the voice names offered by the content host.
		XihaRequest request =XihaRequest.createRequestGetVoiceName();
		XIHAGetVoiceNameResponse response= new  XIHAGetVoiceNameResponse(
				doPost(URL_BASE_TEST+"/ListServlet/getVoiceName",request));
		return response;
	}
	
	public XIHAServerBaseResponse setVoiceNameForDevice(String uid,String devSN,String voiceName)
	{
		// Sets the voice name for one device through the device-config servlet path as it is
		// written here.
		XihaRequest request =XihaRequest.createRequestSetVoiceNameForDevice(uid,devSN,voiceName);
		XIHAServerBaseResponse response= new XIHAServerBaseResponse(
				doPost(URL_BASE_TEST+"/DeviceConfigServet/setVoiceNameForDevice",request));
		return response;
	}
	
	public XIHAGetDeviceVoiceNameResponse getDeviceVoiceName(String devSN)
	{
		// Reads the voice name currently set for a device serial.
		XihaRequest request =XihaRequest.createRequestGetDeviceVoiceName(devSN);
		XIHAGetDeviceVoiceNameResponse response= new XIHAGetDeviceVoiceNameResponse(
				doPost(URL_BASE_TEST+"/ListServlet/getDeviceVoiceName",request));
		return response;
	}
	
	public XIHAGetSearchContentResponse getSearchContent(String title)
	{
		// Searches by title through the "_new" variant of getMusicFileByTitle, parsed into a
		// search-specific response.
		XihaRequest request =XihaRequest.createRequestGetSearchContent(title);
		XIHAGetSearchContentResponse response= new XIHAGetSearchContentResponse(
				doPost(URL_BASE_CONTENT_SPEECH+"/getMusicFileByTitle_new",request));
		return response;
	}

	/**
	 * Builds a GET URL by appending the request's query string to the base URL and logs both the
	 * URL and the reply at error level.
	 */
	private String doGet(String baseURL, XihaRequest request) {

		String url = baseURL + request.getRequestString();
		String response = _httpGet(url);
		Log.e("REJIN", "url:" + url + "\n" + "response:" + response);

		return response;
	}

	private String doPost(String baseURL, XihaRequest request) {
		// This query-string URL is built but not sent. The POST below goes to baseURL.
		String url = baseURL + request.getRequestString();
		String response = null;
		try {
			// The request's parameters go out through formatParams() in the POST body to baseURL
			// itself.
			response = _httpPostEx(request.formatParams(), baseURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs every reply at debug level, including null when the request failed.
		Log.d("JIANHUA", "doPost response:" + response);

		return response;
	}

}
