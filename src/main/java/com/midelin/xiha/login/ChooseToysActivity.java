/*
 * Lists the devices bound to the signed-in account and lets the user pick one, log out, or open
 * the scan, bind and network setup screens. onCreate shows a loading dialog and starts a
 * background fetch of the device list, then fetches each device's status on its own thread. The
 * threads never touch views; they post to mHandler, where message 1 delivers the list, 2 a failure
 * text, and 3 a status refresh. Confirming a device stores its fields in Preferences and opens
 * MainActivity. A broadcast can close the screen from elsewhere.
 */
package com.midelin.xiha.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.MainActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.adapter.ChooseToysAdapter;
import com.midelin.xiha.bean.BindInfo;
import com.midelin.xiha.net.BindDeviceActivity;
import com.midelin.xiha.net.ScanActivity;
import com.midelin.xiha.net.setNetFirstStepActivity;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;
import com.midelin.xiha.util.ToyApp;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseToysActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "ChooseToysActivity";

    private TextView title;
    private RelativeLayout chooseTop;
    private Button bind;
    private Button configuration;
    private TextView mTextView;
    private ListView mListView;
    private Button bindtoy;

    private ChooseToysAdapter mAdapter;

    private Handler mHandler;

    /**
     * Read from the "showback" intent extra. When true, the back bar is shown and back simply
     * closes the screen; when false, back needs a second press to exit.
     */
    private boolean showback = false;

    String uid;
    String clientSN;

    ArrayList<BindInfo> mList;
    /**
     * Static, so it is shared by every instance; it stays true for 2000 ms after the first back
     * press, and a second press in that window exits the process.
     */
    private static Boolean isExit = false;
    private ProgressHUD mLoadingDialog = null;
    /**
     * Lets other screens close this one by sending the "com.irayrobot.finish.chooseToys" action;
     * register() adds it in onCreate and unRegister() removes it in onDestroy.
     */
    BroadcastReceiver bReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.irayrobot.finish.chooseToys".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        XihaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_toys);
        // Missing extra defaults to false, which gives the double-press-to-exit back behaviour.
        showback = getIntent().getBooleanExtra("showback", false);
        register();
        // 获取uid
        uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
        // Both values fall back to "" when nothing is stored, and they are passed to the server
        // request unchanged.
        clientSN = Preferences.getPrefer(getApplicationContext()).getString("clientSN", "");
        // The loading dialog stays up until the handler receives message 1 or 2, or until the
        // offline branch in requestgetDevInfo closes it.
        showDialog("正在获取数据...");
        // 获取玩具列表
        requestgetDevInfo(uid, clientSN, "");
        findViewById(R.id.choose_toys_logout).setOnClickListener(this);
        bind = (Button) findViewById(R.id.choose_toys_btn_bind);
        bind.setOnClickListener(this);
        configuration = (Button) findViewById(R.id.choose_toys_btn_Configuration);
        configuration.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        mTextView = (TextView) findViewById(R.id.choose_toys_text);
        mListView = (ListView) findViewById(R.id.choose_toys_listview);
        mListView.setOnItemClickListener(this);
        bindtoy = (Button) findViewById(R.id.bind_toy);
        bindtoy.setOnClickListener(this);
        mList = new ArrayList<BindInfo>();
        chooseTop = (RelativeLayout) findViewById(R.id.set_net_success_back3);

        // With showback set, the title becomes "配置" and the back bar is shown and clickable;
        // otherwise the bar is removed from the layout.
        if (showback) {
            title.setText("配置");
            chooseTop.setVisibility(View.VISIBLE);
            chooseTop.setOnClickListener(this);
        } else {
            chooseTop.setVisibility(View.GONE);
        }
        // Runs on the main thread, so the worker threads in requestgetDevInfo and requestDevStatus
        // send their results here rather than touching views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 1 carries the full device list; each entry is also written to the
                    // local database before it is shown.
                    case 1:
                        disMiss();
                        ArrayList<BindInfo> dataList = (ArrayList<BindInfo>) msg.obj;
                        // An empty list only changes the hint text and builds no adapter, so later
                        // status messages (3) find mAdapter null and do nothing.
                        if (dataList.size() == 0) {
                            mTextView.setText("您还未绑定嘻哈熊,您可以通过扫一扫绑定设备。");
                        } else if (dataList.size() > 0) {
                            XihaApplication mApp = (XihaApplication) getApplication();
                            for (int i = 0; i < dataList.size(); i++) {
                                mApp.getDBHelper().insertDevInfo(dataList.get(i));
                            }
                            mTextView.setText("您已绑定嘻哈熊，请选择您的嘻哈熊");
                            // addAll appends to mList, so the adapter and onItemClick both read
                            // this same list; the positions a click reports index into it.
                            mList.addAll(dataList);
                            mAdapter = new ChooseToysAdapter(mList, ChooseToysActivity.this, -1);
                            mListView.setAdapter(mAdapter);
                        }
                        break;
                    // Message 2 carries the server's info text; an empty text closes the dialog
                    // without a toast.
                    case 2:
                        disMiss();
                        String info = (String) msg.obj;
                        if (!info.equals("")) {
                            showToast(info);
                        }
                        break;
                    // Message 3 follows each status update. The status threads write straight into
                    // the BindInfo objects, which are the same objects mList holds once message 1
                    // has run, so a redraw is enough to show them. The null check covers updates
                    // that arrive before the adapter exists.
                    case 3:
                        disMiss();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void register() {
        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction("com.irayrobot.finish.chooseToys");
        registerReceiver(bReceiver, inFilter);
    }

    private void unRegister() {
        unregisterReceiver(bReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All five fields are read before the dialog opens, so the confirm handler uses the values
        // from the tapped entry.
        final String nickName = mList.get(position).getNickName();
        final String devSN = mList.get(position).getDevSN();
        final String did = mList.get(position).getDid();
        final String familyRole = mList.get(position).getfamilyRole();
        final boolean isManager = mList.get(position).isManager();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认选择：" + nickName).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // These keys are what the next screen works from; "toyId" holds the
                        // device's devSN, not its did.
                        Preferences.getPrefer(getApplicationContext()).putString("did", did);
                        Preferences.getPrefer(getApplicationContext()).putString("nickName", nickName);
                        Preferences.getPrefer(getApplicationContext()).putString("toyId", devSN);
                        Preferences.getPrefer(getApplicationContext()).putString("familyRole", familyRole);
                        Preferences.getPrefer(getApplicationContext()).putBoolean("isManager", isManager);
                        Intent intent = new Intent(ChooseToysActivity.this, MainActivity.class);
                        startActivity(intent);
                        // The dialog is dismissed after finish(), so the dialog is closed whether
                        // or not the activity has already gone.
                        ChooseToysActivity.this.finish();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.set_net_success_back3:
                finish();
                break;
            case R.id.choose_toys_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否退出登录？").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Logging out clears the static ToyApp.uid and blanks the uid,
                                // nickName, familyRole and toyId keys before LoginActivity starts.
                                // "did" and "isManager" are left as they were.
                                ToyApp.uid = null;
                                Preferences.getPrefer(getApplicationContext()).putString("uid", "");
                                Preferences.getPrefer(getApplicationContext()).putString("nickName", "");
                                Preferences.getPrefer(getApplicationContext()).putString("familyRole", "");
                                Preferences.getPrefer(getApplicationContext()).putString("toyId", "");
                                Intent intent = new Intent(ChooseToysActivity.this, LoginActivity.class);
                                startActivity(intent);
                                ChooseToysActivity.this.finish();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.choose_toys_btn_bind:
                Intent bindIntent = new Intent(this, ScanActivity.class);
                startActivity(bindIntent);
                break;
            case R.id.choose_toys_btn_Configuration:
                Intent configurationIntent = new Intent(this, setNetFirstStepActivity.class);
                startActivity(configurationIntent);
                break;
            case R.id.bind_toy:
                Intent bindDeviceIntent = new Intent(this, BindDeviceActivity.class);
                startActivity(bindDeviceIntent);
                break;

            default:
                break;
        }
    }

    /**
     * With no network it only closes the dialog and toasts. Otherwise one thread makes the request
     * and reports through mHandler: message 1 with the list when the code is "0" (compared
     * ignoring case), otherwise message 2 with the info text.
     */
    private void requestgetDevInfo(final String uid, final String clientSN, final String devSN) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ServerResponse.XIHAgetDevInfoResponse response = XihaServer.getInstance().getDevInfo(uid, clientSN, devSN);
                    String code = response.code;
                    if (code.equalsIgnoreCase("0")) {
                        Log.e(TAG, "getDevInfo success code : " + code);
                        ArrayList<BindInfo> data = response.bindArray;
                        // This re-reads uid from Preferences and uses it for the status calls
                        // instead of the uid parameter passed in.
                        String uid = Preferences.getPrefer(getApplicationContext()).getString("uid", "");
                        // One status thread is started per device, each with its index into data.
                        // These threads run alongside the send of message 1, so a status may land
                        // before or after the list is shown. Message 3 redraws the list once each
                        // status is stored.
                        for (int i = 0; i < data.size(); i++) {
                            requestDevStatus(uid, data.get(i).getDevSN(),
                                    data, i);
                        }
                        Message msg = mHandler.obtainMessage();
                        // 绑定嘻哈熊列表
                        msg.what = 1;
                        msg.obj = data;
                        mHandler.sendMessage(msg);
                    } else {
                        String info = response.info;
                        Log.e(TAG, "getDevInfo falure code : " + code + " -- info : " + info);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    }
                }
            }).start();
        } else {
            disMiss();
            showToast("网络不可用");
        }
    }

    /**
     * Updates the status of data[i] in place on its own thread. If the response code is not "0",
     * the entry is left unchanged and no message is sent. For example, with three devices there
     * are three threads and up to three message-3 redraws.
     */
    private void requestDevStatus(final String uid, final String devSN, final ArrayList<BindInfo> data, final int i) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ServerResponse.XIHAgetDevStatusResponse response = XihaServer.getInstance().getDevStatus(uid, devSN);
                String code = response.code;
                if (code.equals("0")) {
                    String value = response.value;
                    Log.e(TAG, "devSN :" + devSN + ", status :" + value);
                    // A null or empty status value is stored as "off"; any other value is stored
                    // as returned.
                    if (value == null || "".equals(value)) {
                        data.get(i).setStatus("off");
                    } else {
                        data.get(i).setStatus(value);
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only here, matching the single registration in onCreate.
        unRegister();
    }

    private void showToast(String string) {
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key. Back with showback false goes to the double-press check.
        // Any other key, and back when showback is true, finishes the screen at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && !showback) {
            exitByTwoClick();
        } else {
            finish();
        }
        return false;
    }

    /**
     * On the first press it sets isExit, toasts, and schedules a Timer task that clears the flag
     * after 2000 ms. A press while the flag is still set finishes the activity and then ends the
     * whole process with System.exit(0).
     */
    private void exitByTwoClick() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            showToast("再按一次退出程序");
            tExit = new Timer();
            tExit.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }

    }

    /**
     * The dialog is built once, on the first call, so content is used only then; later calls just
     * show the same dialog again if it is hidden.
     */
    private void showDialog(String content) {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = ProcessDialogUtils.showProcessDialog(this, content, null);
            }
            mLoadingDialog.show();
        }
    }

    /**
     * Safe to call when no dialog exists or it is already hidden, which lets every handler branch
     * call it unconditionally.
     */
    private void disMiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
