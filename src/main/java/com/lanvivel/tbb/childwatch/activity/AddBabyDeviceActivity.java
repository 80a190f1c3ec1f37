/*
 * Collects a child's profile and watch details and registers the device with the server in three
 * stages: an optional avatar upload that yields fileId, a request that sends a verification code
 * to the watch, and a final add request that carries that code. Gender, birthday and guardian
 * pickers write into the form through listeners. Gender keeps its numeric code in the view's tag,
 * and the guardian choice fills parentHeadId. Each server call shows the shared loading dialog and
 * dismisses it in both callbacks. A successful add returns RESULT_OK and closes the screen.
 */
package com.lanvivel.tbb.childwatch.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivel.tbb.R;
import com.lanvivel.tbb.childwatch.ChildWatchApp;
import com.lanvivel.tbb.childwatch.adapter.GuardianAdapter;
import com.lanvivel.tbb.childwatch.dialog.BirthdayPicker;
import com.lanvivel.tbb.childwatch.dialog.DialogChooseGuardian;
import com.lanvivel.tbb.childwatch.dialog.DialogGenderPicker;
import com.lanvivel.tbb.childwatch.dialog.LoadingDialog;
import com.lanvivel.tbb.childwatch.net.HttpResponseHander;
import com.lanvivel.tbb.childwatch.utils.GDebug;
import com.lanvivel.tbb.childwatch.utils.ServerApi;
import com.lanvivel.tbb.childwatch.utils.Utils;
import com.lanvivel.tbb.childwatch.vo.Callback;
import com.lanvivel.tbb.childwatch.vo.CodeBody;
import com.lanvivel.tbb.childwatch.vo.UploadCallback;
import com.lanvivel.tbb.childwatch.vo.UserInfo;
import com.lanvivel.tbb.childwatch.widget.GetCodeVeiw;

import java.io.FileNotFoundException;

import org.apache.http.Header;

public class AddBabyDeviceActivity extends PhotoPickerActivity implements View.OnClickListener {
	
	public static final String TAG = "AddBabyDeviceActivity";
	/**
	 * Intent extra key. Its value prefills the IMEI field in onCreate, and the user can still edit
	 * it.
	 */
	public static final String IMEI = "imei";
	private ImageView headIcon;
	private ImageView parentIcon;
	private TextView gender;
	private TextView birthday;
	private EditText nickName;
	private EditText height;
	private EditText weight;
	private EditText watchNum;
	private EditText phoneNum;
	private EditText imeiNum;
	private EditText parentName;
	private EditText codeEditor;
	private GetCodeVeiw getCode;
	private View backBtn;
	private View save;
	private View codeParent;
	
	private int deviceId = -1;
	private ChildWatchApp app;
	private int uId;
	/**
	 * Zero means no guardian icon has been chosen yet, and onClickSave refuses to submit while it
	 * stays zero.
	 */
	private int parentHeadId = 0;
	private DialogGenderPicker genderPicker;
	private LoadingDialog dialog;
	private DialogChooseGuardian chooseGuardian;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint(R.color.login_title_color);
		setContentView(R.layout.activity_add_baby);
		
		String imei = getIntent().getStringExtra(IMEI);
		
		app = (ChildWatchApp) getApplicationContext();
		// The stored user id is sent with both the avatar upload and the add request.
		uId = UserInfo.getUserInfoFromPreference(this).uId;
		
		dialog = new LoadingDialog(this);
		
		birthdayPicker = new BirthdayPicker(this);
		birthdayPicker.setOnSaveListener(onSaveListener);
		
		genderPicker = new DialogGenderPicker(this);
		genderPicker.setOnChoiceGenderListener(genderListener);
		
		headIcon = (ImageView) findViewById(R.id.head);
		parentIcon = (ImageView) findViewById(R.id.parent_head);
		gender = (TextView) findViewById(R.id.gender);
		codeParent = findViewById(R.id.code_parent);
		
		nickName = (EditText) findViewById(R.id.nickname);
		birthday = (TextView) findViewById(R.id.birthday);
		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		watchNum = (EditText) findViewById(R.id.childwatch_num);
		phoneNum = (EditText) findViewById(R.id.local_number);
		imeiNum = (EditText) findViewById(R.id.imei_editor);
		codeEditor = (EditText) findViewById(R.id.code_eidotr);
		getCode = (GetCodeVeiw) findViewById(R.id.get_code);
		parentName = (EditText) findViewById(R.id.parent_name);
		save = findViewById(R.id.save);
		backBtn = findViewById(R.id.back_btn);
		
		headIcon.setOnClickListener(this);
		
		gender.setOnClickListener(this);
		save.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		parentIcon.setOnClickListener(this);
		getCode.setOnClickListener(this);
		birthday.setOnClickListener(this);
		
		imeiNum.setText(imei);
	}
	
	/**
	 * Fills the guardian name and icon and records the guardian id. The name field stays editable
	 * after a choice.
	 */
	private DialogChooseGuardian.OnGuardianSelectedListener guardianSelectedListener = new DialogChooseGuardian.OnGuardianSelectedListener() {
		@Override
		public void onSelectGuardian(GuardianAdapter.Guardian g) {
			parentName.setText(g.guardianName);
			parentIcon.setImageResource(g.iconId);
			parentHeadId = g.guardianId;
		}
	};
	
	/**
	 * <p>Description: 拍照和相册图片选择回调
	 * @param pickPhoto
	 * @see com.lanvivel.tbb.childwatch.activity.PhotoPickerActivity#onPickPhotoResult(java.lang.String)
	 */
	@Override
	protected void onPickPhotoResult(String pickPhoto) {
		GDebug.e(TAG, pickPhoto);
		// Each picked photo is uploaded at once, and the avatar preview changes only after the
		// server accepts it.
		requestUploadFile(pickPhoto);
	}
	
	/**
	 * Stays 0 until an upload succeeds and is sent as-is with the add request. A later successful
	 * upload replaces it.
	 */
	private int fileId;
	private BirthdayPicker birthdayPicker;
	@Override
	public void onClick(View v) {
		// Hides the soft keyboard on every click in this screen before the action runs.
		Utils.collapseSoftInputMethod(this);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save:
			onClickSave();
			break;
		case R.id.head:
			showPickerDialog();
			break;
		case R.id.gender:
			if (!genderPicker.isShowing()) {
				genderPicker.show();
			}
			break;
		case R.id.birthday:
			if (!birthdayPicker.isShowing()) {
				birthdayPicker.show();
			}
			break;
		case R.id.get_code:
			requestGetCode();
			break;
		case R.id.parent_head:
			// A new dialog is built on each tap, and setCurrentGuardian receives the current
			// choice after show(). That value is 0 before any guardian is picked.
			chooseGuardian = new DialogChooseGuardian(this);
			chooseGuardian.setListener(guardianSelectedListener);
			chooseGuardian.show();
			chooseGuardian.setCurrentGuardian(parentHeadId);
			break;
		}
	}
	
	private void requestUploadFile(final String filePath) {
		dialog.show();
		try {
			ServerApi.uploadFile(uId, filePath, new HttpResponseHander(this) {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					dialog.dismiss();
				}
				@Override
				public void onSuccess(String response) {
					dialog.dismiss();
					UploadCallback callback = UploadCallback.parse(response);
					if (callback.status == Callback.SUCCESS) {
						Toast.makeText(AddBabyDeviceActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
						// On a failed upload the earlier icon and fileId are left unchanged.
						Bitmap bitmap = getCropImage(filePath, 240);
						headIcon.setImageBitmap(bitmap);
						fileId = callback.bodys.fileId;
					} else {
						Utils.noticeErrorCode(AddBabyDeviceActivity.this, callback.errorCode);
					}
				}
			});
		} catch (FileNotFoundException e) {
			// uploadFile throws synchronously when the path does not exist, so no request is sent
			// and the user sees a toast.
			e.printStackTrace();
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void requestGetCode() {
		String watchPhone = watchNum.getText().toString();
		String imei = imeiNum.getText().toString();
		// A field counts as blank when it is empty or made only of spaces. Tabs or other
		// whitespace are not stripped and pass this check.
		if (TextUtils.isEmpty(watchPhone) || watchPhone.replaceAll(" ", "").equals("")) {
			Toast.makeText(this, "请输入本机号码", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isTelNum(watchPhone)) {
			Toast.makeText(this, "请入合法本机号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(imei) || imei.replaceAll(" ", "").equals("")) {
			Toast.makeText(this, "请输入IMEI号", Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			// The countdown starts before the request is sent and is stopped on a network failure
			// or a non-success status, so it keeps running only when a code was sent.
			getCode.startCount();
			ServerApi.getAddBabyDevcieCode(imei, watchPhone, new HttpResponseHander(this) {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					dialog.dismiss();
					getCode.stopCount();
				}
				@Override
				public void onSuccess(String response) {
					dialog.dismiss();
					CodeBody callback = CodeBody.parse(response);
					if (callback.status == Callback.SUCCESS) {
						Toast.makeText(AddBabyDeviceActivity.this, "验证码已发送到手表上", Toast.LENGTH_SHORT).show();
					} else {
						getCode.stopCount();
						Utils.noticeErrorCode(AddBabyDeviceActivity.this, callback.errorCode);
					}
				}
			});
		}
	}
	
	private void onClickSave() {
		String imei = imeiNum.getText().toString();
		String code = codeEditor.getText().toString();
		String localPhone = phoneNum.getText().toString();
		String parentNameStr = parentName.getText().toString();
		// Defaults to 0 when no gender was picked: getTag() returns null, unboxing it throws, and
		// the catch leaves sex at 0. After a pick, the tag holds the code set by genderListener.
		int sex = 0;
		try {
			sex = (Integer) gender.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String nickNameStr = nickName.getText().toString();
		String birthdayStr = birthday.getText().toString();
		String heightStr = height.getText().toString();
		String weightStr = weight.getText().toString();
		String watchNumStr = watchNum.getText().toString();
		// Checks run in this order, and the first failure shows its toast and sends nothing.
		// Nickname, birthday, height and weight are sent unchecked and may be empty.
		if (TextUtils.isEmpty(imei) || imei.replaceAll(" ", "").equals("")) {
			Toast.makeText(this, "IMEI号必须填写", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(localPhone) || localPhone.replaceAll(" ", "").equals("")) {
			Toast.makeText(this, "请输入本机号码", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isTelNum(localPhone)) {
			Toast.makeText(this, "请入合法本机手机号码", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(watchNumStr) && !watchNumStr.replaceAll(" ", "").equals("") &&
			 !Utils.isTelNum(watchNumStr)) {
			Toast.makeText(this, "请入合法手表号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(parentNameStr) || parentNameStr.replaceAll(" ", "").equals("")) {
			Toast.makeText(this, "请输入监护人名称", Toast.LENGTH_SHORT).show();
		} else if (parentHeadId == 0) {
			Toast.makeText(this, "请选择监护人头像", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code) || code.replaceAll(" ", "").equals("")) {
			Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			// fileId is 0 here when no avatar was uploaded, and sex is 0 when no gender was
			// picked.
			ServerApi.addBabyDevice(String.valueOf(uId), imei, parentHeadId, nickNameStr, birthdayStr, sex, fileId,
				weightStr, heightStr, watchNumStr, parentNameStr, localPhone, code, new HttpResponseHander(this) {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					dialog.dismiss();
				}
				@Override
				public void onSuccess(String response) {
					dialog.dismiss();
					Callback callback = Callback.parse(response);
					if (callback.status == Callback.SUCCESS) {
						Toast.makeText(AddBabyDeviceActivity.this, "宝贝添加成功", Toast.LENGTH_SHORT).show();
						// Reports RESULT_OK to the starting activity before closing. On a
						// non-success status the form stays open for another try.
						setResult(RESULT_OK);
						finish();
					} else {
						Utils.noticeErrorCode(AddBabyDeviceActivity.this, callback.errorCode);
					}
				}
			});
		}
	}
	
	private DialogGenderPicker.OnChoiceGenderListener genderListener = new DialogGenderPicker.OnChoiceGenderListener() {
		
		@Override
		public void onChoice(int genderCode, String genderString) {
			gender.setText(genderString);
			// The tag carries the numeric code that onClickSave reads back. The visible text is
			// only for display.
			gender.setTag(genderCode);
		}
	};
	
	private BirthdayPicker.OnSaveListener onSaveListener = new BirthdayPicker.OnSaveListener() {
		
		@Override
		public void onSave(String birthdayString) {
			// The picker's string is shown and later sent to the server exactly as given, with no
			// parsing here.
			birthday.setText(birthdayString);
			GDebug.e(TAG, birthdayString);
		}
	};

}
