/*
 * Shows the device's current voice name and lets the user change it. On creation the device serial
 * is read from preferences under "toyId", and a background thread asks XihaServer for that
 * device's voice name. On success the name is put into the label and cached in preferences under
 * "nameOfPronunciation". Tapping the voice row opens VoiceNameActivity with the current name, and
 * the name it returns replaces the label text. The field nameOfPronunciation is both sent out with
 * that request and updated from its result.
 */
package com.midelin.xiha.more;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.server.ServerResponse;
import com.midelin.xiha.server.XihaServer;
import com.midelin.xiha.util.NetworkUtils;
import com.midelin.xiha.util.Preferences;

public class RelatedSettingsActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "RelatedSettingsActivity";
    
    String devSN;
    private TextView voiceName;
    /**
     * Starts empty, so tapping the row before the server replies passes an empty name rather than
     * null.
     */
    String nameOfPronunciation = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);        
        XihaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_related_settings);
        
        initView();
    }
    
    private void initView()
    {
        findViewById(R.id.related_settings_back).setOnClickListener(this);
        findViewById(R.id.related_settings_voice_name_rl).setOnClickListener(this);
        
        this.voiceName = (TextView) findViewById(R.id.related_settings_voice_name);
        
        this.devSN = Preferences.getPrefer(this.getApplicationContext()).getString("toyId", "");
        
        // The request is sent on every creation; until it succeeds the label keeps its layout
        // text.
        this.requestGetCurrentVoiceName(this.devSN);
    }
    
    private void requestGetCurrentVoiceName(final String devSN)
    {
        // Without a network nothing is requested and no message is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The server call runs on this worker thread; code "0" means success, and any
                    // other code only logs the code and info.
                    ServerResponse.XIHAGetDeviceVoiceNameResponse response = XihaServer.getInstance().getDeviceVoiceName(devSN);
                    String code = response.code;
                    if (code.equals("0")) {
                        Log.e(TAG, "getDeviceVoiceName success code : " + code);
                        // Written on the worker thread before posting, then read on the UI thread
                        // by the runnable below.
                        nameOfPronunciation = response.nameOfPronunciation;
                        // Views may only be touched on the UI thread, so the label update and the
                        // preference write are posted there.
                        runOnUiThread(new Runnable() {                            
                            @Override
                            public void run() {
                                voiceName.setText(nameOfPronunciation);
                                Log.e(TAG, "currentVoiceName : " + nameOfPronunciation);
                                Preferences.getPrefer(RelatedSettingsActivity.this.getApplicationContext()).putString("nameOfPronunciation", nameOfPronunciation);
                            }
                        });
                    }else {                        
                        String info = response.info;
                        Log.e(TAG, "getDeviceVoiceName falure code : " + code + " -- info : " + info);
                    }
                }
            }).start();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.related_settings_back:
            finish();
            break;
        case R.id.related_settings_voice_name_rl:
            Intent intent = new Intent(this, VoiceNameActivity.class);
            intent.putExtra("nameOfPronunciation", this.nameOfPronunciation);
            // Request code 0 is the case matched in onActivityResult.
            startActivityForResult(intent, 0);
            break;

        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 0:
            // 0 is RESULT_CANCELED, which is also the code VoiceNameActivity sets after a
            // successful choice. Leaving that screen with back gives the same code but null data,
            // so the null check keeps the old name in that case.
            if (resultCode == 0) {
                if (data != null) {
                    this.nameOfPronunciation = data.getStringExtra("nameOfPronunciation");
                    this.voiceName.setText(this.nameOfPronunciation);
                }
            }
            break;
        default:
            break;
        }
    }    

}
