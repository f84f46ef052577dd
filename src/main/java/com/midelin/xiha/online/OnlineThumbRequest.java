package com.midelin.xiha.online;

import android.graphics.Bitmap;

import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.util.BitmapUtils;
import com.midelin.xiha.util.ThreadPool;

public class OnlineThumbRequest extends ThumbRequest {

	public OnlineThumbRequest(XihaApplication myApplication, OnlineMediaItem data) {
		super(myApplication, data);
	}

	@Override
	public Bitmap run(ThreadPool.JobContext jobcontext) {
		return super.run(jobcontext);
	}

	@Override
	public Bitmap onThumbLoad(ThreadPool.JobContext jobcontext) {
		Bitmap bmp = null;
		String path = mData.getThumb();
		if (path != null && path.startsWith("http://")) {
			bmp = BitmapUtils.decodeThumb(mData.getThumb());
		}
		return bmp;
	}

}
