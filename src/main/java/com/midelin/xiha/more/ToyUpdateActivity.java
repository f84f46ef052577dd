/*
 * Sets up the device update screen: it looks up the version labels, version layouts and update
 * button and sends their clicks to this activity. Only the back control has an action, which
 * closes the screen. Other clicks fall through to the default case.
 */
package com.midelin.xiha.more;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midelin.xiha.BaseActivity;
import com.midelin.xiha.R;

public class ToyUpdateActivity extends BaseActivity implements View.OnClickListener{

    private TextView toy_version;
    private Button toy_btn;
    private RelativeLayout currentVersionRL;
    private LinearLayout updateVersionLL;
    private TextView currentVersion;
    private TextView updateVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, because window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toy_update);
        
        initView();
    }
    
    private void initView()
    {
        findViewById(R.id.toy_update_back).setOnClickListener(this);
        toy_version = (TextView) findViewById(R.id.toy_update_version);
        
        toy_btn = (Button) findViewById(R.id.toy_update_btn);
        // The update button shares the onClick handler below with the back control.
        toy_btn.setOnClickListener(this);
        
        currentVersionRL = (RelativeLayout) findViewById(R.id.toy_update_rl_current_version);
        updateVersionLL = (LinearLayout) findViewById(R.id.toy_update_ll_update_version);
        
        currentVersion = (TextView) findViewById(R.id.toy_update_current_version);
        updateVersion = (TextView) findViewById(R.id.toy_update_update_version);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toy_update_back:
            finish();
            break;
        // Taps on the update button arrive here and do nothing.
        default:
            break;
        }
    }
    
    private void UpdateToy()
    {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
            }
        });
    }
}
