/*
 * Two-item gender list dialog. A tap reports a numeric code and the item's label to the listener.
 * The wrapped dialog is created once and reused by show().
 */
package com.lanvivel.tbb.childwatch.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Hands on 男 as 1 and 女 as 2, since 0 means none picked. */
public class DialogGenderPicker {

	private static final String[] GENDERS = {"男", "女"};

	private final AlertDialog dialog;
	private OnChoiceGenderListener listener;

	public DialogGenderPicker(Context context) {
		// A setItems dialog closes itself on a tap, so no dismiss is needed.
		dialog = new AlertDialog.Builder(context).setItems(GENDERS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (listener != null) {
					// which is the row index, 0 or 1. Tapping row 1 gives code 2 with the second
					// label.
					listener.onChoice(which + 1, GENDERS[which]);
				}
			}
		}).create();
	}

	public void setOnChoiceGenderListener(OnChoiceGenderListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports the state of the private wrapped dialog.
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}

	public interface OnChoiceGenderListener {
		void onChoice(int genderCode, String genderString);
	}
}
