/*
 * Shows a vertical menu built in code, with a button that opens the system image picker and a
 * cancel button. Back also cancels. A picked image is decoded, cropped to its centred square,
 * scaled to the configured side and written to the configured folder and file name. Every path
 * that ends the screen goes through sendAndFinish, which sends one message to the Unity object and
 * then closes the screen.
 */
package com.tencent.androidsysutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.msdklibrary.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Photo menu started by PhotoMeneImplAndroid.showPhotoMenu with its settings in the extra
 * "PhotoMeneImplAndroid": pick a picture with the system picker, or cancel. The outcome goes to
 * the Unity object's confirm (with the saved file's path), cancel or error callback.
 */
public class PhotoMenuDialogActivity extends Activity {

	private static final int REQUEST_PICK_PHOTO = 1;

	private PhotoMeneImplAndroid impl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// impl supplies the Unity object name, the three callback names and the image settings,
		// and every later step reads it, so the starting intent must carry this extra.
		impl = (PhotoMeneImplAndroid) getIntent().getSerializableExtra("PhotoMeneImplAndroid");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		//从相册选择
		Button pickButton = new Button(this);
		pickButton.setText(R.string.photo_menu_pick);
		pickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PICK_PHOTO);
			}
		});
		layout.addView(pickButton);

		//取消
		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		layout.addView(cancelButton);

		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_PHOTO) {
			return;
		}
		// A dismissed picker (any non-OK result) or a result without a URI counts as a cancel, not
		// an error.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			cancel();
			return;
		}
		try {
			Bitmap picture;
			InputStream is = getContentResolver().openInputStream(data.getData());
			// The finally closes the stream even when decoding throws; the exception then reaches
			// the outer catch and is reported as an error.
			try {
				picture = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			if (picture == null) {
				sendAndFinish(impl.getStrErrorCallBack(), "cannot decode " + data.getData());
				return;
			}
			//取中间的正方形，缩放到指定边长
			int side = Math.min(picture.getWidth(), picture.getHeight());
			Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
			Bitmap scaled = Bitmap.createScaledBitmap(square, impl.getImageSideLength(), impl.getImageSideLength(), true);

			File dir = new File(impl.getImageTempPath());
			dir.mkdirs();
			File file = new File(dir, impl.getImageFileName());
			// The extension check ignores case, so "head.PNG" is saved as PNG, while "head.jpg" or
			// a name without an extension is saved as JPEG; quality 90 only affects JPEG.
			Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			FileOutputStream out = new FileOutputStream(file);
			try {
				scaled.compress(format, 90, out);
			} finally {
				out.close();
			}
			sendAndFinish(impl.getStrConfirmCallBack(), file.getAbsolutePath());
		} catch (Exception e) {
			sendAndFinish(impl.getStrErrorCallBack(), e.toString());
		}
	}

	private void cancel() {
		sendAndFinish(impl.getStrCancelCallBack(), "");
	}

	private void sendAndFinish(String callBack, String text) {
		UnityPlayer.UnitySendMessage(impl.getUnityObjName(), callBack, text);
		finish();
	}
}
