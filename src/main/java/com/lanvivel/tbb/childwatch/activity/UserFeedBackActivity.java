/*
 * Feedback screen. Back closes it. Send mails the typed text by starting whatever app handles a
 * mailto intent, then closes the screen. Blank text only gets a prompt toast.
 */
package com.lanvivel.tbb.childwatch.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvivel.tbb.R;

public class UserFeedBackActivity extends RootActivity implements View.OnClickListener {

	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint(R.color.login_title_color);
		setContentView(R.layout.activity_user_feedback);
		content = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send:
			String text = content.getText().toString();
			// trim() makes whitespace-only input count as empty, but the untrimmed text is what
			// gets sent.
			if (text.trim().isEmpty()) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:contact@company.example"));
				data.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(data);
				// The screen closes only after startActivity returns, so a failed hand-off keeps
				// it open.
				finish();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
