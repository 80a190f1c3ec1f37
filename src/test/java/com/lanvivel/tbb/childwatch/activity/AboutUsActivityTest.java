/*
 * Robolectric tests of AboutUsActivity. They cover the version label, the link intents and back, a
 * call that needs confirming, and the feedback screen's empty and filled sends. They also cover
 * the update flow: the installer opens only when the downloaded archive's signature matches the
 * installed app's, cancelling stops the download, and the replies for an unchanged version and a
 * failed status.
 */
package com.lanvivel.tbb.childwatch.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.widget.*;

import com.lanvivel.tbb.R;
import com.lanvivel.tbb.childwatch.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends ServerTest {

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(AboutUsActivity.class);
	}

	private Intent next() {
		// Each call consumes one started intent, giving the next one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void press(int button) {
		// Presses a button of the most recent alert, then runs what the press posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void showsVersionNameLinksAndBackCloses() {
		assertEquals("V1.0", text(R.id.version_name));
		click(R.id.user_agreement);
		assertEquals(Constant.USER_AGREEMENT, next().getDataString());
		click(R.id.website);
		assertEquals("http://www.company.example", next().getDataString());
		click(R.id.email);
		assertEquals("mailto:contact@company.example", next().getDataString());
		click(R.id.back_btn);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void callDialsOnlyOnConfirm() {
		click(R.id.call);
		assertEquals("是否拨打?", message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(next());
		click(R.id.call);
		press(AlertDialog.BUTTON_POSITIVE);
		Intent call = next();
		assertEquals(Intent.ACTION_CALL + " tel:0000-00000000", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void feedbackSendsTypedTextAndRefusesEmpty() {
		click(R.id.user_feedback);
		// Builds the feedback screen from the intent the about screen started.
		activity = Robolectric.buildActivity(UserFeedBackActivity.class, next()).setup().get();
		click(R.id.send);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.feedback_content)).setText("很好用");
		click(R.id.send);
		Intent mail = next();
		assertEquals("mailto:contact@company.example 很好用", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Gives the installed package signature 0a0b and makes the package manager report the given
	 * signature for update.apk. So 0a0b means a match and any other value a mismatch. It then
	 * queues a version-2 reply whose downUrl is on the mock server, followed by the apk reply.
	 * After that it clicks update, waits for the prompt, accepts, and returns the download
	 * dialog's progress bar.
	 */
	private ProgressBar acceptUpdate(String signature, MockResponse apk) throws Exception {
		PackageInfo archive = new PackageInfo();
		archive.packageName = activity.getPackageName();
		archive.signatures = new Signature[] {new Signature(signature)};
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(archive.packageName).signatures =
				new Signature[] {new Signature("0a0b")};
		// This path is where Download saves update.apk.
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(activity.getExternalFilesDir(null) + "/update.apk", archive);
		// versionNo 2 differs from the 1 that the same-version test treats as current.
		answer("{\"status\":1,\"bodys\":{\"versionNo\":\"2\",\"downUrl\":\"" + server.url("/a.apk") + "\"}}");
		server.enqueue(apk);
		click(R.id.version_update);
		await(() -> "检测到新版本是否前往下载".equals(message()));
		press(AlertDialog.BUTTON_POSITIVE);
		return (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progressbar);
	}

	@Test
	public void newerVersionOpensInstallerOnlyForOwnSignature() throws Exception {
		acceptUpdate("0a0b", new MockResponse().setBody("APK"));
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = next();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The body APK is 3 bytes, so the installer's file must be exactly this download.
		assertEquals(3, new File(install.getData().getPath()).length());

		// Same flow with a foreign signature, which must toast a failure and start nothing.
		acceptUpdate("0c0d", new MockResponse().setBody("APK"));
		awaitToast("下载失败");
		assertNull(next());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		// 64 KiB served 4 KiB every 50 ms takes about 800 ms, which leaves time to cancel mid-way.
		ProgressBar bar = acceptUpdate("0a0b", new MockResponse().setBody(new String(new char[65536]))
				.throttleBody(4096, 50, TimeUnit.MILLISECONDS));
		await(() -> bar.getProgress() > 0);
		press(AlertDialog.BUTTON_NEGATIVE);
		// Waits well past the full transfer time. Progress must then still be below 100, with no
		// installer and no toast: the stopped download reported neither success nor failure.
		Thread.sleep(1500);
		idle();
		assertTrue(bar.getProgress() < 100);
		assertNull(next());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sameVersionDoesNothingAndFailedStatusIsTold() throws Exception {
		// Same version: the loading dialog closes, and no dialog opens after it.
		answer("{\"status\":1,\"bodys\":{\"versionNo\":\"1\"}}");
		click(R.id.version_update);
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		assertSame(loading, ShadowDialog.getLatestDialog());

		// The expected text is the one Utils.noticeErrorCode builds for an unlisted code.
		answer("{\"status\":0,\"errorCode\":500}");
		click(R.id.version_update);
		awaitToast("请求失败，错误码：500");
	}
}
