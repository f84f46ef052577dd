/*
 * Shows a grid of sub-categories for the OnlineMediaItem passed in the "content" extra, fetching
 * them through the application's ContentLoader. onCreate reads the screen size and the extra,
 * builds the views, sets the title and starts the first load. Scrolling to the last grid cell
 * while idle starts another load when mCategory reports more items than its offset, or a total of
 * zero. Each load shows a progress dialog and posts a 20-second timeout runnable. A non-empty
 * result, whether returned directly or sent through the callback, dismisses the dialog, cancels
 * the timeout and replaces the adapter's list, and tapping a cell opens OnlineMusicContentActivity
 * with that item.
 */
package com.midelin.xiha.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.online.ContentLoader.LoadedCallback;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;

import java.util.ArrayList;

public class OnlineMusicClassfiyActivity extends BaseActivity implements OnItemClickListener, DialogInterface.OnKeyListener {

    private GridView mGridView;
    private TextView mTitle;

    private ArrayList<OnlineMediaItem> mAllCategorys;
    private OnlineMediaItem mCategory;

    private OnlineCategoryGridadapter mGridViewAdapter;
    private ImageView top_img;
    private Handler mHandler = new Handler();
    private ProgressHUD mLoadDialog;

    /**
     * Screen size in pixels, captured in onCreate before initView so that the header image can be
     * sized from it.
     */
    int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this runs first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        XihaApplication.getInstance().addActivity(this);
        WindowManager wm=getWindowManager();
        width=wm.getDefaultDisplay().getWidth();
        height=wm.getDefaultDisplay().getHeight();
        // The category whose children fill the grid; updateOnlineTitle, loadData and the scroll
        // listener all read it.
        mCategory = (OnlineMediaItem) getIntent().getSerializableExtra("content");
        setContentView(R.layout.activity_online_content_classify);
        initView();
        updateOnlineTitle();
        loadData();
    }

    private void initView() {
        findViewById(R.id.online_content_classify_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_img= (ImageView) findViewById(R.id.online_content_top_img);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.width=width;
        // The header takes the full screen width and 30% of the height, e.g. a 1920 px tall screen
        // gives a 576 px image.
        mLayoutParams.height= (int) (height*0.3);
        top_img.setLayoutParams(mLayoutParams);
        mTitle = (TextView) findViewById(R.id.online_content_root_title);
        mGridView = (GridView) findViewById(R.id.online_content_gridview);
        mGridView.setOnItemClickListener(this);

        mGridViewAdapter = new OnlineCategoryGridadapter(this);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (mGridView.getLastVisiblePosition() == (mGridView
                            .getCount() - 1)) {
                        // 判断是否还有资源未加载完
                        if (mCategory.getmTotal() > mCategory.getCurrentOffset()
                                || mCategory.getmTotal() == 0) {
                            loadData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * The dialog is created once and reused, and it is not shown again while already visible, so
     * overlapping loads share one dialog.
     */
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

    private void updateOnlineTitle() {
        mTitle.setText(mCategory.getTitle());
    }

    /**
     * Passes the adapter's current item count as the last argument to loadData, which the content
     * screen logs as the offset.
     */
    private void loadData() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            showDialog();
            // The timeout is posted before the request; every path that delivers data removes it,
            // and otherwise after 20000 ms it dismisses the dialog and shows a failure toast.
            mHandler.postDelayed(task, 20000);
            XihaApplication app = (XihaApplication) getApplication();
            ContentLoader contentLoader = app.getContentLoader();
            ArrayList<OnlineMediaItem> result = contentLoader.loadData(mCategory, new LoadedCallback() {

                        @Override
                        public void run(OnlineMediaItem image,
                                        ArrayList<OnlineMediaItem> result, int tag) {
                            // A null or empty callback result leaves the dialog and the timeout in
                            // place, so the timeout toast is what the user eventually sees.
                            if (result != null && result.size() > 0) {
                                dismiss();
                                mHandler.removeCallbacks(task);
                                updateTypes(result);
                            }
                        }
                    }, mGridViewAdapter.getCount());

            // loadData may also return data directly, and that result is handled the same way as
            // the callback's.
            if (result != null && result.size() > 0) {
                dismiss();
                mHandler.removeCallbacks(task);
                updateTypes(result);
            }

        } else {
            showToast("网络不可用");
        }

    }

    private void updateTypes(ArrayList<OnlineMediaItem> result) {
        // The list is replaced rather than appended, so the adapter always receives the whole list
        // from the latest result.
        mAllCategorys = result;
        mGridViewAdapter.updateInfo(mAllCategorys);
        mGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The tapped item goes in as a Serializable extra under "content", the key
        // OnlineMusicContentActivity reads.
        Intent intent = new Intent(this, OnlineMusicContentActivity.class);
        intent.putExtra("content",
                (OnlineMediaItem) mGridViewAdapter.getItem(position));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout stops it from dismissing the dialog and toasting after the
        // activity is gone.
        mHandler.removeCallbacks(task);
    }

    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posted on mHandler, which is created on the main thread, so runOnUiThread executes the body
     * immediately.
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back dismisses the loading dialog, and the event is still passed on so the default back
        // handling runs.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            mLoadDialog.dismiss();
        }
        return false;
    }
}
