/*
 * Date dialog that opens on 1 January of the current year. When the positive button is pressed, it
 * reports the chosen date to its listener as a zero-padded year-month-day string.
 */
package com.lanvivel.tbb.childwatch.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

public class BirthdayPicker extends DatePickerDialog {

	private OnSaveListener listener;

	public BirthdayPicker(Context context) {
		// No date-set listener is given. Month 0 is January in DatePickerDialog.
		super(context, null, Calendar.getInstance().get(Calendar.YEAR), 0, 1);
		setButton(BUTTON_POSITIVE, "保存", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	public void setOnSaveListener(OnSaveListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if (which == BUTTON_POSITIVE && listener != null) {
			DatePicker picker = getDatePicker();
			// getMonth() is 0-based, hence +1, and Locale.US keeps ASCII digits on any device
			// locale. For example, 2018, month 4, day 6 gives 2018-05-06.
			listener.onSave(String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1,
					picker.getDayOfMonth()));
		}
	}

	public interface OnSaveListener {
		void onSave(String birthdayString);
	}
}
