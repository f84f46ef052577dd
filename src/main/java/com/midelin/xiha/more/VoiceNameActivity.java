/*
 * Lets the user pick a voice for the device from a list sent by the server and returns the choice
 * to the caller. On creation it reads uid and the device serial from preferences, shows the
 * current name from the "nameOfPronunciation" extra, opens a loading dialog and starts a
 * background fetch of the voice list. Without a network it hides the voice headers and shows an
 * error image and text. Tapping a row asks for confirmation, then a second background call sets
 * that voice for the device. On success the chosen name is cached in preferences, returned with
 * result code 0, and the screen closes.
 */
package com.midelin.xiha.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.adapter.VoiceNameAdapter;
import com.midelin.xiha.bean.VoiceNameInfo;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;
import com.midelin.xiha.util.ProcessDialogUtils;
import com.midelin.xiha.util.ProgressHUD;

import java.util.ArrayList;

public class VoiceNameActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private static final String TAG = "VoiceNameActivity";
    
    private ListView mListView;
    private VoiceNameAdapter mAdapter;
    /**
     * Replaced by the server's list after a successful fetch; onItemClick indexes into it by row
     * position, so it must stay the same list the adapter shows.
     */
    private ArrayList<VoiceNameInfo> mList;
    /**
     * Created on the first showDialog call and reused for both the list fetch and the set request.
     */
    private ProgressHUD mLoadingDialog = null;
    private TextView currentVoiceName;
    /**
     * Parameter name of the last tapped row; this, not the display name, is sent to the server.
     */
    String voiceName;
    String uid;
    String devSN;
    private ImageView net;
    private TextView netText;
    private TextView voiceNameText;
    private RelativeLayout currentVoiceRL;
    /**
     * Null when the caller passed no extra; then the label keeps its layout text.
     */
    String nameOfPronunciation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);        
        XihaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_voice_name);
        
        initView();
    }
    
    private void initView()
    {
        this.uid = Preferences.getPrefer(this.getApplicationContext()).getString("uid", "");
        this.devSN = Preferences.getPrefer(this.getApplicationContext()).getString("toyId", "");
        findViewById(R.id.voice_name_back).setOnClickListener(this);
        currentVoiceName = (TextView) findViewById(R.id.voice_name_current_voice_name);
        mListView = (ListView) findViewById(R.id.voice_name_listview);
        mListView.setOnItemClickListener(this);
        net = (ImageView) findViewById(R.id.voice_name_net);
        net.setVisibility(View.GONE);
        netText = (TextView) findViewById(R.id.voice_name_net_text);
        netText.setVisibility(View.GONE);
        voiceNameText = (TextView) findViewById(R.id.voice_name_text);
        currentVoiceRL = (RelativeLayout) findViewById(R.id.voice_name_current_voice_rl);
        nameOfPronunciation = this.getIntent().getStringExtra("nameOfPronunciation");
        if (nameOfPronunciation != null) {
            currentVoiceName.setText(nameOfPronunciation);
        }
        // Opened before the request starts; each branch of requestGetVoiceName later closes it.
        showDialog("");
        
        // The success reply is posted to the UI thread from a worker thread, so it is queued
        // behind onCreate and finds mList and mAdapter already built below.
        requestGetVoiceName();
        
        mList = new ArrayList<VoiceNameInfo>();
        mAdapter = new VoiceNameAdapter(mList,this);
        mListView.setAdapter(mAdapter);
    }
    
    private void requestGetVoiceName()
    {
        if (NetworkUtils.isNetworkAvailable(this)) {            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ServerResponse.XIHAGetVoiceNameResponse response = XihaServer.getInstance().getVoiceName();
                    String code = response.code;
                    if (code.equals("0")) {
                        Log.e(TAG, "getVoiceName success code : " + code);
                        runOnUiThread(new Runnable() {                            
                            @Override
                            public void run() {
                                disMiss();
                                // The list from initView is replaced by the response list even
                                // when it is null or empty. The adapter only receives data when
                                // there is at least one entry.
                                mList = response.dataArrayList;                                
                                if (mList != null && mList.size() > 0) {
                                    mAdapter.setData(mList);
                                }
                            }
                        });
                    }else {                        
                        // On failure the dialog is closed and a short error toast is shown; the
                        // list stays empty.
                        runOnUiThread(new Runnable() {                            
                            @Override
                            public void run() {
                                disMiss();
                                showToast("数据获取失败");
                            }
                        });
                        Log.e(TAG, "getVoiceName falure code : " + code);
                    }
                }
            }).start();
        }else {
            // With no network the dialog is closed at once. The voice heading and current-voice
            // row are hidden, and the error image and its text, hidden in initView, are shown.
            disMiss();
            voiceNameText.setVisibility(View.GONE);
            currentVoiceRL.setVisibility(View.GONE);
            net.setImageResource(R.drawable.ic_error_page);
            net.setVisibility(View.VISIBLE);
            netText.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.voice_name_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Kept in a field for the confirm listener. The display name in name is used in the dialog
        // message and returned on success.
        voiceName = mList.get(position).getParameterName();
        final String name = mList.get(position).getNameOfPronunciation();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        // With setCancelable(false), only the two buttons close the dialog. The positive one
        // starts the set request and the negative one just dismisses.
        builder.setMessage("确认选择： " + name).setCancelable(   
                false).setPositiveButton("确定",   
                        new DialogInterface.OnClickListener()   
                {   
                    public void onClick(DialogInterface dialog, int id)   
                    {   
                        dialog.dismiss();   
                        // Reuses the loading dialog; showDialog opens it only if it is not already
                        // visible.
                        showDialog("");
                        requestSetVoiceNameForDevice(voiceName,name);
                    }   
                })   
                .setNegativeButton("取消",   
                        new DialogInterface.OnClickListener()   
                {   
                    public void onClick(DialogInterface dialog, int id)   
                    {   
                        dialog.dismiss();   
                    }   
                });   
        AlertDialog alert = builder.create();  
        alert.show(); 
    }
    
    private void requestSetVoiceNameForDevice(final String voiceName,final String name)
    {
        if (NetworkUtils.isNetworkAvailable(this)) {            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends the uid and serial read in initView with the chosen parameter name;
                    // code "0" means success.
                    ServerResponse.XIHAServerBaseResponse response = XihaServer.getInstance().setVoiceNameForDevice(uid,devSN,voiceName);
                    String code = response.code;
                    if (code.equals("0")) {
                        Log.e(TAG, "setVoiceNameForDevice success code : " + code);
                        runOnUiThread(new Runnable() {                            
                            @Override
                            public void run() {
                                disMiss();
                                showToast("设置成功");
                                Intent intent = new Intent();
                                intent.putExtra("nameOfPronunciation", name);
                                // Uses the same preference key that RelatedSettingsActivity writes
                                // after its own fetch.
                                Preferences.getPrefer(VoiceNameActivity.this.getApplicationContext()).putString("nameOfPronunciation", name);
                                // Result code 0 with the name extra is what
                                // RelatedSettingsActivity checks before updating its label.
                                setResult(0, intent);
                                finish();
                            }
                        });
                    }else {                        
                        runOnUiThread(new Runnable() {                            
                            @Override
                            public void run() {
                                disMiss();
                                showToast("设置失败");
                            }
                        });
                        // Failure details are only logged; the user sees the toast posted above.
                        String info = response.info;
                        Log.e(TAG, "setVoiceNameForDevice falure code : " + code + " -- info : " + info);
                    }
                }
            }).start();
        }else {
            // Without a network the dialog is closed and no request or message follows.
            disMiss();
        }
    }
    
    private void showDialog(String content)
    {
        // Builds the dialog on first use and shows it only when hidden, so repeated calls do not
        // stack dialogs. The content text matters only for that first build.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = ProcessDialogUtils.showProcessDialog(VoiceNameActivity.this, content, null);
            }
            mLoadingDialog.show();
        }
    }
    
    private void disMiss()
    {
        // Does nothing when no dialog was built or it is already hidden, so each result path can
        // call it without checking.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }   
    }
    
    private void showToast(String content)
    {
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

}
