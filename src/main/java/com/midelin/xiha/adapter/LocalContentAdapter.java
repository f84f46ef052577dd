/*
 * Backs a list of locally stored audio entries, one row each. A row shows the title without its
 * ".mp3" extension and a playing marker, plus a fold-out panel with collect, play and delete
 * actions. Two indexes drive the rows: mLastPosition is the row whose panel is open, toggled
 * through changeHide, and currentPosition is the playing row, worked out again in getView from the
 * play state in ToyApp. Play and delete taps send requests to XihaServer on background threads and
 * report through PlayListener and deleteListener. The click code casts the Context to
 * LocalContentActivity, so the adapter has to be created with that activity.
 */
package com.midelin.xiha.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.midelin.xiha.bean.localRecentInfo;
import com.midelin.xiha.db.XihaDatabaseHelper;
import com.midelin.xiha.local.LocalContentActivity;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ToyApp;

import java.util.ArrayList;

public class LocalContentAdapter extends BaseAdapter {
    
    /**
     * Rows being shown. onDataChange swaps in the caller's list itself, and requestDeleteContent
     * removes entries from it after a server delete.
     */
    private ArrayList<localRecentInfo> mList;
    
    private LayoutInflater mInflater;
    
    /**
     * Index of the row whose action panel is open, or -1 when none is. changeHide sets it, and
     * resetUi and a successful delete clear it.
     */
    private int mLastPosition = -1;
    
    /**
     * Index of the row drawn as playing, or -1. getView recomputes it for each row it binds, and
     * play taps and playing() also set it.
     */
    private int currentPosition = -1;
    
    private Context context;
    
    private deleteListener dListener;
    
    private PlayListener playListener;
    
    private static final String TAG = "LocalContentAdapter";
    
    /**
     * Category sent with play and delete requests. A play tap in a "recent" list overwrites it
     * with the tapped entry's own type.
     */
    private String type;
    
    /**
     * Value that type is restored to when getView reuses a recycled row view. It starts equal to
     * the constructor's type and is set to "recent" after a recent-list play tap replaces type.
     */
    private String typeString;
    
    XihaApplication mApp;
    
    XihaDatabaseHelper dbHelper;
    
    public LocalContentAdapter(ArrayList<localRecentInfo> list, Context context,
            deleteListener listener, PlayListener playListener, String type) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        dListener = listener;
        this.playListener = playListener;
        this.type = type;
        typeString = type;
        // One helper per adapter, used to insert played entries into the recent table and to query
        // and delete them there.
        dbHelper = new XihaDatabaseHelper(context);
    }
    
    public void onDataChange(ArrayList<localRecentInfo> list) {
        mList = list;
        this.notifyDataSetChanged();
        
    }
    
    /**
     * Sets the playing index without redrawing. The next getView recomputes it from ToyApp state
     * for each row it binds.
     */
    public void playing(int position) {
        currentPosition = position;
        
    }
    
    @Override
    public int getCount() {
        // An empty list gives 0, otherwise the size. A null list throws here.
        return mList.isEmpty() ? 0 : mList.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the entry, and null when the list is
        // empty.
        return mList.isEmpty() ? null : position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so that the click listeners created below act on the entry this row was bound to.
        final localRecentInfo info = mList.get(position);
        final ViewHolder holder;
        
        // A new row view is inflated and its child views are looked up once and stored in the
        // holder tag. Recycled views take the else branch and reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.local_content_item,
                    null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.local_content_item_img);
            holder.name = (TextView) convertView
                    .findViewById(R.id.local_content_item_name);
            holder.isPlay = (ImageView) convertView
                    .findViewById(R.id.local_content_item_isPlaying);
            holder.item_layout = (RelativeLayout) convertView
                    .findViewById(R.id.local_content_item_rl);
            holder.pop_layout = (LinearLayout) convertView
                    .findViewById(R.id.local_content_item_pop);
            holder.down = (ImageView) convertView
                    .findViewById(R.id.local_content_item_down);
            holder.up = (ImageView) convertView
                    .findViewById(R.id.local_content_item_up);
            holder.collect_rl = (RelativeLayout) convertView
                    .findViewById(R.id.local_content_item_toyPlay_rl);
            holder.collectImg = (ImageView) convertView
                    .findViewById(R.id.local_content_item_toyPlay);
            holder.collect = (TextView) convertView
                    .findViewById(R.id.local_content_item_toyPlay_text);
            holder.play_rl = (RelativeLayout) convertView
                    .findViewById(R.id.local_content_item_play_rl);
            holder.playImg = (ImageView) convertView
                    .findViewById(R.id.local_content_item_play);
            holder.play = (TextView) convertView
                    .findViewById(R.id.local_content_item_play_text);
            holder.delete_rl = (RelativeLayout) convertView
                    .findViewById(R.id.local_content_item_delete_rl);
            holder.deleteImg = (ImageView) convertView
                    .findViewById(R.id.local_content_item_delete);
            holder.delete = (TextView) convertView
                    .findViewById(R.id.local_content_item_delete_text);
            convertView.setTag(holder);
            
        } else {
            // Only recycled views restore type from typeString. This undoes the per-entry type
            // that an earlier recent-list play tap put in its place.
            type = typeString;
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.image.setImageResource(R.drawable.local_all_picture);
        
        // Strips ".mp3" and ".MP3", so "song.mp3" becomes "song". A mixed-case extension such as
        // ".Mp3" stays. The result is compared with ToyApp.playName.
        String name = info.getTitle().replace(".mp3", "").replace(".MP3", "");
        
        holder.name.setText(name);
        
        String playName = ToyApp.playName;
        int playStatus = ToyApp.playStatus;
        String localStatus = ToyApp.status;
        // When the names match, playStatus 1 or status "1" marks this row, and playStatus -1 or 0
        // then clears it. Status "1" with playStatus 0 therefore ends at -1. Any other playStatus,
        // with status not "1", leaves currentPosition as it was. A name mismatch always clears it.
        if (playName.equals(name)) {
            Log.e(TAG, "adapter playName:" + playName + " ,playStatus:"
                    + playStatus);
            if (playStatus == 1 || localStatus.equals("1")) {
                currentPosition = position;
            }
            if (playStatus == -1 || playStatus == 0) {
                currentPosition = -1;
            }
        } else {
            currentPosition = -1;
        }
        
        // The collect group is hidden on every bind.
        holder.collect_rl.setVisibility(View.GONE);
        
        // The playing row gets the marker, the highlight color, and the pause label and icon on
        // its play button. Every other row gets the play label and icon.
        if (position == currentPosition) {
            holder.isPlay.setVisibility(View.VISIBLE);
            holder.name.setTextColor(Color.parseColor("#2DBBC0"));
            holder.play.setText("暂停");
            holder.playImg.setImageResource(R.drawable.pause);
            
        } else {
            holder.isPlay.setVisibility(View.GONE);
            holder.name.setTextColor(Color.parseColor("#7A7474"));
            if (holder.collect.getText().equals("收藏")) {
                holder.collect.setText("收藏");
                holder.collectImg.setImageResource(R.drawable.collect);
            }
            holder.play.setText("播放");
            holder.playImg.setImageResource(R.drawable.play);
        }
        
        // The open row shows its panel and the up arrow instead of the down arrow. Its collect
        // icon follows whatever text the collect view already holds. A row whose delete label
        // already reads "已删除" keeps that label and icon but has its panel hidden.
        if (position == mLastPosition) {
            holder.pop_layout.setVisibility(View.VISIBLE);
            holder.up.setVisibility(View.VISIBLE);
            holder.down.setVisibility(View.GONE);
            holder.collect.setVisibility(View.GONE);
            if (holder.collect.getText().equals("已收藏")) {
                holder.collect.setText("已收藏");
                holder.collectImg.setImageResource(R.drawable.collect_press);
            } else {
                holder.collect.setText("收藏");
                holder.collectImg.setImageResource(R.drawable.collect);
            }
            if (holder.delete.getText().equals("已删除")) {
                holder.delete.setText("已删除");
                holder.deleteImg.setImageResource(R.drawable.delete_press);
                holder.pop_layout.setVisibility(View.GONE);
            }
        } else {
            // Closed rows reset the delete label and icon, so a recycled view does not show a
            // deleted state for another entry.
            holder.delete.setText("删除");
            holder.deleteImg.setImageResource(R.drawable.delete);
            holder.pop_layout.setVisibility(View.GONE);
            holder.up.setVisibility(View.GONE);
            holder.down.setVisibility(View.VISIBLE);
        }
        
        // A collect tap only changes this view's label and icon. Nothing is stored, so the state
        // lasts only as long as the view's text.
        holder.collect_rl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                holder.collect.setText("已收藏");
                holder.collectImg.setImageResource(R.drawable.collect_press);
            }
        });
        
        // A play tap does anything only for the open row; on any other row it just hides the
        // marker. It then needs a working network and the "toyStatus" preference equal to "on",
        // ignoring case. With "off" a toast is shown, and any other value does nothing. The
        // current label decides between play and stop.
        holder.play_rl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // User and device ids come from preferences and are empty strings when missing.
                String uid = Preferences.getPrefer(context).getString("uid",
                        "");
                String devSN = Preferences.getPrefer(context).getString(
                        "toyId", "");
                String mode = "local";
                String file = info.getTitle();
                
                if (position == mLastPosition) {
                    Log.e(TAG, "type :" + type);
                    if (context != null) {
                        LocalContentActivity self = (LocalContentActivity) context;
                        
                        if (NetworkUtils.isNetworkAvailable(self)) {
                            String toyStatus = Preferences.getPrefer(self)
                                    .getString("toyStatus", "off");
                            if (toyStatus.equalsIgnoreCase("on")) {
                                if (holder.play.getText().toString()
                                        .equals("播放")) {
                                    // In the recent list the request carries the entry's own
                                    // category. typeString stays "recent" so that recycled rows
                                    // can switch back.
                                    if ("recent".equals(type)) {
                                        type = mList
                                                .get(position)
                                                .getType();
                                        typeString = "recent";
                                    }
                                    // The entry is stamped with the category before it goes into
                                    // the recent table. The insert result is only logged.
                                    info.setType(type);
                                    long result = dbHelper
                                            .insertLocalRecent(info);
                                    Log.e(TAG, "共" + result + "行数据");
                                    currentPosition = position;
                                    // The "voiceName" preference holds the display name of what is
                                    // playing, and the stop branch clears it to "".
                                    Preferences.getPrefer(context).putString(
                                            "voiceName", name);
                                    holder.isPlay.setVisibility(View.VISIBLE);
                                    holder.playImg
                                            .setImageResource(R.drawable.pause);
                                    holder.name.setTextColor(Color
                                            .parseColor("#2DBBC0"));
                                    holder.play.setText("暂停");
                                    String playControl = "play";
                                    // The row is restyled before the server replies. The title
                                    // travels in the url argument, and the filename, sound, album,
                                    // offset and limit arguments are empty.
                                    requestPlayControl(
                                            uid,
                                            devSN,
                                            playControl,
                                            mode,
                                            type,
                                            file,
                                            "",
                                            "",
                                            "",
                                            "",
                                            "");
                                    
                                } else {
                                    currentPosition = -1;
                                    Preferences.getPrefer(context).putString(
                                            "voiceName", "");
                                    holder.isPlay.setVisibility(View.GONE);
                                    holder.name.setTextColor(Color
                                            .parseColor("#7A7474"));
                                    holder.playImg
                                            .setImageResource(R.drawable.play);
                                    holder.play.setText("播放");
                                    String playControl = "stop";
                                    requestPlayControl(
                                            uid,
                                            devSN,
                                            playControl,
                                            mode,
                                            type,
                                            file,
                                            "",
                                            "",
                                            "",
                                            "",
                                            "");
                                    
                                }
                                
                            } else if (toyStatus.equalsIgnoreCase("off")) {
                                showToast("小熊离线，无法播放");
                            }
                        } else {
                            self.showToast("网络不可用");
                        }
                    }
                    
                } else {
                    Log.e(TAG, "position != mLastPosition");
                    holder.isPlay.setVisibility(View.GONE);
                }
                
                // Redraws every row. getView then recomputes the playing row from ToyApp state,
                // which can override the styling just set here.
                notifyDataSetChanged();
            }
            
        });
        
        holder.delete_rl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (context != null) {
                    LocalContentActivity self = (LocalContentActivity) context;
                    // A row already marked "已删除" only gets a toast.
                    if (holder.delete.getText().toString().trim()
                            .equals("已删除")) {
                        self.showToast("已删除");
                    } else {
                        String uid = Preferences.getPrefer(context)
                                .getString("uid", "");
                        String devSN = Preferences.getPrefer(context)
                                .getString("toyId", "");
                        // Only the lowercase ".mp3" is removed for the confirmation message.
                        final String filename = info.getTitle().replace(
                                ".mp3", "");
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                self);
                        builder.setMessage("确认删除 : " + filename)
                                .setCancelable(false)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                // Entries of the "recent" type are removed only from
                                                // the local table. Other types go through a server
                                                // delete and are also removed from the recent table
                                                // when they are found there.
                                                if (type.equals("recent")) {
                                                    int result =
                                                            dbHelper
                                                                    .deleteLocalRecent(info);
                                                    // -1 is treated as failure. On success the panel
                                                    // closes and the row's views go to deleteListener to
                                                    // restyle.
                                                    if (result != -1) {
                                                        Log.e(TAG,
                                                                "delete success result ="
                                                                        + result);
                                                        mLastPosition = -1;
                                                        dListener.deleteOnClick(
                                                                holder.delete,
                                                                holder.deleteImg,
                                                                holder.isPlay,
                                                                holder.name,
                                                                holder.playImg,
                                                                holder.play);
                                                    } else {
                                                        Log.e(TAG,
                                                                "delete failure");
                                                        self.showToast("删除失败");
                                                    }
                                                } else {
                                                    if (NetworkUtils
                                                            .isNetworkAvailable(self)) {
                                                        String delete = "del";
                                                        String title = info.getTitle();
                                                        String url = "";
                                                        // The server delete runs on its own thread, while
                                                        // the local-table check below runs at once without
                                                        // waiting for it. So deleteListener can be called
                                                        // both here and again by requestDeleteContent on
                                                        // server success.
                                                        requestDeleteContent(
                                                                uid,
                                                                devSN,
                                                                delete,
                                                                type,
                                                                title,
                                                                url,
                                                                holder.deleteImg,
                                                                holder.delete,
                                                                holder.isPlay,
                                                                holder.name,
                                                                holder.playImg,
                                                                holder.play,
                                                                position);
                                                        // The local delete runs only when dbHelper.query
                                                        // returns true for this entry.
                                                        if (dbHelper.query(info)) {
                                                            int result =
                                                                    dbHelper
                                                                            .deleteLocalRecent(info);
                                                            if (result != -1) {
                                                                Log.e(TAG,
                                                                        "delete success result ="
                                                                                + result);
                                                                mLastPosition = -1;
                                                                dListener.deleteOnClick(
                                                                        holder.delete,
                                                                        holder.deleteImg,
                                                                        holder.isPlay,
                                                                        holder.name,
                                                                        holder.playImg,
                                                                        holder.play);
                                                            }
                                                        }
                                                    } else {
                                                        self.showToast("网络不可用");
                                                    }
                                                }
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.dismiss();
                                            }
                                        });
                        // The dialog cannot be cancelled, so it closes only through the confirm or
                        // cancel button.
                        builder.create().show();
                    }
                    
                }
            }
        });
        
        return convertView;
    }
    
    /**
     * 改变上下箭头显示页面
     * 
     * @param position
     *            点击的位置
     */
    public void changeHide(int position) {
        // Tapping the open row closes it, and tapping another row opens that one. Only one index
        // is kept, so the previous panel closes. With mLastPosition at 2, changeHide(2) gives -1
        // and changeHide(4) gives 4.
        if (position != mLastPosition) {
            mLastPosition = position;
        } else {
            mLastPosition = -1;
        }
        
        this.notifyDataSetChanged();
    }
    
    public void resetUi() {
        // Clears both the open panel and the playing row, then redraws.
        mLastPosition = -1;
        currentPosition = -1;
        notifyDataSetChanged();
    }
    
    /**
     * 播放控制
     */
    public void requestPlayControl(final String uid, final String devSN,
            final String control, final String mode, final String type,
            final String url, final String filename, final String soundId,
            final String albumId, final String offset, final String limit) {
        // Every call starts its own thread, so successive requests have no fixed order.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                ServerResponse.XIHAServerBaseResponse response =
                        XihaServer.getInstance().playControl(uid, devSN,
                                control, mode, type, url, filename, soundId,
                                albumId, offset, limit);
                String code = response.code;
                // Code "0" means success, and the listener is then called on this worker thread
                // with the control word and the url argument. A failure is only logged. A null
                // response or code would throw inside the thread.
                if (response.code.equalsIgnoreCase("0")) {
                    playListener.playOnClick(control, url);
                    Log.e(TAG, "playControl " + control + " code = " + code
                            + " url = " + url + " type = " + type);
                } else {
                    String info = response.info;
                    Log.e(TAG, "playControl" + control + " code = " + code
                            + " -- info : " + info);
                }
                
            }
        }).start();
    }
    
    /**
     * 删除内容
     */
    public void requestDeleteContent(final String uid, final String devSN,
            final String control, final String type, final String title,
            final String url, final ImageView deleteImg,
            final TextView delete, final ImageView mItemIsPlay,
            final TextView voiceName, final ImageView playImg,
            final TextView play, final int position) {
        // The server delete runs on a new thread. On success the entry at position is removed from
        // mList on the UI thread, and the listener is called from the worker thread.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                // The control word from the click handler, "del", is sent with the entry's type
                // and title.
                ServerResponse.XIHAServerBaseResponse response =
                        XihaServer.getInstance()
                                .AppControlDevContent(uid, devSN, control,
                                        type, title, url);
                String code = response.code;
                if (response.code.equalsIgnoreCase("0")) {
                    Log.e(TAG, "appControlDevContent Delete " + title
                            + " success code : " + code);
                    ((LocalContentActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mList.remove(position);
                        }
                    });
                    dListener.deleteOnClick(delete, deleteImg, mItemIsPlay,
                            voiceName, playImg, play);
                } else {
                    String info = response.info;
                    Log.e(TAG, "appControlDevContent Delete " + title
                            + " falure code : " + code + " -- info : " + info);
                    // This runs on the worker thread, and any exception from the toast call is
                    // caught and printed.
                    if (context != null) {
                        LocalContentActivity self = (LocalContentActivity) context;
                        try {
                            self.showToast("删除失败");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    }
                }
            }
        }).start();
        
    }
    
    public void showToast(String info) {
        // Uses the adapter's context. It is called from the play click handler on the UI thread.
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Receives the deleted row's label and image views so the caller can restyle that row.
     */
    public interface deleteListener {
        public void deleteOnClick(TextView delete, ImageView deImg,
                ImageView isPlay, TextView voiceName, ImageView playImg,
                TextView play);
    }
    
    /**
     * state is "play" or "stop", and title is the file title that was passed as the url argument.
     */
    public interface PlayListener {
        public void playOnClick(String state, String title);
    }
    
    /**
     * Holds the child views of one row and is kept as the row view's tag, so recycled views skip
     * the findViewById lookups.
     */
    public final class ViewHolder {
        public ImageView image;
        
        public TextView name;
        
        public ImageView isPlay;
        
        public RelativeLayout item_layout;
        
        public LinearLayout pop_layout;
        
        public RelativeLayout collect_rl, play_rl, delete_rl;
        
        public ImageView collectImg, playImg, deleteImg;
        
        public TextView collect, play, delete;
        
        private ImageView down;
        
        public ImageView up;
        
    }
}
