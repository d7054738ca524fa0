/*
 * Shows a full-screen promotional image read from the app's private storage and, when it is
 * tapped, opens the store page of the package named in the intent's "package" extra. The close
 * icon and back both finish the activity, and each open, close or tap is recorded through
 * AppTracker.
 */
package com.zaltenia.gupt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apptracker.android.track.AppTracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AdActivity extends Activity {
	ImageView imageAd;
	ImageView close;
	RelativeLayout imgAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ad);

		AppTracker.event(getApplicationContext(), "StartADOpen");
		close = (ImageView) findViewById(R.id.imgClose);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppTracker.event(getApplicationContext(), "StartADclosed");
				finish();
			}
		});

		//get bitmap from internal storage using filename
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = getApplicationContext().openFileInput(getApplicationContext().getPackageName() + "myAdImage");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap = BitmapFactory.decodeStream(fis);
		// The stream is closed right after decoding, since the bitmap no longer needs it.
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		final String pkgname = getIntent().getStringExtra("package");
		imageAd  = (ImageView) findViewById(R.id.imageAd);
		if (bitmap != null) {
			imageAd.setImageBitmap(bitmap);
			imageAd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppTracker.event(getApplicationContext(),"Strt" + pkgname);
					// Any exception from the market URI, such as no store app to handle it, falls
					// back to the web store URL; NEW_TASK is added on both attempts.
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgname));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
					// The activity finishes after either launch, so returning does not show the
					// image again.
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}
}
