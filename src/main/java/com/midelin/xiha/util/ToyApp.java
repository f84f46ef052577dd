/*
 * Application subclass used as a process-wide store. Its public static fields hold the logged-in
 * ids, playback and connection state, and constant action strings, so any class can read or
 * overwrite them without an instance.
 */
package com.midelin.xiha.util;

import android.app.Application;

public class ToyApp extends Application{

	/**
	 * The id strings start empty rather than null, so string methods can be called on them before
	 * they are assigned.
	 */
	public static String uid="";
	public static String phoneID="";
	public static String moblie="";
	public static String toyId="";
	public static String pushUid="";
	public static String pushChannelId="";
	/**
	 * Some constant names differ from their values. For example, ACTION_LOCAL_NDSC holds
	 * com.irayrobot.notifyDataSetChanged and ACTION_FINISH_ACTIVITY holds
	 * com.irayrobot.finish.mainActivity, so search by value when tracing where one is used.
	 */
	public static final String ACTION_SET_AP_FALURE = "com.irayrobot.set.ap.falure";
	public static final String ACTION_CONNECTION_TOY_FALURE = "com.irayrobot.connection.falure";
	public static final String ACTION_SET_AP = "com.irayrobot.set.ap";
	public static final String ACTION_CONNECTION_TOY_SUCCESS="com.irayrobot.connection.success";
	public static final String ACTION_GETSN_SUCCESS="com.irayrobot.getsn.success";
	public static final String ACTION_GETAPLIST_SUCCESS="com.irayrobot.getaplist.success";
	public static final String ACTION_STOP_LOADING="com.irayrobot.stop.loading";
	public static final String ACTION_DEL_AP="com.irayrobot.del.ap";
	
	public static final String ACTION_DEL_AP_FALURE="com.irayrobot.del.ap_falure";
	public static final String ACTION_SET_MUSIC="com.irayrobot.music";
	public static final String ACTION_SET_DATE="com.irayrobot.date";
	
	public static final String ACTION_SET_AP_OK ="com.irayrobot.set.ap.ok";
	public static final String ACTION_FINISH_CTOYS="com.irayrobot.finish.chooseToys";
	
	public static final String ACTION_PLAY_COMPLETION="com.irayrobot.play.completion";
	public static final String ACTION_FINISH_SWITCHDEV="com.irayrobot.finish.switchDev";
	public static final String ACTION_LOCAL_NDSC="com.irayrobot.notifyDataSetChanged";
	public static final String ACTION_LOCAL_PLAY="com.irayrobot.local.play";
	public static final String ACTION_FINISH_ACTIVITY="com.irayrobot.finish.mainActivity";
	public static final String ACTION_TOY_PLAY="com.irayrobot.toy.play";
	//在线FM播放器是否自动更新
	public static boolean isUpdating = false;
	//在线FM播放状态
	public static boolean isPlaying = false;
	//闹钟状态
	public static boolean alarmOpen = false;
	//闹钟播放状态
	public static boolean isOnlyOnce = false;
	//对当前页面和位置做记录
	public static int currentPlayPage = 1;
	/**
	 * Starts at -1 while the page starts at 1, so the initial position lies outside any list
	 * index.
	 */
	public static int currentPlayPosition = -1;
	//当前播放的分类标题
	public static String currentCategoryTitle="";
	//播放的歌名或电台名
	public static String playName="";
	//播放状态
	public static int playStatus = -1;
	//通过这个判断播放的是本地还是在线播放，如果是在线播放的话需要做播放过程中保存播放状态持久化
	public static int play = 0;
	//用于记录语音控制中可能播放的目录
	public static String voiceName = "";
	//蓝牙连接状态信息
	public static String status = "";
	/**
	 * The static fields here return to these initial values whenever the process is restarted.
	 */
	public static boolean bleConnected = false;
}
