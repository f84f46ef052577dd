/*
 * Lists the children of the category item received in "content" in a ListView, paging more in
 * through the ContentLoader as the user scrolls to the end. It also tracks which row the
 * application's shared player is playing. onCreate registers this activity as the player's
 * completion listener, then initView wires the adapter, restores the playing row from preferences
 * and starts the first load. Loads are guarded by a progress dialog and a 20-second timeout
 * runnable; callback results are ordered by their tag through lastAppliedTag, while results
 * returned directly are applied without that check. Destroying the screen cancels the timeout and
 * stops the player if it is playing.
 */
package com.midelin.xiha.online;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.adapter.onlineMusicContentAdapter;
import com.midelin.xiha.adapter.onlineMusicContentAdapter.DeleteListener;
import com.midelin.xiha.adapter.onlineMusicContentAdapter.DownloadListener;
import com.midelin.xiha.adapter.onlineMusicContentAdapter.PlayListener;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.online.ContentLoader.LoadedCallback;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;
import com.midelin.xiha.util.ToyApp;
import com.midelin.xiha.view.MarqueeTextView;

import java.util.ArrayList;

public class OnlineMusicContentActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener, DownloadListener,
        OnCompletionListener, PlayListener, DeleteListener,
        DialogInterface.OnKeyListener {

    private static final String TAG = "OnlineMusicContentActivity";

    private ListView mListView;
    private MarqueeTextView title;

    private OnlineMediaItem mCategory;
    /**
     * Footer holding a spinner; addLoadingLayout creates it and removeLoadingLayout needs this
     * same reference to remove it.
     */
    private LinearLayout mLoadingIcon;
    private onlineMusicContentAdapter mAdapter;
    private Handler mHandler = new Handler();

    /**
     * Application instance cached in onCreate and used for its shared player.
     */
    XihaApplication mApp;
    String type;

    private ProgressHUD mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        XihaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_all_content);
        mApp = (XihaApplication) getApplication();
        // The listener is set before any data loads, so a track that finishes while this screen is
        // open clears the highlighted row.
        mApp.getPlayer().setOnCompletionListener(this);
        mCategory = (OnlineMediaItem) getIntent().getSerializableExtra(
                "content");
        // Without an item the activity finishes before initView, so no views, adapter or loads are
        // set up; onDestroy then only touches the handler and the player.
        if (mCategory == null) {
            showToast("no valid data!");
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        findViewById(R.id.all_content_back).setOnClickListener(this);
        title = (MarqueeTextView) findViewById(R.id.all_content_title);

        title.setText(mCategory.getTitle());

        mListView = (ListView) findViewById(R.id.all_content_listview);
        mListView.setOnItemClickListener(this);
        // The adapter gets this activity as several of its callbacks, together with the category
        // title.
        mAdapter = new onlineMusicContentAdapter(this, this, this,
                mCategory.getTitle(), false, this);
        mListView.setAdapter(mAdapter);
        // When music is already playing, the row index and category title saved in preferences
        // restore the highlight; e.g. a stored "3" highlights row 3.
        if (mApp.getPlayer().isPlaying()) {
            String current = Preferences.getPrefer(getApplicationContext())
                    .getString("currentPosition", "");
            String title = Preferences.getPrefer(getApplicationContext())
                    .getString("currentCategoryTitle", "");
            mAdapter.setCurrentPosition(Integer.valueOf(current));
            ToyApp.currentCategoryTitle = title;
            mAdapter.notifyDataSetChanged();
        }
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("REJIN", "REJIN scrollState :" + scrollState);
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    Log.d("REJIN", "REJIN onScroll last VisibleItem"
                            + mListView.getLastVisiblePosition() + ",count:"
                            + mListView.getCount() + ",TotalSize():"
                            + mCategory.getmTotal() + ",Offset():"
                            + mCategory.getCurrentOffset());
                    // End detection: the last visible position equals getCount() - 1 only once the
                    // final row is on screen.
                    if (mListView.getLastVisiblePosition() == (mListView
                            .getCount() - 1)) {
                        // 判断是否还有资源未加载完
                        if (mCategory.getmTotal() > mCategory.getCurrentOffset()
                                || mCategory.getmTotal() == 0) {
                            loadOnlineContent();
                        } else {
                            // Scroll callbacks arrive on the UI thread, so this toast runs at
                            // once. It fires when the end is reached but mCategory reports that
                            // all items are loaded.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("没有内容了");
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        loadOnlineContent();
    }

    /**
     * The footer is added only when the list has none, so repeated calls do not stack spinners.
     */
    private void addLoadingLayout() {
        if (mListView.getFooterViewsCount() <= 0) {
            mLoadingIcon = new LinearLayout(this);
            mLoadingIcon.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams mLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            ProgressBar progressBar = new ProgressBar(this);
            mLoadingIcon.setGravity(Gravity.CENTER);
            mLoadingIcon.addView(progressBar, mLayoutParams);
            mListView.addFooterView(mLoadingIcon);
        }
    }

    private void removeLoadingLayout() {
        // Removal is skipped when no footer exists, which also avoids touching a null
        // mLoadingIcon.
        if (mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mLoadingIcon);
        }
    }

    private void showDialog() {
        if (mLoadDialog == null || !mLoadDialog.isShowing()) {
            if (mLoadDialog == null) {
                mLoadDialog = ProcessDialogUtils.showProcessDialog(this,
                        "正在加载...", null);
            }
            mLoadDialog.setOnKeyListener(this);
            mLoadDialog.show();
        }
    }

    private void dismiss() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * Each load sends the adapter's current count as the offset argument to loadData, e.g. 20 rows
     * shown gives an offset of 20.
     */
    private void loadOnlineContent() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            showDialog();
            mHandler.postDelayed(task, 20000);
            XihaApplication app = (XihaApplication) getApplication();
            ContentLoader contentLoader = app.getContentLoader();
            Log.d("REJIN", "REJIN loadOnlineContent item:" + mCategory
                    + ",offset:" + mAdapter.getCount());
            ArrayList<OnlineMediaItem> result = contentLoader.loadData(
                    mCategory, new LoadedCallback() {

                        @Override
                        public void run(OnlineMediaItem image,
                                        ArrayList<OnlineMediaItem> result, int tag) {
                            // The dialog is dismissed and the timeout cancelled for every
                            // callback, including empty ones.
                            dismiss();
                            Log.d("REJIN", "REJIN LoadedCallback tag:" + tag
                                    + ",offset:" + mAdapter.getCount());
                            mHandler.removeCallbacks(task);
                            if (result != null && result.size() > 0) {
                                // lastAppliedTag holds the highest tag applied so far. A larger tag is
                                // applied and recorded, an equal tag only shows the
                                // no-more-content toast, and a smaller tag is ignored. For
                                // example, with lastAppliedTag -1 a callback with tag 0 is applied and sets
                                // lastAppliedTag to 0, and a second tag 0 just shows the toast.
                                if (lastAppliedTag < tag) {
                                    lastAppliedTag = tag;
                                    // The result is stored on the category item as well as handed
                                    // to the adapter.
                                    mCategory.setSubContent(result);
                                    mAdapter.updateData(result);
                                    mAdapter.notifyDataSetChanged();
                                } else if (lastAppliedTag == tag) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("没有更多内容了");
                                        }
                                    });
                                }
                            } else {
                                // A null or empty callback result is reported to the user as a
                                // poor network.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("当前网络不太好，请重试");
                                    }
                                });
                            }
                        }
                    }, mAdapter.getCount());
            // A result returned directly is applied without changing lastAppliedTag. Only callback results
            // advance it.
            if (result != null && result.size() > 0) {
                mHandler.removeCallbacks(task);
                mCategory.setSubContent(result);
                mAdapter.updateData(result);
                mAdapter.notifyDataSetChanged();
                dismiss();
            }
        } else {
            showToast("网络不可用");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_content_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timeout is cancelled first; then the player is stopped only if it is playing, so
        // leaving the screen ends playback.
        mHandler.removeCallbacks(task);
        XihaApplication app = (XihaApplication) getApplication();
        if (app.getPlayer().isPlaying()) {
            app.stopPlayer();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tap goes only to the adapter's changeHide with the row position; nothing else is
        // opened here.
        mAdapter.changeHide(position);
    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    OnlineMediaItem item;

    @Override
    public void downloanOnClick(TextView download, RelativeLayout download_rl,
                                ImageView downloadImg) {
        // The adapter passes in the row's download views, and this sets them to the completed
        // state; runOnUiThread runs the body at once on the UI thread and posts it there
        // otherwise.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadImg.setImageResource(R.drawable.download_complete);
                download.setText("已下载");
                // Making the area unclickable stops a second download tap on the same row.
                download_rl.setClickable(false);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When a track ends, the player is stopped and the highlight is cleared by setting -1,
        // which matches no row.
        mApp.stopPlayer();
        mAdapter.setCurrentPosition(-1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void playOnClick(OnlineMediaItem info, String control) {
    }

    @Override
    public void deleteOnclick(boolean isDelete) {
    }

    /**
     * Fires only if no callback or direct result cancels it within 20000 ms of the load starting.
     */
    Runnable task = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    showToast("网络请求失败，请重试");
                }
            });
        }
    };
    /**
     * Only the load callback reads or writes this value, and nothing resets it, so it keeps rising
     * for the life of the activity.
     */
    int lastAppliedTag = -1;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Back dismisses the loading dialog, and the event still reaches the default handling,
            // which closes the screen.
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first press of a held back key closes the dialog, and returning false lets the
        // dialog handle the key too.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            mLoadDialog.dismiss();
        }
        return false;
    }

}
