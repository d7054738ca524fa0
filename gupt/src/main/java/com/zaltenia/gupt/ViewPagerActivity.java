/*
 * Shows a swipeable set of HTML-formatted entries, one page per entry, opening at the index passed
 * in the launching intent, and adds ads, store links and a rate prompt around them. onCreate reads
 * the page count and start index from the intent and attaches the inner adapter, which builds each
 * page from two lists on MainActivity at the same index. It then sets up a banner, an interstitial
 * that shows itself as soon as it loads, and the rate reminder. The reminder keeps a launch
 * counter in one preferences file and a done flag in another.
 */
package com.zaltenia.gupt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apptracker.android.track.AppTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ViewPagerActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    private ViewPager mPager;
    /**
     * Page count from the "size" extra, or 0 if it is absent; getCount returns it, so both
     * MainActivity lists need at least this many entries.
     */
    private int number;
    /**
     * Index of the first page shown, from the "position" extra, or 0 if it is absent.
     */
    private int setPosition;
    private PagerAdapter mPagerAdapter;

    /**
     * Preferences file "ratereminder", which holds the launch counter under "ratecheckpref";
     * speditor writes to it.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor speditor;

    /**
     * Preferences file "ratedone", which holds the "ratechecktrue" flag set once the user picks
     * Rate.
     */
    private SharedPreferences sp1;
    private SharedPreferences.Editor speditor1;

    /**
     * Raised once per initRate call on a fresh activity, so it is 1 when it is stored as the first
     * count.
     */
    private int ratecheck = 0;

    /**
     * Container for the banner; it stays hidden until an ad has loaded.
     */
    ViewGroup view;

    AdView adView;

    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewpager);

        //UpArrow
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //back button
        Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP keeps the arrow's shape and repaints it in the toolbar text colour.
        upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        number = getIntent().getIntExtra("size", 0);
        setPosition = getIntent().getIntExtra("position",0);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new myAdapter();
        mPager.setAdapter(mPagerAdapter);
        // Must come after setAdapter: the pager ignores a current-item request while it has no
        // adapter or its count is 0.
        mPager.setCurrentItem(setPosition);

        //adMob
        view = (ViewGroup) findViewById(R.id.adView);
        // Hidden first so no empty strip takes space while the banner request is pending.
        view.setVisibility(View.GONE);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        view.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Only the first successful load changes visibility; later loads find it already
                // visible.
                if(view.getVisibility()== View.GONE){
                    view.setVisibility(View.VISIBLE);
                }
            }
        });

        // Caches the "inapp" module up front so the interstitial failure handler below can load
        // it.
        AppTracker.loadModuleToCache(getApplicationContext(), "inapp");

        interstitial = new InterstitialAd(getBaseContext());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000001");

        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Admob", "Ad Loaded");
                // The interstitial is shown the moment it loads, over the pager.
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The switch has only a default branch, so every error code takes the same
                // fallback: load the cached module and record the failure event.
                switch (errorCode) {
                    default:
                        AppTracker.loadModule(getApplicationContext(), "inapp");
                        AppTracker.event(getApplicationContext(), "admobfailed,lb");
                }
            }

            @Override
            public void onAdOpened() {
                Log.i("Admob", "Ad Opened");
            }

            @Override
            public void onAdClosed() {
                Log.i("Admob", "Ad Closed");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Admob", "AdLeftApp");
            }
        });
        //rateReminder
        initRate();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity goes away.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Counts visits while the "ratedone" flag is false and shows the rate dialog on the third.
     * Trace: the first visit stores 1, the second stores 2, the third stores 3, shows the dialog
     * and clears the counter, so the fourth visit stores 1 again. Once the user picks Rate, the
     * flag is true and this method does nothing.
     */
    private void initRate(){
        sp1 = getSharedPreferences("ratedone", MODE_PRIVATE);
        speditor1 = sp1.edit();
        boolean rated = sp1.getBoolean("ratechecktrue", false);

        if (rated==false){
            ratecheck = ratecheck + 1;
            this.sp = getSharedPreferences("ratereminder", MODE_PRIVATE);
            // A stored 0 means no count yet or a cleared file, so the local value (1) is written;
            // otherwise the stored count goes up by one.
            if (sp.getInt("ratecheckpref",0)==0){
                speditor = sp.edit();
                speditor.putInt("ratecheckpref",ratecheck);
                speditor.commit();
            }else {
                speditor = sp.edit();
                speditor.putInt("ratecheckpref",sp.getInt("ratecheckpref",0)+1);
                speditor.commit();
            }
            // The dialog is built on every counted visit but shown only when the count reaches 3.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Rate This App");
            alertDialogBuilder
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("Did You Like It?")
                    .setCancelable(false)
                    .setPositiveButton("Rate",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id="
                                            + getApplicationContext().getPackageName())));
                            // The flag is written only on Rate, so Later leaves the three-visit
                            // cycle running.
                            speditor1.putBoolean("ratechecktrue", true);
                            speditor1.commit();
                        }
                    })
                    .setNegativeButton("Later",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            // Only closes the dialog; the counter was already cleared when it was
                            // shown.
                            dialog.cancel();
                        }
                    });

            // Reads the value just committed above, so this sees the updated count.
            if (sp.getInt("ratecheckpref",0)==3){
                alertDialogBuilder.show();
                // clear removes every key in "ratereminder", so the next read of "ratecheckpref"
                // returns 0 and counting starts over.
                speditor.clear();
                speditor.commit();
            }
        }
    }

    /**
     * Runs before the menu is shown and re-tints both icons from menu_desc with the text colour;
     * both item ids must exist in that menu.
     */
    public boolean onPrepareOptionsMenu(Menu menu){
        //rate
        MenuItem item_rate = menu.findItem(R.id.action_rate);
        Drawable drawable_item_rate = ContextCompat.getDrawable(getApplicationContext(), R.drawable.star);
        drawable_item_rate.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        item_rate.setIcon(drawable_item_rate);

        //more
        MenuItem item_more = menu.findItem(R.id.action_more);
        Drawable drawable_item_more = ContextCompat.getDrawable(getApplicationContext(), R.drawable.android);
        drawable_item_more.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        item_more.setIcon(drawable_item_more);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_desc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each case breaks and falls through to the superclass call, so the return value comes
        // from there.
        switch (item.getItemId()){
            case android.R.id.home:
                // Returns to the parent activity declared in the manifest, then records the event.
                NavUtils.navigateUpFromSameTask(this);
                AppTracker.event(getApplicationContext(), "A2BackClicked");
                break;
            case R.id.action_rate:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + getApplicationContext().getPackageName())));
                AppTracker.event(getApplicationContext(), "MainRateClicked");
                break;
            case R.id.action_more:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:D Appz")));
                AppTracker.event(getApplicationContext(), "MainMoreClicked");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private final String TAG = "ViewPagerActivity";

    /**
     * Builds pages on demand and has no cache of its own: each page view is both added to the
     * container and returned as its key object.
     */
    private class myAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.layout_desc, container, false);

            TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);

            // The title comes from myDBItemList at the page index, with <img> tags resolved by the
            // getter below.
            titleTextView.setText(Html.fromHtml(MainActivity.myDBItemList.get(position), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // The img tag's src is treated as a drawable resource name, so src="pic"
                    // resolves to R.drawable.pic in this package.
                    int id = getResources().getIdentifier(source, "drawable",getPackageName());
                    if(id==0)
                    {
                        // An unknown name gives id 0, and the launcher icon is used in its place.
                        id= R.mipmap.ic_launcher;
                    }
                    Drawable d = (id == 0) ? null : ContextCompat.getDrawable(getApplicationContext(), id);
                    if(d!=null) {
                        // Html draws an image at the drawable's bounds, which start empty, so they
                        // are set to the image's natural size.
                        d.setBounds(0, 0, d.getIntrinsicWidth(),
                                d.getIntrinsicHeight());
                    }
                    return d;
                }
            }, null));

            TextView textView = (TextView) v.findViewById(R.id.descTextView);
            // The description comes from myDBDescList at the same index, and its images resolve
            // the same way.
            textView.setText(Html.fromHtml(MainActivity.myDBDescList.get(position), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = getResources().getIdentifier(source, "drawable",getPackageName());
                    if(id==0)
                    {
                        id= R.mipmap.ic_launcher;
                    }
                    Drawable d = (id == 0) ? null : ContextCompat.getDrawable(getApplicationContext(), id);
                    if(d!=null) {
                        d.setBounds(0, 0, d.getIntrinsicWidth(),
                                d.getIntrinsicHeight());
                    }
                    return d;
                }
            }, null));

            // The view must be in the container before it is returned, because the pager finds
            // pages by the returned object.
            container.addView(v);
            Log.i(TAG, "instantiateItem() [position: " + position + "] childCount:"  + container.getChildCount());
            return v;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View)object);
            Log.i(TAG, "destroyItem() [position: " + position + "] childCount:"  + container.getChildCount());
        }

        @Override
        public int getCount() {
            return number;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, so identity is enough to match them.
            return (object == view);
        }
    }

}
