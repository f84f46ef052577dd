/*
 * Builds the parameter sets for the app's server calls. Each static factory creates a new
 * XihaRequest, appends named query items through the inherited addQueryItem and
 * QueryItem.createQueryItem in a fixed order, and returns it for the caller to send. The factories
 * share no state, since every call starts from a fresh instance. Only the third-party content
 * search leaves out null arguments; every other factory forwards its values without checking them.
 * The message upload factory is the one that attaches a stream part rather than a string.
 */
package com.midelin.xiha.server;

import com.litesuits.http.request.content.multi.InputStreamPart;

/**
 * Declares no fields or overrides of its own, so each factory configures an instance purely
 * through query-item storage inherited from BaseRequest.
 */
public class XihaRequest extends BaseRequest {
	
	// 请求验证码
	public static XihaRequest createRequestForGetVerifyCode(String mobile) {
		XihaRequest request = new XihaRequest();
		// The mobile number is forwarded as given, with no format or emptiness check here.
		request.addQueryItem(QueryItem.createQueryItem("mobile", mobile));
		return request;
	}

	// 登录请求
	public static XihaRequest createRequestForLogin(String mobile, String vc,
			String clientSN, String clientInfo) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("mobile", mobile));
		// The parameter vc is sent under the key verifyCode, so the key names the server sees
		// differ from some Java parameter names.
		request.addQueryItem(QueryItem.createQueryItem("verifyCode", vc));
		request.addQueryItem(QueryItem.createQueryItem("clientSN", clientSN));
		request.addQueryItem(QueryItem.createQueryItem("clientInfo", clientInfo));
		return request;
	}

	// 设置用户推送ID
	public static XihaRequest createRequestForSetPushUserInfo(String uid,
			String pushUserId, String pushChannelId) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("pushUserId", pushUserId));
		request.addQueryItem(QueryItem.createQueryItem("pushChannelId", pushChannelId));
		return request;
	}

	// 设置家庭角色
	public static XihaRequest createRequestForSetFamilyRole(String uid,
			String role) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		// The role argument goes out under the key familyRole, the same key
		// createRequestForBindDev uses for its familyRole argument.
		request.addQueryItem(QueryItem.createQueryItem("familyRole", role));
		return request;
	}

	// 修改小哈昵称
	public static XihaRequest createRequestForModifyNickName(String uid,
			String devSN, String nickName) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		// The device is identified by the uid and devSN pair, the same pairing most device-scoped
		// factories below use.
		request.addQueryItem(QueryItem.createQueryItem("nickName", nickName));
		return request;
	}

	// 绑定设备请求
	public static XihaRequest createRequestForBindDev(String uid, String devSN,
			String nickName, String familyRole) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		request.addQueryItem(QueryItem.createQueryItem("nickName", nickName));
		request.addQueryItem(QueryItem.createQueryItem("familyRole", familyRole));
		return request;
	}

	// 解除绑定请求
	public static XihaRequest createRequestForUnbindDev(String uid,
			String devSN) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		return request;
	}

	// 获取设备信息
	public static XihaRequest createRequestForGetDevInfo(String uid,
			String clientSN, String devSN) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("clientSN", clientSN));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		return request;
	}

	// 扫描获取SN状态
	public static XihaRequest createRequestForGetSnStatusInScanning(String uid,
			String devSN) {
		XihaRequest request = new XihaRequest();
		// The resulting parameters match those of createRequestForUnbindDev,
		// createRequestForUnreadCount, createRequestForListForAppBattery and
		// createRequestForGetDevStatus, so nothing in the request content itself tells these calls
		// apart.
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		return request;
	}

	// 获取APP最新版本号
	public static XihaRequest createRequestForGetAppLastVer(String os) {
		XihaRequest request = new XihaRequest();
		// The request is identical to the one createRequestForGetAppVersion builds, a single os
		// item.
		request.addQueryItem(QueryItem.createQueryItem("os", os));
		return request;
	}

	// 获取固件最新版本
	public static XihaRequest createRequestForGetFirmwareLastVer(String ver) {
		XihaRequest request = new XihaRequest();
		// The ver argument is passed through as text, and nothing here compares or parses version
		// numbers.
		request.addQueryItem(QueryItem.createQueryItem("ver", ver));
		return request;
	}

	// 留言上传
	public static XihaRequest createRequestForUploadFromApp(String uid,
			String devSN, String fl, String tl, InputStreamPart file) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		// fl and tl are caller-supplied strings sent as fileLen and timeLen, and nothing here
		// derives them from or checks them against the attached stream.
		request.addQueryItem(QueryItem.createQueryItem("fileLen", fl));
		request.addQueryItem(QueryItem.createQueryItem("timeLen", tl));
		// This is the only factory that passes an InputStreamPart rather than a String to
		// createQueryItem, so the request carries the message data as a stream part.
		request.addQueryItem(QueryItem.createQueryItem("file", file));
		return request;
	}

	// 获取未读留言数
	public static XihaRequest createRequestForUnreadCount(String uid,
			String devSN) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		return request;
	}

	// 设置留言是否已读
	public static XihaRequest createRequestForSetFlag(String vid, String readed,
			String deleted) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("vid", vid));
		// The readed and deleted flags are forwarded as whatever strings the caller gives, with no
		// conversion from booleans.
		request.addQueryItem(QueryItem.createQueryItem("readed", readed));
		request.addQueryItem(QueryItem.createQueryItem("deleted", deleted));

		return request;
	}

	// 获取留言列表
	public static XihaRequest createRequestForListForApp(String uid,
			String devSN, String vid, String ps) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		// The vid argument is renamed to sinceVid and ps to pageSize on the way out.
		request.addQueryItem(QueryItem.createQueryItem("sinceVid", vid));
		request.addQueryItem(QueryItem.createQueryItem("pageSize", ps));
		return request;
	}

	// 上传异常
	public static XihaRequest createRequestForUploadAlarmFromApp(String uid,
			String devSN, String time) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		request.addQueryItem(QueryItem.createQueryItem("time", time));
		return request;
	}

	// 获取历史异常
	public static XihaRequest createRequestForListForAppAlarm(String uid,
			String devSN) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		return request;
	}

	// 获取所有异常
	public static XihaRequest createRequestForListForAppAllAlarm(String uid,
			String ps) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		// Unlike the per-device alarm history, this request carries no devSN, only the user id and
		// a page size.
		request.addQueryItem(QueryItem.createQueryItem("pageSize", ps));
		return request;
	}

	// 获取电量记录
	public static XihaRequest createRequestForListForAppBattery(String uid,
			String devSN) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		return request;
	}

	// 获取设备当前播放内容
	public static XihaRequest createRequestForGetDevContent(String uid,
			String devSN, String type) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		// The type argument is forwarded unchanged, so its allowed values are defined by the
		// caller and the server.
		request.addQueryItem(QueryItem.createQueryItem("type", type));
		return request;
	}

	// 按类别获取音乐文件列表
	public static XihaRequest createRequestForListForMusicFile(String category,
			String pageSize) {
		XihaRequest request = new XihaRequest();
		// Both category and pageSize are strings, so any numeric page size must already be
		// formatted by the caller.
		request.addQueryItem(QueryItem.createQueryItem("category", category));
		request.addQueryItem(QueryItem.createQueryItem("pageSize", pageSize));
		return request;
	}

	// 获取随机收听内容
	public static XihaRequest createRequestForGetMusicFileRand(String category) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("category", category));
		return request;
	}

	// 根据歌名搜歌
	public static XihaRequest createRequestForGetMusicFileByTitle(String title) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("title", title));
		return request;
	}

	// 获取音乐类别
	public static XihaRequest createRequestForGetMusicType() {
		XihaRequest request = new XihaRequest();
		// No query items are added, so the request carries no parameters at all;
		// createRequestForGetBanner and createRequestGetVoiceName do the same.
		return request;
	}

	// 第三方内容搜索
	public static XihaRequest createRequestForGetThirdPartContentTypes(String contentType, String contentId, String content,
			int offset, int limit) {
		XihaRequest request = new XihaRequest();
		// Each of the three text filters is added only when non-null, so an absent filter is left
		// out rather than sent. For example, contentType null, contentId "42", content null,
		// offset 0 and limit 20 yield exactly contentId=42, offset=0 and limit=20.
		if (contentType != null)
			request.addQueryItem(QueryItem
					.createQueryItem("contentType", contentType));
		if (contentId != null)
			request.addQueryItem(QueryItem
					.createQueryItem("contentId", contentId));
		if (content != null)
			request.addQueryItem(QueryItem
					.createQueryItem("content", content));
		// offset and limit are always sent and are turned into decimal text with String.valueOf,
		// with no range check, so a value of -1 goes out as "-1".
		request.addQueryItem(QueryItem.createQueryItem("offset",
				String.valueOf(offset)));
		request.addQueryItem(QueryItem.createQueryItem("limit",
				String.valueOf(limit)));
		return request;
	}
	
	// 获取APP版本
	public static XihaRequest createRequestForGetAppVersion(String os){
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("os", os));
		return request;
	}
	
	// 获取小哈状态
	public static XihaRequest createRequestForGetDevStatus(String uid, String devSN) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		return request;
	}

	// 播放控制
	public static XihaRequest createRequestForPlayControl(String uid,
			String devSN, String control, String mode, String mediaType, String url, String 	title, String soundId, String albumId, String offset, String limit) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		request.addQueryItem(QueryItem.createQueryItem("control", control));
		request.addQueryItem(QueryItem.createQueryItem("mode", mode));
		// mediaType is sent under the key type and, two lines below, title under filename, so the
		// Java names do not match the wire keys.
		request.addQueryItem(QueryItem.createQueryItem("type", mediaType));
		request.addQueryItem(QueryItem.createQueryItem("url", url));
		request.addQueryItem(QueryItem.createQueryItem("filename", title));
		request.addQueryItem(QueryItem.createQueryItem("soundId", soundId));
		request.addQueryItem(QueryItem.createQueryItem("albumId", albumId));
		// Here offset and limit arrive as strings and are sent even when null, unlike the int
		// paging values of the third-party content search.
		request.addQueryItem(QueryItem.createQueryItem("offset", offset));
		request.addQueryItem(QueryItem.createQueryItem("limit", limit));
		return request;
	}
	
	// 下发命令, 控制小哈播放
	public static XihaRequest createRequestForAppControlDevContent(String uid,
			String devSN, String control, String type, String title, String url) {
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		request.addQueryItem(QueryItem.createQueryItem("control", control));
		request.addQueryItem(QueryItem.createQueryItem("type", type));
		// title is sent under filename, the same key mapping createRequestForPlayControl uses, but
		// this request has no mode, soundId, albumId or paging items.
		request.addQueryItem(QueryItem.createQueryItem("filename", title));
		request.addQueryItem(QueryItem.createQueryItem("url", url));
		return request;
	}
	
	// 获取小哈语音名称
	public static XihaRequest createRequestForLocalVoiceName(String uid, String devSN){
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		return request;
	}
	
	// 获取广告条幅
	public static XihaRequest createRequestForGetBanner(){
		XihaRequest request = new XihaRequest();
		return request;
	}
	
	// 反馈建议
	public static XihaRequest createRequestGetFeedBackAdvice(String uid, String devSN, String advice){
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		// The advice text is forwarded as given, with no length limit or trimming applied here.
		request.addQueryItem(QueryItem.createQueryItem("advice", advice));
		return request;
	}
	
	// 获取可选语音
	public static XihaRequest createRequestGetVoiceName(){
		XihaRequest request = new XihaRequest();
		return request;
	}
	
	//为小哈设置语音
	public static XihaRequest createRequestSetVoiceNameForDevice(String uid, String devSN, String voiceName){
		XihaRequest request = new XihaRequest();
		request.addQueryItem(QueryItem.createQueryItem("uid", uid));
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		// The chosen voiceName is tied to the device through the uid and devSN pair.
		request.addQueryItem(QueryItem.createQueryItem("voiceName", voiceName));
		return request;
	}
	
	//获取设备语音名称
	public static XihaRequest createRequestGetDeviceVoiceName(String devSN){
		XihaRequest request = new XihaRequest();
		// Only devSN is sent here, with no uid, unlike the request that sets the voice.
		request.addQueryItem(QueryItem.createQueryItem("devSN", devSN));
		return request;
	}
	
	// 按标题搜索内容
	public static XihaRequest createRequestGetSearchContent(String str){
		XihaRequest request = new XihaRequest();
		// The search string goes out under the key title, the same key
		// createRequestForGetMusicFileByTitle uses.
		request.addQueryItem(QueryItem.createQueryItem("title", str));
		return request;
	}
	
}
