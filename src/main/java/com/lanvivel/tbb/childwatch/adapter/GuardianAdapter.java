/*
 * Adapter over a fixed list of four guardians for a single-choice list.
 */
package com.lanvivel.tbb.childwatch.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lanvivel.tbb.R;

public class GuardianAdapter extends ArrayAdapter<GuardianAdapter.Guardian> {

	public GuardianAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_single_choice, new Guardian[] {
			new Guardian(1, "爸爸", R.drawable.guardian_father),
			new Guardian(2, "妈妈", R.drawable.guardian_mother),
			new Guardian(3, "爷爷", R.drawable.guardian_grandpa),
			new Guardian(4, "奶奶", R.drawable.guardian_grandma)});
	}

	/**
	 * guardianId (1 to 4) is the value matched by DialogChooseGuardian.setCurrentGuardian. iconId
	 * is a drawable resource.
	 */
	public static class Guardian {
		public final int guardianId;
		public final String guardianName;
		public final int iconId;

		Guardian(int guardianId, String guardianName, int iconId) {
			this.guardianId = guardianId;
			this.guardianName = guardianName;
			this.iconId = iconId;
		}

		/**
		 * ArrayAdapter writes toString() into each row's text view, so this name is the row's
		 * label.
		 */
		@Override
		public String toString() {
			return guardianName;
		}
	}
}
