/*
 * Keeps shared online content state in one instance: a root item for browsing, the last banner and
 * category lists handed in, and a history list kept in step with the database helper. The
 * constructor registers itself as the database change listener and loads the history. After that,
 * adding or removing history only writes to the database, and the insert and delete callbacks
 * reload the whole list.
 */
package com.midelin.xiha.online;

import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.BannerInfo;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.db.IDataBaseChangeListener;

import java.util.ArrayList;

public class OnlineContentManager implements IDataBaseChangeListener {
	private XihaApplication mApp;
	private ArrayList<OnlineMediaItem> mContentId;
	private ArrayList<BannerInfo> mBannerList;
	private ArrayList<OnlineMediaItem> mHistory;
	private ArrayList<OnlineMediaItem> mAlltypes;
	private OnlineMediaItem mRoot;

	private static OnlineContentManager instance;

	private OnlineContentManager(XihaApplication app) {
		mApp = app;
		// Registered before the first load so that later inserts and deletes refresh mHistory.
		mApp.getDBHelper().setOnDataBaseChangeListener(this);

		mHistory = new ArrayList<OnlineMediaItem>();
		updateHistory(mApp.getDBHelper().getAllInfo());
	}

	public static OnlineContentManager getInstance(XihaApplication app) {
		if (instance == null) {
			instance = new OnlineContentManager(app);
		}
		return instance;
	}

	public OnlineMediaItem getRootContent() {
		if (mRoot == null) {
			// Built lazily once; its Root type makes a data request fetch the top-level category
			// names.
			mRoot = new OnlineMediaItem();
			mRoot.setCategory("");
			mRoot.setId("");
			mRoot.setTitle("在线内容");
			mRoot.setPath("root");
			mRoot.setType(OnlineContentType.ONLINE_CONTENT_ROOT);
		}
		return mRoot;
	}

	public ArrayList<OnlineMediaItem> getHistory() {
		return mHistory;
	}

	public void updateHistory(ArrayList<OnlineMediaItem> history) {
		mHistory = history;
	}

	public void updateHistory(boolean add, OnlineMediaItem item) {
		if (add) {
			// Inserts only items not already present and deletes only items present, comparing
			// with the item's equals. mHistory itself changes only when a database callback
			// reloads it.
			if (!mHistory.contains(item)) {
				mApp.getDBHelper().insert(item);
			}
		} else {
			if (mHistory.contains(item)) {
				mApp.getDBHelper().delete(item);
			}
		}
	}

	public void updateAllTypes(ArrayList<OnlineMediaItem> allTypes) {
		mAlltypes = allTypes;
	}

	public ArrayList<OnlineMediaItem> getAllTypes() {
		return mAlltypes;
	}

	public ArrayList<OnlineMediaItem> getContentId() {
		return mContentId;
	}

	public void updateBannerInfo(ArrayList<BannerInfo> list) {
		mBannerList = list;
	}

	public ArrayList<BannerInfo> getBannerInfo() {
		return mBannerList;
	}

	@Override
	public void onDataDelete(OnlineMediaItem item) {
		updateHistory(mApp.getDBHelper().getAllInfo());
	}

	@Override
	public void onDataInsert(OnlineMediaItem item) {
		updateHistory(mApp.getDBHelper().getAllInfo());
	}

}
