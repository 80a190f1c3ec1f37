/*
 * Lets a screen take a photo with the camera or pick one from the gallery. Both routes end with
 * the image at one fixed file in the app's external files dir. The camera writes that file itself
 * through EXTRA_OUTPUT, while a gallery pick is copied there from the content resolver. After an
 * OK result, subclasses get the file's path through the onPickPhotoResult hook, and can make a
 * square thumbnail from it with getCropImage.
 */
package com.lanvivel.tbb.childwatch.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoPickerActivity extends RootActivity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	/**
	 * Every pick shares this one path, so each pick overwrites the last.
	 */
	private File photoFile() {
		return new File(getExternalFilesDir(null), "photo.jpg");
	}

	protected void showPickerDialog() {
		new AlertDialog.Builder(this).setItems(new String[] {"拍照", "相册"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No old photo may stand in for a failed pick.
				photoFile().delete();
				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile()));
					startActivityForResult(intent, REQUEST_CAMERA);
				} else {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns here, so the hook hears only of OK results.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Camera results need no copy, because the camera already wrote to photoFile.
		if (requestCode == REQUEST_GALLERY) {
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(photoFile())) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed or partial copy is removed, so the hook's path then names no file;
				// subclasses must check that it exists.
				photoFile().delete();
			}
		}
		onPickPhotoResult(photoFile().getPath());
	}

	protected void onPickPhotoResult(String path) {
	}

	/**
	 * extractThumbnail scales the image so its shorter side equals size, then keeps the centred
	 * square. For example, 300x200 at size 120 becomes 180x120, cropped to 120x120. A file that
	 * cannot be decoded gives null.
	 */
	protected Bitmap getCropImage(String path, int size) {
		return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), size, size);
	}
}
