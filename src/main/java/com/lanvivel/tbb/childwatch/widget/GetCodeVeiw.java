/*
 * Button for a timed retry. startCount disables it and counts sixty seconds down in its text. At
 * the end, or when stopCount is called early, the button is re-enabled with its default label.
 */
package com.lanvivel.tbb.childwatch.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

public class GetCodeVeiw extends Button {

	private CountDownTimer timer;

	public GetCodeVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startCount() {
		setEnabled(false);
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up so the count runs from 60 down to 1. For example, 59400 ms left gives
				// (59400+999)/1000 = 60.
				setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				stopCount();
			}
		}.start();
	}

	public void stopCount() {
		// With no count running, only the enabled state and the label are reset.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		setEnabled(true);
		setText("获取验证码");
	}
}
