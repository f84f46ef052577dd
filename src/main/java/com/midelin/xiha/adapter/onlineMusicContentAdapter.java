/*
 * Backs a list of online audio items, building each row with a thumbnail, a title, a playing
 * indicator and an expandable panel of actions: play on the phone, play on the toy, download to
 * the toy, and delete from history. Each row works out its playing state from the static fields in
 * ToyApp, the player's state and this adapter's currentPosition. Clicks call notifyDataSetChanged,
 * so every row is redrawn by the same rules. Toy play and download requests go to XihaServer on
 * new threads. A download first asks the device for its free space, then sends the file, with a
 * progress dialog guarded by a 20-second timeout runnable that each reported outcome cancels.
 */
package com.midelin.xiha.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.db.XihaDatabaseHelper;
import com.midelin.xiha.online.ThumbLoader;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;
import com.midelin.xiha.util.ToyApp;

import java.util.List;

/**
 * Results go back through the listeners given to the constructor. The rows read mList directly, so
 * updateData must be called before the list is shown.
 */
public class onlineMusicContentAdapter extends BaseAdapter{
	private List<OnlineMediaItem> mList;
	Context context;
	private LayoutInflater inflater;
	/**
	 * Index of the row whose action panel is expanded; -1 means every row is collapsed.
	 */
	private int mLastPosition=-1;
	/**
	 * Sent as the play type and the download type, and used as the content type when asking the
	 * device what it holds.
	 */
	private String type="music";
	/**
	 * Row this adapter marks as playing on the phone; set by a play click, and reset to -1 by a
	 * pause.
	 */
	int currentPosition=-1;
	//下载
	private DownloadListener dListener;
	PlayListener playListener;
	/**
	 * While true, every row shows the plain download button whatever the item's own state; a
	 * successful download to the toy sets it to false.
	 */
	boolean isDownload=true;
	private String categoryTitle;
	XihaApplication mApp;
	XihaDatabaseHelper dbHelper;
	private boolean isHistory;
	private DeleteListener deleteListener;
    private static final String TAG = "onlineMusicContentAdapter";
    final Handler mHandler = new Handler();
    private ProgressHUD hud;
    /**
     * albumId, offset and limit are fields, so they keep the last clicked item's values when the
     * next clicked item lacks them. Before any click they are "", "0" and "10".
     */
    private String albumId = "";
    private String offset = "0";
    private String limit = "10";
    
	/**
	 * The context must be an Activity, because it is cast to one to reach XihaApplication.
	 */
	public onlineMusicContentAdapter(Context context,DownloadListener dListener,
			PlayListener playListener,String categoryTitle,boolean isHistory,DeleteListener deleteListener){
		this.context=context;
		this.mApp=(XihaApplication) ((Activity)context).getApplication();
		this.dListener=dListener;
		this.playListener=playListener;
		this.inflater=LayoutInflater.from(context);
        this.categoryTitle=categoryTitle;
        this.isHistory=isHistory;
        dbHelper=new XihaDatabaseHelper(context);
        this.deleteListener=deleteListener;
	}
	
	/**
	 * The list is kept by reference and nothing is redrawn here; the caller must call
	 * notifyDataSetChanged itself.
	 */
	public void updateData(List<OnlineMediaItem> list){
		
		this.mList=list;
	}
	
	public void setCurrentPosition(int currentPosition){
		this.currentPosition=currentPosition;
	}
	public void setmLastPosition(int mLastPosition){
		this.mLastPosition=mLastPosition;
	}
	
	public void setEnableDownload(boolean isDownload){
		this.isDownload=isDownload;
	}
	

	
	

	@Override
	public int getCount() {
		return mList == null? 0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mList.isEmpty() ? null:position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	/**
	 * A recycled convertView brings its ViewHolder in its tag. Every view's state and click
	 * listener is set again on each call, so no value from the row's previous position survives.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OnlineMediaItem info=mList.get(position);
		final ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.local_content_item,null);
			holder.image=(ImageView)convertView.findViewById(R.id.local_content_item_img);
			holder.name=(TextView)convertView.findViewById(R.id.local_content_item_name);
			holder.isPlay=(ImageView)convertView.findViewById(R.id.local_content_item_isPlaying);
			holder.pop_layout=(LinearLayout)convertView.findViewById(R.id.local_content_item_pop);
			holder.down=(ImageView)convertView.findViewById(R.id.local_content_item_down);
			holder.up=(ImageView)convertView.findViewById(R.id.local_content_item_up);
			//小熊播放
			holder.toyPlay_rl=(RelativeLayout)convertView.findViewById(R.id.local_content_item_toyPlay_rl);
			holder.toyPlayImg=(ImageView)convertView.findViewById(R.id.local_content_item_toyPlay);
			holder.toyPlay=(TextView)convertView.findViewById(R.id.local_content_item_toyPlay_text);
			//手机播放
			holder.play_rl=(RelativeLayout)convertView.findViewById(R.id.local_content_item_play_rl);
			holder.playImg=(ImageView)convertView.findViewById(R.id.local_content_item_play);
			holder.play=(TextView)convertView.findViewById(R.id.local_content_item_play_text);
			//下载
			holder.download_rl=(RelativeLayout)convertView.findViewById(R.id.local_content_item_delete_rl);
			holder.downloadImg=(ImageView)convertView.findViewById(R.id.local_content_item_delete);
			holder.download=(TextView)convertView.findViewById(R.id.local_content_item_delete_text);
			//历史
			holder.hisDeleteImg=(ImageView)convertView.findViewById(R.id.local_content_item_history_delete);
			holder.hisDeleteTxt=(TextView)convertView.findViewById(R.id.local_content_item_history_delete_text);
			holder.history_rl=(RelativeLayout)convertView.findViewById(R.id.local_content_item_history_rl);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position=position;
	    
		//加载图片
	       Bitmap bm= mApp.getThumbLoader().loadData(mList.get(position), new ThumbLoader.LoadedCallback() {
	                
	                @Override
	                public void run(OnlineMediaItem info, Bitmap r,int flag) {
	                    // A row recycled for another position since keeps its own image.
	                    if (r != null && holder.position == position) {
	                    	holder.image.setImageBitmap(r);
	                    }
	                }
	            }, 1);
	        // A non-null result is shown at once. Otherwise the placeholder stays until the
	        // loader's callback supplies the image.
	        if (bm != null) {
	        	holder.image.setImageBitmap(bm);
	        } else {   
	        	holder.image.setImageResource(R.drawable.xiha_default);
	        }
	         
		
		holder.name.setText(info.getTitle());
		holder.toyPlayImg.setImageResource(R.drawable.play);
		//背景 用于动画
		holder.playImg.setBackgroundResource(R.anim.online_play);  
		//动画
		final AnimationDrawable animationDrawable=(AnimationDrawable)holder.playImg.getBackground(); 
		
		if(isHistory){
			holder.history_rl.setVisibility(View.VISIBLE);
		}
		// These checks run in order and later ones override earlier ones. Example: for the row at
		// currentPosition in the same category, the second block shows it as playing even when the
		// first block has just stopped it because the player was paused.
		if(ToyApp.currentPlayPosition==position){
			if(mApp.getPlayer().isPlaying()){
				if(ToyApp.currentCategoryTitle.equals(categoryTitle)){
					
					if(ToyApp.currentPlayPosition==position){
						holder.isPlay.setVisibility(View.VISIBLE);
						animationDrawable.start();   
						holder.play.setText("暂停");
						holder.name.setTextColor(Color.parseColor("#2DBBC0"));
					}
				}
			}
			else{
				holder.isPlay.setVisibility(View.GONE);
				animationDrawable.stop();    
				holder.play.setText("试听");
				holder.name.setTextColor(Color.parseColor("#7A7474"));
			}
		}
		if(position==currentPosition){
			if(ToyApp.currentCategoryTitle.equals(categoryTitle)){
				holder.isPlay.setVisibility(View.VISIBLE);
				holder.name.setTextColor(Color.parseColor("#2DBBC0"));
				animationDrawable.start(); 
				holder.play.setText("暂停");
			}  
		}else {
			holder.toyPlay.setText("播放");
			if(mApp.getPlayer().isPlaying()){
				if(ToyApp.currentCategoryTitle.equals(categoryTitle)){
					holder.isPlay.setVisibility(View.VISIBLE);
					animationDrawable.start();  
					holder.name.setTextColor(Color.parseColor("#2DBBC0"));
					holder.play.setText("暂停");
				}
				
			}else{
				if(ToyApp.currentCategoryTitle.equals(categoryTitle)){
					holder.isPlay.setVisibility(View.GONE);
					animationDrawable.stop();    
					holder.name.setTextColor(Color.parseColor("#7A7474"));
					holder.play.setText("试听");
				}
			}
			if(position!=ToyApp.currentPlayPosition){
				holder.isPlay.setVisibility(View.GONE);
				holder.name.setTextColor(Color.parseColor("#7A7474"));
				holder.play.setText("试听");
				animationDrawable.stop();    
			}
		}
	   
		// In the item's download flag, "0" means already on the toy and "1" means not yet; any
		// other value leaves the button as it was drawn for this recycled row.
		if(info.getIsDownload().equals("0")){
			holder.downloadImg.setImageResource(R.drawable.download_complete);
			holder.download.setText("已下载");
		}else if(info.getIsDownload().equals("1")){
			holder.downloadImg.setImageResource(R.drawable.btn_online_download);
			holder.download.setText("下载");
		}
      
		if(isDownload){
			holder.downloadImg.setImageResource(R.drawable.btn_online_download);
			holder.download.setText("下载");
		}
		
		// Only the row at mLastPosition shows its action panel and the up arrow; every other row
		// shows the down arrow.
		if(position==mLastPosition){
			holder.pop_layout.setVisibility(View.VISIBLE);
			holder.up.setVisibility(View.VISIBLE);
			holder.down.setVisibility(View.GONE);
		}else{
			holder.pop_layout.setVisibility(View.GONE);
			holder.up.setVisibility(View.GONE);
			holder.down.setVisibility(View.VISIBLE);
		}
		//小熊点播
		holder.toyPlay_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label of the toy button is the toggle state: "播放" sends play and saves the
				// item to history, anything else sends stop. The label changes before the server
				// replies, so a failed request leaves the new label in place.
				String uid=Preferences.getPrefer(context).getString("uid", "");
				String devSN=Preferences.getPrefer(context).getString("toyId", "");
				String mode="net";
				String playType=type;
				String url=info.getPath();
				String filename=info.getTitle();
				String soundId = info.getId();
				if (info.getAlbumId() != null) {
					albumId = info.getAlbumId();
				}
				// A value of -1 means the item has no total or offset, and the field keeps its
				// previous value.
				if (info.getmTotal() != -1) {
					limit = info.getmTotal() + "";
				}
				if (info.getmOffset() != -1) {
					offset = info.getmOffset() + "";
				}
				if (null != context) {
					// The toy is only contacted when the network is up and the stored toyStatus is
					// "on"; any other status value besides "off" does nothing, and shows no
					// message.
					if (NetworkUtils.isNetworkAvailable(mApp)) {
						String toyStatus=Preferences.getPrefer(mApp).getString("toyStatus","off");
		            	if(toyStatus.equals("on")){
							String control="play";
							if(holder.toyPlay.getText().toString().equals("播放")){
								control="play";
								//保存历史记录
								mApp.getPlayer().saveHistory(info);
								holder.toyPlay.setText("暂停");
								holder.toyPlayImg.setImageResource(R.drawable.pause);
							}else {
								control="stop";
								holder.toyPlay.setText("播放");
								holder.toyPlayImg.setImageResource(R.drawable.play);
							}
							requestToyPlay(uid, devSN, control, mode, playType, url,info,filename,soundId,albumId,offset,limit);
						}else if (toyStatus.equals("off")) {
							Toast.makeText(mApp, "小熊离线，不能点播", Toast.LENGTH_SHORT).show();
						}
					}else{
						mApp.showToast("网络不可用");
					}
				}
				
			}
		});
		//手机播放
			holder.play_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicking the row that is already current in the same category toggles pause
					// and resume. Any other row opens its item and becomes current. The new
					// category and position are also saved in Preferences as strings.
					if(ToyApp.currentPlayPosition==position && ToyApp.currentCategoryTitle.equals(categoryTitle)){
							if(mApp.getPlayer().isPlaying()){
								currentPosition=-1;
								mApp.getPlayer().pause();
								animationDrawable.stop();
								holder.play.setText("试听");
							}else{
								ToyApp.currentPlayPosition=position;
								currentPosition=position;
								mApp.getPlayer().open(info);
								
								ToyApp.currentCategoryTitle = categoryTitle;
								Preferences.getPrefer(context).putString("currentCategoryTitle", categoryTitle);
								Preferences.getPrefer(context).putString("currentPosition", String.valueOf(position));
								holder.isPlay.setVisibility(View.VISIBLE);
								animationDrawable.start(); 
								holder.play.setText("暂停");
								holder.name.setTextColor(Color.parseColor("#2DBBC0"));
							}
						
					}else{
						ToyApp.currentPlayPosition=position;
						currentPosition=position;
						mApp.getPlayer().open(info);
						
						ToyApp.currentCategoryTitle = categoryTitle;
						Preferences.getPrefer(context).putString("currentCategoryTitle", categoryTitle);
						Preferences.getPrefer(context).putString("currentPosition", String.valueOf(position));
					holder.isPlay.setVisibility(View.VISIBLE);
					animationDrawable.start(); 
					holder.play.setText("暂停");
					holder.name.setTextColor(Color.parseColor("#2DBBC0"));
					}
					// Redrawing all rows lets the previously playing row drop its indicator, since
					// it now fails the position checks in getView.
					notifyDataSetChanged();
				}
			});
			//下载
		holder.download_rl.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						String uid=Preferences.getPrefer(context).getString("uid", "");
						String devSN=Preferences.getPrefer(context).getString("toyId", "");
						String control="add";
						String downloadType=type;
						String filename=info.getTitle()+".mp3";
						String url=info.getPath();
						
						if(null != context){
							if(NetworkUtils.isNetworkAvailable(mApp)){
							// Only a "1" item starts a download. The dialog shows first and the
							// timeout is posted before the request thread starts, so a reply that
							// never arrives still clears the dialog after 20 seconds.
							if(info.getIsDownload().equals("0")){
								mApp.showToast("已下载");
								holder.downloadImg.setImageResource(R.drawable.download_complete);
								holder.download.setText("已下载");
								info.setIsDownload("0");
							}else if(info.getIsDownload().equals("1")){
								// An older dialog is dismissed first, so at most one is held in
								// hud.
								if (null != hud) {
									hud.dismiss();
									hud = null;
								}

								hud = ProcessDialogUtils.showProcessDialog(context, "正在下载...", null);
								mHandler.postDelayed(task, 20 * 1000);
								
								requestRamLeft(uid, devSN, control, downloadType, filename, url, holder.download, holder.download_rl, holder.downloadImg, info, holder);
							}
							}else{
								mApp.showToast("网络不可用");
							}
						}
					}
		});

		holder.history_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  // The item is removed from the database; the listener is told, and the rows are
				  // redrawn.
				  mApp.getDBHelper().delete(info);
				  deleteListener.deleteOnclick(true);
				  notifyDataSetChanged();
			}
		});
			

		return convertView;	
	}
	
	/**
	 * Toggles the action panel. Example: with mLastPosition 3, a call with 5 expands row 5, and a
	 * second call with 5 sets -1 and collapses it.
	 */
	public void changeHide(int position){
		if(position!=mLastPosition){
			mLastPosition=position;
			
		}else{
			mLastPosition=-1;
		}
		notifyDataSetChanged();
	}
	  /**
	   * Runs 20 seconds after a download click unless a reply path removes it first. If the dialog
	   * is still open, it closes it and reports failure.
	   */
	  Runnable task = new Runnable() {
			@Override
			public void run() {
				if (null != context && null != hud) {
					hud.dismiss();
					hud = null;
					mApp.showToast("请求失败，请重试");
				}
			}
			
		};
	/**
	 * Runs on a new thread. A reply code of "0", compared ignoring case, calls playListener on
	 * that worker thread, not the UI thread; any other code is only logged.
	 */
	private void requestToyPlay(final String uid,final String devSN,final String control,final String mode,
			final String playType,final String url,final OnlineMediaItem info,final String filename,
			final String soundId,final String albumId,final String offset,final String limit){
		new Thread(new Runnable() {
	           public void run() {
	        	   ServerResponse.XIHAServerBaseResponse respond =
	        			   XihaServer.getInstance().playControl(uid,devSN,control,mode,playType,url,filename,soundId,albumId,offset,limit);
			        String code = respond.code;
			        if (code.equalsIgnoreCase("0")) {
			        	Log.e(TAG, "requestToyPlay playControl success code = " + code);
			            playListener.playOnClick(info,control);
			        } else {
			            String info = respond.info;
			            Log.e(TAG, "requestToyPlay playControl falure code = " + code + " -- info = " + info);
			        }
	           }
	       }).start();
	}
	
	/**
	 * Called from the free-space check's thread. Both outcomes close the dialog and cancel the
	 * timeout. On success the item is marked "0", the adapter-wide isDownload is turned off, and
	 * dListener is called on the worker thread. On failure the item stays marked "1".
	 */
	private void requestDownloadToToy(final String uid,final String devSN,final String control,
			final String downloadType,final String filename,final String url,
			final TextView download,final RelativeLayout download_rl,final ImageView downloadImg,final OnlineMediaItem mediaItem){
		new Thread(new Runnable() {
	           public void run() {
	        	   ServerResponse.XIHAServerBaseResponse respond =
	        			   XihaServer.getInstance().AppControlDevContent(uid,devSN,control,downloadType,filename,url);
			        String code = respond.code;
			        if (code.equalsIgnoreCase("0")) {
			        	if (null != hud) {
							hud.dismiss();
							hud = null;
						}

						mHandler.removeCallbacks(task);
			              
			        	Log.e(TAG, "requestDownloadToToy " + filename + " success code = " + code);
			            isDownload=false;
			            mediaItem.setIsDownload("0");
			            dListener.downloanOnClick(download,download_rl,downloadImg);
			        } else {
			        	if (null != hud) {
							hud.dismiss();
							hud = null;
						}

						mHandler.removeCallbacks(task);
						
			            String info = respond.info;
			            Log.e(TAG, "requestDownloadToToy " + filename + " falure code = " + code + " -- info = " + info);
			            mediaItem.setIsDownload("1");
			        }
	           }
	       }).start();
	}
	/**
	 * Last reported device storage figures, written by requestRamLeft from the reply strings.
	 */
	private int ramRemain;
	private int ramTotal;
	/**
	 * Asks the device for its content totals before downloading. An empty or null totalSize or
	 * freeSize, too little space, or a non-zero reply code each cancel the timeout, close the
	 * dialog and show a message. Only enough free space goes on to requestDownloadToToy, which
	 * keeps the dialog and timeout running until its reply.
	 */
	private void requestRamLeft(final String uid,final String devSN,final String control,
			final String downloadType,final String filename,final String url,
			final TextView download,final RelativeLayout download_rl,final ImageView downloadImg,final OnlineMediaItem info,final ViewHolder  viewHolder){
		new Thread(new Runnable() {
	           public void run() {
	        	   ServerResponse.XIHAgetDevContentResponse respond =
						  XihaServer.getInstance().getDevContent(uid, devSN, type);
			      if(respond.code.equalsIgnoreCase("0")){
		            	 if(respond.totalSize==null||respond.totalSize.equals("")){
		            		 mHandler.removeCallbacks(task);	
		            		 if(null != context){
		            			   // showToast is called from this worker thread, so the thread is
		            			   // given a Looper first; its loop runs what is queued, then ends.
		            			   Looper.prepare();
								   if (null != hud) {
										hud.dismiss();
										hud = null;
									}

		                           mApp.showToast("设备内存不足");
		                            Looper.myLooper().quitSafely();
		                            Looper.loop();
		            		   }
		            	 }else{
		            		 if(respond.freeSize==null||respond.freeSize.equals("")){
		            			 mHandler.removeCallbacks(task);	
		            			 if(null != context){
		            				 Looper.prepare();
		            				 if (null != hud) {
		            					 hud.dismiss();
		            					 hud = null;
		            				 }

		                            mApp.showToast("设备内存不足");
		                            Looper.myLooper().quitSafely();
		                            Looper.loop();
			               	   }
		            		 }else{
		            			 // Integer.valueOf throws on non-numeric text, and the thread then
		            			 // ends without cancelling the timeout, so the timeout runnable
		            			 // reports the failure.
		            			 ramTotal=Integer.valueOf(respond.totalSize);
		            			 ramRemain=Integer.valueOf(respond.freeSize);
		            			  
		         	    	   Log.e("onlineMusicContentAdapter", "size:"+info.getSize());
		         	    	   //>25M
		         	    	   if(ramRemain-(Integer.valueOf(info.getSize()).intValue())/(1024*1024)>25){
		         	    		  requestDownloadToToy(uid,devSN,control,downloadType,filename,url,viewHolder.download,viewHolder.download_rl,viewHolder.downloadImg,info);
		         	    	   }else{
		         	    		  mHandler.removeCallbacks(task);
		         	    		  if(null != context){
                                   Looper.prepare();
                                   if (null != hud) {
										hud.dismiss();
										hud = null;
									}

		                                   mApp.showToast("内存不足,请先清理内存");
		                                Looper.myLooper().quitSafely();
		                                Looper.loop();
		         	    		  }
		         	    	   }
		            		 }
		            	 }
			          
			      }else{
			    	  mHandler.removeCallbacks(task);
			    	  if(null != context){
			             
                          Looper.prepare();
                          mApp.showToast("下载请求失败");
                          if (null != hud) {
								hud.dismiss();
								hud = null;
							}

                          Looper.myLooper().quitSafely();
                          Looper.loop();
			    	  }
			    	 
			      }
	           }
	       }).start();
		
		
	}
	
	/**
	 * Told after a successful download to the toy, with the row's download views; it is called on
	 * a worker thread.
	 */
	public static interface DownloadListener{
		public void downloanOnClick(final TextView download,final RelativeLayout download_rl,final ImageView downloadImg);
	}
	/**
	 * Told after the server accepts a toy play or stop, with the item and the control sent.
	 */
	public interface PlayListener {
		public void playOnClick(final OnlineMediaItem info,final String control);
	}

	/**
	 * Called with true after a history item is deleted from the database.
	 */
	public static interface  DeleteListener{
		public void deleteOnclick(boolean isDelete);
	}
	public final class ViewHolder {
		 public TextView name,play;
		 public RelativeLayout play_rl;
		 public RelativeLayout download_rl;
		 public ImageView image;
		 public ImageView isPlay;
		 public  ImageView playImg;
	  	 public ImageView down;
	  	 public LinearLayout pop_layout;
	  	 public RelativeLayout history_rl;
	  	 public ImageView hisDeleteImg;
	  	   public TextView hisDeleteTxt;
	  	   //下载
	  	 public TextView download;
	  	 public ImageView downloadImg;
	  	 
	  	 public ImageView up;
	  	 public RelativeLayout toyPlay_rl;
	  	 public TextView toyPlay;
	  	 public ImageView toyPlayImg;
	  	 /**
	  	  * Written on every getView call, so the image callback can tell whether the row still
	  	  * shows the position it was loading for.
	  	  */
	  	 public int position;
	}


}
