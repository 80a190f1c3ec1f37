/*
 * Robolectric tests of AddBabyDeviceActivity against a MockWebServer. They cover avatar upload
 * from the camera and the gallery. They check that gender, birthday and guardian choices are shown
 * and sent with the save form. They also check the order of input checks for the code request and
 * for save, the code button's countdown, and that back closes with RESULT_CANCELED.
 */
package com.lanvivel.tbb.childwatch.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.lanvivel.tbb.R;
import com.lanvivel.tbb.childwatch.ServerTest;

import java.io.*;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AddBabyDeviceActivityTest extends ServerTest {

	/**
	 * Passed in as the extra and expected back in the posted forms.
	 */
	private static final String IMEI = "860000000000001";

	@Before
	public void setUp() {
		// Stored where UserInfo reads it, and expected as uId=7 in the save form.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putInt("uId", 7).commit();
		// Else SDK 35 wants a media provider for the camera's file:// output.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
		// Built with the IMEI extra, which the last test expects prefilled.
		activity = Robolectric.buildActivity(AddBabyDeviceActivity.class, new Intent().putExtra(AddBabyDeviceActivity.IMEI,
				IMEI)).setup().get();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the toast right after the click, with no await, because these are checks made before
	 * any request.
	 */
	private void assertClickSays(int id, String message) {
		click(id);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens a dialog by clicking the view, then taps row item of the latest alert.
	 */
	private void chooseItem(int id, int item) {
		click(id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Camera for item 0, gallery for 1; a null image gives no file. */
	private void pickPhoto(int item, Bitmap image) throws Exception {
		chooseItem(R.id.head, item);
		// For the camera, writing to the EXTRA_OUTPUT file plays the camera's part. For the
		// gallery, a PNG in the cache dir plays the picked image, and its file URI goes back as
		// the result.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		File file = item == 0 ? new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(activity.getCacheDir(), "gallery.png");
		if (image != null) {
			// With no image no file is written. The camera's file was already deleted when the
			// dialog row was tapped, and the gallery copy fails and deletes it, so the hook gets a
			// missing path.
			image.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/**
	 * Fills the last required fields, queues a success reply and saves. It then expects the
	 * success toast, RESULT_OK and a finishing activity, and returns the sorted posted form.
	 */
	private String save() throws Exception {
		type(R.id.local_number, "13800000000");
		type(R.id.code_eidotr, "1234");
		answer("{\"status\":1}");
		click(R.id.save);
		awaitToast("宝贝添加成功");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		return takeForm();
	}

	@Test
	public void avatarUploadsFromBothPickersAndKeepsTheOldOneOnFailure() throws Exception {
		answer("{\"status\":1,\"bodys\":{\"fileId\":41}}");
		pickPhoto(0, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		awaitToast("头像上传成功");
		// The upload body is multipart, with a part named file.
		assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"file\""));
		Drawable shown = ((ImageView) activity.findViewById(R.id.head)).getDrawable();
		assertEquals(240, ((BitmapDrawable) shown).getBitmap().getHeight());
		// Gallery pick with no image: the toast comes at once, with no request.
		pickPhoto(1, null);
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		answer("{\"status\":0,\"errorCode\":101}");
		// An upload rejected with 101 toasts and must leave the earlier avatar drawable in place.
		pickPhoto(0, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		awaitToast("请求参数错误");
		assertSame(shown, ((ImageView) activity.findViewById(R.id.head)).getDrawable());
		// Only the two camera picks reached the server.
		assertEquals(2, server.getRequestCount());
	}

	@Test
	public void choicesShowAndGoWithTheSave() throws Exception {
		answer("{\"status\":1,\"bodys\":{\"fileId\":42}}");
		pickPhoto(1, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		awaitToast("头像上传成功");
		server.takeRequest();
		chooseItem(R.id.gender, 1);
		click(R.id.birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so month 4 shows below as 05.
		picker.getDatePicker().updateDate(2018, 4, 6);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		chooseItem(R.id.parent_head, 3);
		assertEquals("女 2018-05-06 奶奶", text(R.id.gender) + " " + text(R.id.birthday) + " " + text(R.id.parent_name));
		// Reopening the guardian dialog must check the chosen row again, position 3.
		click(R.id.parent_head);
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(R.id.nickname, "小宝");
		type(R.id.weight, "30");
		type(R.id.height, "120");
		type(R.id.childwatch_num, "13900000000");
		// takeForm sorts by name. sex 2 comes from the second gender, guardianId 4 from the fourth
		// guardian, and fileId 42 from the upload reply.
		assertEquals("{birthday=2018-05-06, code=1234, fileId=42, guardianId=4, guardianName=奶奶, height=120, imei=" + IMEI
				+ ", localPhone=13800000000, nickName=小宝, sex=2, uId=7, watchNum=13900000000, weight=30}", save());
	}

	@Test
	public void getCodeChecksInOrderCountsDownAndStopsOnFailure() throws Exception {
		// The IMEI is blanked first, to show that both number checks come before the IMEI check.
		type(R.id.imei_editor, " ");
		assertClickSays(R.id.get_code, "请输入本机号码");
		type(R.id.childwatch_num, "23800000000");
		assertClickSays(R.id.get_code, "请入合法本机号码");
		type(R.id.childwatch_num, "13900000000");
		assertClickSays(R.id.get_code, "请输入IMEI号");

		type(R.id.imei_editor, IMEI);
		answer("{\"status\":1}");
		click(R.id.get_code);
		awaitToast("验证码已发送到手表上");
		assertEquals("{imei=" + IMEI + ", watchPhone=13900000000}", takeForm());
		View getCode = activity.findViewById(R.id.get_code);
		assertFalse(getCode.isEnabled());
		// 61 simulated seconds run the countdown to its end, which restores the label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(R.id.get_code));

		// A server refusal must re-enable the button at once.
		answer("{\"status\":0,\"errorCode\":102}");
		click(R.id.get_code);
		awaitToast("验证码错误或已失效");
		assertTrue(getCode.isEnabled());
		// An HTTP 500 gets the failure toast that HttpResponseHander shows.
		server.enqueue(new MockResponse().setResponseCode(500));
		click(R.id.get_code);
		awaitToast("网络连接失败，请检查网络");
		assertTrue(getCode.isEnabled());
	}

	@Test
	public void saveChecksInOrderThenBackClosesWithoutResult() throws Exception {
		assertEquals(IMEI, text(R.id.imei_editor));
		type(R.id.imei_editor, " ");
		assertClickSays(R.id.save, "IMEI号必须填写");
		type(R.id.imei_editor, IMEI);
		assertClickSays(R.id.save, "请输入本机号码");
		type(R.id.local_number, "1380000000");
		assertClickSays(R.id.save, "请入合法本机手机号码");
		type(R.id.local_number, "13800000000");
		// A three-digit watch number fails, but a blank one moves on to the next check.
		type(R.id.childwatch_num, "139");
		assertClickSays(R.id.save, "请入合法手表号码");
		type(R.id.childwatch_num, " ");
		assertClickSays(R.id.save, "请输入监护人名称");
		type(R.id.parent_name, "爸爸");
		assertClickSays(R.id.save, "请选择监护人头像");
		chooseItem(R.id.parent_head, 0);
		assertClickSays(R.id.save, "请填写验证码");
		// None of these checks sent anything to the server.
		assertEquals(0, server.getRequestCount());

		type(R.id.code_eidotr, "9999");
		// A rejected code keeps the screen open.
		answer("{\"status\":0,\"errorCode\":102}");
		click(R.id.save);
		awaitToast("验证码错误或已失效");
		assertFalse(activity.isFinishing());
		click(R.id.back_btn);
		assertTrue(activity.isFinishing());
		// Leaving by back sets no OK result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
