/*
 * Shows the about screen with the installed version name and buttons that open the agreement page,
 * a website, a mail app, the dialer or the feedback screen. The update button asks the server for
 * its latest version. When that version code is higher than the installed one, a confirm dialog
 * leads to download(), which shows a progress dialog and keeps the running request in httpHandler.
 * A cancel click posts message 2 to handler, which stops that request. A finished file goes to the
 * package installer only if isSignedAsThisApp finds the same package name and signature set as the
 * installed app.
 */
package com.lanvivel.tbb.childwatch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivel.tbb.R;
import com.lanvivel.tbb.childwatch.Constant;
import com.lanvivel.tbb.childwatch.dialog.ConfirmDialog;
import com.lanvivel.tbb.childwatch.dialog.LoadingDialog;
import com.lanvivel.tbb.childwatch.net.HttpResponseHander;
import com.lanvivel.tbb.childwatch.update.Download;
import com.lanvivel.tbb.childwatch.utils.ServerApi;
import com.lanvivel.tbb.childwatch.utils.Utils;
import com.lanvivel.tbb.childwatch.vo.ServerVersionBodys;
import com.lanvivel.tbb.childwatch.vo.ServerVersionInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.Header;

public class AboutUsActivity extends RootActivity implements View.OnClickListener {
	
	private View back;
	private View email;
	private View versionUpdate;
	private View userFeedBack;
	private View usageAgreement;
	private LoadingDialog dialog;
	private View call;
	private View webSite;
	private TextView mVersion;
	
	/**
	 * Filled in onCreate and read later by versionUpdate for versionCode, so the update check
	 * depends on onCreate having run first.
	 */
	PackageInfo mPackageInfo;
	
	/**
	 * Created as a field, so it binds to the thread that builds the activity (the main thread),
	 * and handleMessage runs there. Only what == 2 is acted on; any other message is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// cancel the running download
				if (httpHandler != null) {
					httpHandler.stop();
				}
				break;
			}
		}
		
	};
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint(R.color.login_title_color);
		setContentView(R.layout.activity_about_us);
		
		versionUpdate = findViewById(R.id.version_update);
		userFeedBack = findViewById(R.id.user_feedback);
		usageAgreement = findViewById(R.id.user_agreement);
		back = findViewById(R.id.back_btn);
		call = findViewById(R.id.call);
		email = findViewById(R.id.email);
		webSite = findViewById(R.id.website);
		mVersion = (TextView) findViewById(R.id.version_name);
		
		usageAgreement.setOnClickListener(this);
		versionUpdate.setOnClickListener(this);
		userFeedBack.setOnClickListener(this);
		call.setOnClickListener(this);
		email.setOnClickListener(this);
		webSite.setOnClickListener(this);
		back.setOnClickListener(this);
		
		dialog = new LoadingDialog(this);
		
		// versionName is only displayed (for example "V1.2"); versionCode from the same info is
		// what versionUpdate compares against the server.
		mPackageInfo = Utils.getAppInfo(getApplicationContext());
		mVersion.setText("V" + mPackageInfo.versionName);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.version_update:
			versionUpdate();
			break;
		case R.id.user_feedback:
			startActivity(new Intent(this, UserFeedBackActivity.class));
			break;
		case R.id.user_agreement:
			// ActivityNotFoundException is caught here and in the website and email cases, so a
			// device with no matching app only logs the error and the screen stays open.
			try {
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_VIEW);    
				Uri url = Uri.parse(Constant.USER_AGREEMENT);   
				intent.setData(url);    
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.call:
			// Inside this case, dialog names this local ConfirmDialog, not the LoadingDialog field
			// of the same name.
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.show();
			dialog.setContent("是否拨打?");
			dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
				
				@Override
				public void confirm() {
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission, so
					// this confirm dialog is the only step between the tap and the call.
					Intent intent = new Intent(	Intent.ACTION_CALL, Uri.parse("tel:0000-00000000"));
					startActivity(intent);
				}
				
				@Override
				public void cancel() {
					
				}
			});
			break;
		case R.id.website:
			try {
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_VIEW);    
				Uri url = Uri.parse("http://www.company.example");   
				intent.setData(url);    
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.email:
			try {
				// ACTION_SENDTO with a mailto: URI limits the apps that can handle it to mail
				// clients.
				Intent data=new Intent(Intent.ACTION_SENDTO);     
				data.setData(Uri.parse("mailto:contact@company.example"));    
				startActivity(data);   
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private void versionUpdate() {
		// The loading dialog is dismissed in both onFailure and onSuccess, so every finished
		// request closes it.
		dialog.show();
		ServerApi.versionUpdate(new HttpResponseHander(this) {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dialog.dismiss();
			}
			@Override
			public void onSuccess(String response) {
				dialog.dismiss();
				ServerVersionBodys body = ServerVersionBodys.parse(response);
				if (body.status == ServerVersionBodys.SUCCESS) {
					// Example: if the installed versionCode is 11 and versionNo is "12", 12 > 11
					// and the prompt is shown. "11" or "10" shows nothing. A non-numeric versionNo
					// is caught below and also shows nothing.
					int currentVersionCode = mPackageInfo.versionCode;
					try {
						int serverVersionCode = Integer.parseInt(body.bodys.versionNo);
						if (serverVersionCode > currentVersionCode) {
							onFoundedNewVersion(body.bodys);
						} 
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					// Any status other than SUCCESS shows the server's error code instead of
					// comparing versions.
					Utils.noticeErrorCode(AboutUsActivity.this, body.errorCode);
				}
			}
		});
	}
	
	private void onFoundedNewVersion(final ServerVersionInfo info) {
		// A success response with no version info opens no dialog.
		if (info != null) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.show();
			dialog.setContent("检测到新版本是否前往下载");
			dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

				@Override
				public void confirm() {
					download(info);
				}
				
				@Override
				public void cancel() {
					
				}
			});
		}
	}
	
	/**
	 * Assigned by download() and read by handler when cancel is pressed; it holds the most recent
	 * download only.
	 */
	HttpHandler<File> httpHandler;
	
	private void download(final ServerVersionInfo entity) {
		Download mDownload = new Download(entity.downUrl);
		View view = View.inflate(this, R.layout.download_notification_layout, null);
		final ProgressBar mBar = (ProgressBar) view.findViewById(R.id.progressbar);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView version = (TextView) view.findViewById(R.id.verson);
		name.setText("应用名：" + entity.apkName);
		version.setText("版本号：" + entity.versionNo);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(view);
		// setCancelable(false) blocks closing by the back key, so the dialog closes only through
		// its cancel button, a failed download, a rejected file or a successful installer launch.
		final Dialog dialogHandler = dialog
			.setTitle("正在下载新版本")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Message msg = Message.obtain();
					msg.what = 2;
					// The stop request goes through handler instead of calling httpHandler.stop()
					// here, so it runs on the main thread after the dialog has been dismissed.
					handler.sendMessage(msg);
				}
			})
			.setCancelable(false).create();
		dialogHandler.show();
		// Every view change in these callbacks goes through runOnUiThread, so it runs on the main
		// thread whichever thread delivers the callback.
		// Cancel clicks are handled on the main thread after this method returns, so the cancel
		// message always finds this handler set.
		httpHandler = mDownload.download(this, new AjaxCallBack<File>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AboutUsActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
						dialogHandler.dismiss();
					}
				});
			}
			
            @Override
            public void onLoading(final long count, final long current) {
                super.onLoading(count, current);
                runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Example: with count 2,000,000 and current 500,000 bytes, 500000 /
						// 2000000.0 * 100 = 25, so the bar shows 25. Dividing as a double keeps
						// the fraction that integer division would drop.
						int percent = (int) (current / (double) count * 100);
						mBar.setProgress(percent);
						Log.e("onSuccess", "percent: " + percent);
					}
                });
            }
            @Override
            public void onSuccess(final File file) {
                super.onSuccess(file);
                runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Any file that fails the signature check is rejected with the same toast
						// as a network failure and is not offered to the installer.
						if (!isSignedAsThisApp(file)) {
							Toast.makeText(AboutUsActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
							dialogHandler.dismiss();
							return;
						}
						try {
							Intent intent = new Intent(); 
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							AboutUsActivity.this.startActivity(intent);
							// The dialog is dismissed only after startActivity returns. If no
							// installer handles the intent, the exception is caught and the dialog
							// stays open.
							dialogHandler.dismiss();
							Log.e("onSuccess", file.getAbsolutePath());
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
            	});
            }
		});
	}
	
	/**
	 * Accepts the APK only when its package name equals this app's and its signature set equals
	 * the installed app's. A null file, an unreadable archive or missing signatures on either side
	 * give false.
	 */
	private boolean isSignedAsThisApp(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo parses the APK on disk without installing it and returns null when
		// the file cannot be parsed.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores order and duplicates. Example: installed {A} and archive
			// {A, A} match, while installed {A} and archive {A, B} do not.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be looked up, the file is treated as unverified.
			e.printStackTrace();
			return false;
		}
	}

}
