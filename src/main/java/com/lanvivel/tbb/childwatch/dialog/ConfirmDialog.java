/*
 * Two-button alert. The positive button calls confirm() on the listener and the negative button
 * calls cancel(). With no listener set, a click reaches no callback.
 */
package com.lanvivel.tbb.childwatch.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private ConfirmListener listener;

	public ConfirmDialog(Context context) {
		super(context);
		// A message set before show() keeps the message view, so setContent works after show().
		setMessage("");
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	public void setContent(String content) {
		setMessage(content);
	}

	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than the positive one counts as cancel.
		if (listener != null && which == BUTTON_POSITIVE) {
			listener.confirm();
		} else if (listener != null) {
			listener.cancel();
		}
	}

	public interface ConfirmListener {
		void confirm();

		void cancel();
	}
}
