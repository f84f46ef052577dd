/*
 * Binds a list of voice chat messages to two row layouts: left for messages whose sender differs
 * from the stored user id, and right for the user's own messages. Each message is drawn as a
 * bubble whose width grows with the clip length. Tapping a bubble plays the clip from external
 * storage if a file named by the message id exists; otherwise it downloads the clip there first
 * and then plays it. For incoming clips, playback is followed by a background request that flags
 * the message as read on the server and then notifies the host. The context is cast to
 * ChatActivity for the hud, playback and read callbacks.
 */
package com.midelin.xiha.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.ChatActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.bean.ChatMsgInfo;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ToyApp;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.parser.FileParser;
import com.litesuits.http.request.param.HttpMethod;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Row type codes returned by getItemViewType; with getViewTypeCount returning 2, BaseAdapter
	 * only accepts 0 and 1.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private static final String TAG = "ChatMsgAdapter";

	private List<ChatMsgInfo> mList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Holder of the row currently being bound; getView assigns it and setReaded reads it, so
	 * setReaded only styles the right row when called from getView after the assignment.
	 */
	private ViewHolder viewHolder ;

	public ChatMsgAdapter(Context context, List<ChatMsgInfo> coll) {
		this.context = context;
		mList = coll;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.isEmpty() ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.isEmpty() ? null : mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		// Refreshes the shared ToyApp.uid from preferences on each call, which downLoadMp3 later
		// compares against; a message whose fromUID differs from it, ignoring case, is incoming.
		ToyApp.uid = Preferences.getPrefer(context).getString("uid", "");
		boolean isComMsg = ToyApp.uid.equalsIgnoreCase(mList.get(position).fromUID) ? false : true;

		if (isComMsg) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		final ChatMsgInfo info = mList.get(position);
		
		ToyApp.uid = Preferences.getPrefer(context).getString("uid", "");
		final boolean isComMsg = ToyApp.uid.equalsIgnoreCase(mList.get(position).fromUID) ? false : true;

		// Left and right rows use different layouts and are reported as different view types, so a
		// recycled convertView already has the layout matching this message.
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_right, null);
			}

			viewHolder = new ViewHolder();
			viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.isComMsg = isComMsg;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Bubble width comes from padding with spaces: four to start, plus one per second of
		// timeLen, capped by i <= 30 at 31 extra. For "5" the loop adds 5 for 9 spaces; for "40"
		// it stops after 31 for 35.
		String contents="    ";
		
		for(int i = 0 ; i <  Integer.parseInt(info.timeLen) && i <= 30; i++){
			contents = contents + " ";
		}
		viewHolder.content.setText(contents);	
		viewHolder.time.setText(info.timeLen+"'");
		// A new listener is set on every bind so a recycled row plays the message now at this
		// position; info and isComMsg are captured from this call.
		viewHolder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(context != null ){
					((ChatActivity)context).showHud("正在播放");
				}
				// On a cached hit it plays at once, and only incoming messages are reported as
				// read; on a miss, download and play happen on the executor's thread.
				if(isExistFile(info.id)){
					try {
						if(context != null ){
							ChatActivity mC = (ChatActivity) context;
							mC.playMusic(Environment.getExternalStorageDirectory() +"/"+info.id+".mp3" );
							if(isComMsg){
								requestReaded(info.id);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					downLoadMp3(info.url,info.id,info.fromUID);
				}
			}
		});
		// Must follow the holder assignment above, since setReaded styles viewHolder.content.
		setReaded(info.readed,isComMsg);

		if(info.fromName != null && !info.fromName.equalsIgnoreCase("")){
			viewHolder.userName.setText(info.fromName);
		}else
			viewHolder.userName.setText("未知");
		viewHolder.bg = convertView;
		return convertView;
	}

	/**
	 * Runs setFlag on a new thread because it is a blocking server call. Only a code of "0" counts
	 * as success and calls ChatActivity.readed(id); any other code is logged with the server's
	 * info. With no network it shows a toast and sends nothing.
	 */
	private void requestReaded(final String id) {
		if(NetworkUtils.isNetworkAvailable(context)){
			new Thread(new Runnable(){
				public void run() {
					ServerResponse.XIHAServerBaseResponse xihaResponse = XihaServer.getInstance().setFlag(id,"true", "false");
					String code = xihaResponse.code;
					Log.e(TAG , "setFlag code : " + code );
					if(code.equalsIgnoreCase("0")){
						Log.e(TAG , "setFlag success code : " + code );
						if(context != null){
							ChatActivity mC = (ChatActivity) context;
							mC.readed(id);
						}
					}
					else{
						String info = xihaResponse.info ;
						Log.e(TAG , "setFlag falure code : " + code + " -- info : "+info);
					}
				}
			}).start();
		}else {
			showToast("网络不可用");
		}
	}

	/**
	 * Builds a fresh client and executor per call. The Callable saves the response body to the
	 * id-named mp3 file and then plays it. A null file or any exception calls dismiss on the
	 * activity and shows a playback failure toast instead.
	 */
	private void downLoadMp3(final String url, final String id,final String fromUID) {
		if(NetworkUtils.isNetworkAvailable(context)){
			final LiteHttpClient client = LiteHttpClient.newApacheHttpClient(context);
			final HttpAsyncExecutor asyncExecutor = HttpAsyncExecutor.newInstance(client);
			asyncExecutor.execute(new Callable<Object>() {

				@Override
				public Object call() throws Exception {
					try {
						File file =client.execute(url,new FileParser(Environment.getExternalStorageDirectory() + "/" + id + ".mp3"),HttpMethod.Get);
						if(file != null){
							if(context != null ){
								ChatActivity mC = (ChatActivity) context;
								mC.playMusic(Environment.getExternalStorageDirectory() +"/"+id+".mp3" );
								// incoming message: sender is not the current user
								if(!ToyApp.uid.equalsIgnoreCase(fromUID)){
									requestReaded(id);
								}
							}
						}else {
							if(context != null ){
									ChatActivity mC = (ChatActivity) context;
									mC.dismiss();
									showToast("播放失败，请检查网络");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(context != null ){
								ChatActivity mC = (ChatActivity) context;
								mC.dismiss();
								showToast("播放失败，请检查网络");
						}
					}
					return null;
				}
			});

		}else {
			showToast("网络不可用");
		}
	}

	/**
	 * Picks one of four backgrounds: read or unread by flag, and chatfrom or chatto by isComMsg.
	 * flag is auto-unboxed, so it must not be null.
	 */
	void setReaded(Boolean flag,boolean isComMsg){
		if(flag){
			if(isComMsg){
				viewHolder.content.setBackgroundResource(R.drawable.chatfrom_bg_read);
			}else {
				viewHolder.content.setBackgroundResource(R.drawable.chatto_bg_read);
			}
		}else {
			if(isComMsg){
				viewHolder.content.setBackgroundResource(R.drawable.chatfrom_bg);
			}else {
				viewHolder.content.setBackgroundResource(R.drawable.chatto_bg);
			}
		}
	}

	/**
	 * The path is built the same way as the download target.
	 */
	public boolean isExistFile(String id){
		boolean isExist = false;
		try{
			String path = Environment.getExternalStorageDirectory() +"/"+ id+".mp3";
			File file = new File(path);
			if (file.exists()) {
				isExist =  true;
			}
		}catch (Exception e){
		}
		return  isExist;
	}

	// Called from worker threads too, so the toast is shown on the UI thread.
	private void showToast(final String content) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Per-row view cache stored as the row's tag; isComMsg records which layout the row was
	 * inflated with.
	 */
	static class ViewHolder {
		public TextView userName;
		public TextView content;
		public TextView time;
		public View bg;
		public boolean isComMsg = true;
	}

}
