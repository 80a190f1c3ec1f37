/*
 * Wraps a single-choice dialog over GuardianAdapter. Tapping a row passes that Guardian to the
 * listener and closes the dialog. setCurrentGuardian checks the row whose id matches.
 */
package com.lanvivel.tbb.childwatch.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvivel.tbb.childwatch.adapter.GuardianAdapter;

public class DialogChooseGuardian {

	private final GuardianAdapter adapter;
	private final AlertDialog dialog;
	private OnGuardianSelectedListener listener;

	public DialogChooseGuardian(Context context) {
		adapter = new GuardianAdapter(context);
		dialog = new AlertDialog.Builder(context).setTitle("选择监护人")
				.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							// which is the tapped row's position, so getItem returns the Guardian
							// shown there.
							listener.onSelectGuardian(adapter.getItem(which));
						}
						d.dismiss();
					}
				}).create();
	}

	public void setListener(OnGuardianSelectedListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	/** The list exists only once the dialog is shown. */
	public void setCurrentGuardian(int guardianId) {
		// Ids are unique in the adapter, so at most one row gets checked, and an unknown id
		// changes nothing. For example, id 4 checks position 3.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).guardianId == guardianId) {
				dialog.getListView().setItemChecked(i, true);
			}
		}
	}

	public interface OnGuardianSelectedListener {
		void onSelectGuardian(GuardianAdapter.Guardian g);
	}
}
