/*
 * A list-row CheckBox kept from taking focus, so that taps on the rest of the row keep reaching
 * the list.
 */
package com.midelin.xiha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 闹钟列表的开关。A CheckBox that takes no focus, so a tap on the rest of the row still reaches
 * the list's item click.
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context) {
		this(context, null);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}
}
