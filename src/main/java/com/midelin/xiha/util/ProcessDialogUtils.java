/*
 * Creates a ProgressHUD with the given message and cancel listener, shows it at once, and returns
 * it so the caller can close it later.
 */
package com.midelin.xiha.util;

import android.content.Context;
import android.content.DialogInterface;

public class ProcessDialogUtils {
	
	public static ProgressHUD showProcessDialog(Context context, String m, DialogInterface.OnCancelListener onCancelListener)
    {
    	ProgressHUD d = new ProgressHUD(context);
    	d.setView(context,"", true, false, onCancelListener);
    	d.setMessage(m);
    	d.canClose = true;
    	d.show();
    	return d;
    }
}
