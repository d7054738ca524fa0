package com.zaltenia.yon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

    ImageView close;

    RelativeLayout imgAD;
    ImageView imageAd;

    /**
     * Set by parseURL before the click listener exists; true means the link is opened as given.
     */
    private boolean isAffiliate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad);

        AppTracker.event(getApplicationContext(), "StartADOpen");

        close = (ImageView) findViewById(R.id.imgClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTracker.event(getApplicationContext(), "StartADclosed");
               AdActivity.this.finish();
            }
        });

        Bitmap bitmap = null;

        try {
            // File name is the package name followed by "myAdImage"; if the file is missing, the
            // IOException is caught and bitmap stays null.
            FileInputStream fis = getApplicationContext().openFileInput(getApplicationContext().getPackageName()+"myAdImage");
            bitmap = BitmapFactory
                    .decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final String pkgname = getIntent().getStringExtra("package");

        imageAd = (ImageView) findViewById(R.id.imageAd);
        // With no bitmap, the image has no click handler and parseURL is never called.
        if(bitmap!=null) {
            imageAd.setImageBitmap(bitmap);
            final String packagename = parseURL(pkgname);
            imageAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isAffiliate){
                        AppTracker.event(getApplicationContext(), "Strt"+pkgname);
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(packagename));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                            // packagename is already a market:// URL, so take the id back out of it
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + packagename.substring("market://details?id=".length())));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }else{
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(packagename));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        AppTracker.event(getApplicationContext(), "Strt-Affiliate");
                    }
                    // Whichever branch ran, the ad screen closes after the link is launched.
                    AdActivity.this.finish();
                }
            });
        }
    }
    private String parseURL(String appURL){
        if(appURL.contains("https://play.google.com/store/apps")){
            isAffiliate = false;
            String lastIndexString = "details?id=";
            // lastIndexOf takes the last "details?id=", and everything after it becomes the app
            // id.
            int	index = appURL.lastIndexOf(lastIndexString);
            appURL = appURL.substring(index + lastIndexString.length());
            appURL = "market://details?id=" + appURL;
        }else{
            isAffiliate = true;
            AppTracker.event(getApplicationContext(), "affiliate");
        }
        return appURL;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes explicitly after the default back handling.
        finish();
    }

}
