package com.midelin.xiha;

import android.app.Activity;

/**
 * Base of the app's plain screens; each adds itself to XihaApplication in onCreate.
 */
public class BaseActivity extends Activity {
}
