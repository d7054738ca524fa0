/*
 * Shows a promo image cached in private storage and sends a tap on it to the store page of the app
 * named by the "package" extra. onCreate reads the file that MainActivity.saveAdImage writes. Only
 * when that file decodes to a bitmap does the image get a click listener; otherwise only the close
 * button acts. Opening, closing and a tap are each reported to AppTracker as an event.
 */
package com.zaltenia.bhabhi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apptracker.android.track.AppTracker;

import java.io.FileInputStream;
import java.io.IOException;

public class AdActivity extends Activity {

    RelativeLayout imgAD;
    ImageView imageAd,close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad);

        AppTracker.event(getApplicationContext(),"StartADOpen");
        close=(ImageView) findViewById(R.id.imgClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTracker.event(AdActivity.this.getApplicationContext(),"StartADclosed");
                finish();

            }
        });

        Bitmap bitmap = null;
        try {
            // Same file name that MainActivity.saveAdImage writes. A missing file throws
            // FileNotFoundException, which is an IOException, so bitmap stays null and the image
            // gets no listener.
            FileInputStream fis = getApplicationContext().openFileInput(getApplicationContext().getPackageName()+"myAdImage");
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final String pkgname= getIntent().getStringExtra("package");

         imageAd = (ImageView)findViewById(R.id.imageAd);

        if (bitmap != null){
            imageAd.setImageBitmap(bitmap);
            imageAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppTracker.event(AdActivity.this.getApplicationContext(),"Strt"+pkgname);
                    try {
                        // On a device with no handler for the market: scheme this throws, and the
                        // catch retries with the https store page for the same package.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgname));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                    // Runs after either branch, so the promo closes once the store has been
                    // opened.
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
