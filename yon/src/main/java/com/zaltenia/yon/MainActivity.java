/*
 * Runs the launcher screen. It loads the title and description string arrays into two static lists
 * that the detail pager reads by page position, and shows the titles in a ListView. A tap starts
 * ViewPagerActivity with the list size and the tapped position, and back moves to ExitActivity.
 * Alongside this it asks the ad server for its ad list. When the list is non-empty, a background
 * thread copies the first ad's image into a private file and then, on the UI thread, starts
 * AdActivity with that ad's Play URL.
 */
package com.zaltenia.yon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import API.AdsApi;
import Model.AdsDataModel;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Launcher: lists the app's entries, opens the detail screen on a tap and the exit screen on back,
 * and fetches the start promo from the ad server.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These lists are static so ViewPagerActivity can index them by page without its own copy.
     * Each onCreate replaces both, and they must stay in step by index.
     */
    public static List<String> myDBItemList = new ArrayList<String>();
    public static List<String> myDBDescList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Arrays.asList gives a fixed-size list backed by the resource array, which the list
        // adapter and the pager only read.
        myDBItemList = Arrays.asList(getResources().getStringArray(R.array.titles));
        myDBDescList = Arrays.asList(getResources().getStringArray(R.array.descriptions));

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, myDBItemList));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(MainActivity.this, ViewPagerActivity.class);
                // "size" becomes the pager's page count and "position" its opening page, so
                // position is always below size here.
                i.putExtra("size", myDBItemList.size());
                i.putExtra("position", position);
                startActivity(i);
            }
        });

        loadStartAd();
    }

    /**
     * Asks the ad server for its ads. The first ad's image is cached for AdActivity, which then
     * opens the ad's Play URL (as a market link) or affiliate link.
     */
    private void loadStartAd() {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(getString(R.string.ad_server)).build();
        restAdapter.create(AdsApi.class).getData(new Callback<List<AdsDataModel>>() {
            @Override
            public void success(List<AdsDataModel> ads, Response response) {
                // A null or empty list starts nothing, and only the first ad is ever used.
                if (ads != null && !ads.isEmpty()) {
                    saveAdImage(ads.get(0));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("MainActivity", "No start ad: " + error.getMessage());
            }
        });
    }

    private void saveAdImage(final AdsDataModel ad) {
        // The download runs on its own thread because Android forbids network I/O on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(ad.getImage()).openStream();
                    // The file name is the package name followed by "myAdImage", and a later write
                    // replaces the earlier image.
                    OutputStream out = getApplicationContext().openFileOutput(getApplicationContext().getPackageName() + "myAdImage", MODE_PRIVATE);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the download returns before AdActivity is started, so the
                    // promo opens only after the image has been fully written.
                    return;
                }
                // startActivity is posted back to the UI thread only after both streams are
                // closed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(MainActivity.this, AdActivity.class);
                        i.putExtra("package", ad.getPlayURL());
                        startActivity(i);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitActivity.class));
        // finish removes this screen, so backing out of the exit screen does not land on a stale
        // list.
        finish();
    }
}
