/*
 * A progress bar that tints its progress drawable according to the value before storing it: red
 * below 25, orange from 25 to 49, yellow from 50 to 69, green from 70 up.
 */
package com.example.clientapp.dgh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DGHProgressBar extends ProgressBar {

	public DGHProgressBar(Context context) {
		super(context);
	}

	public DGHProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DGHProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The checks are not exclusive and run in order, so the last matching filter wins. For
		// example, 60 applies orange, then yellow, and ends yellow.
		if (progress < 25) {
			getProgressDrawable().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		if (progress >= 25) {
			getProgressDrawable().setColorFilter(Color.rgb(255, 153, 0), android.graphics.PorterDuff.Mode.SRC_IN);
		}
		if (progress >= 50) {
			getProgressDrawable().setColorFilter(Color.YELLOW, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		if (progress >= 70) {
			getProgressDrawable().setColorFilter(Color.GREEN, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		super.setProgress(progress);
	}
}
