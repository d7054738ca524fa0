/*
 * Shows a swipeable set of pages, each rendering an HTML title and description taken by index from
 * MainActivity's static lists, and opens on the page index passed in the launching intent.
 * onCreate sets up the tinted toolbar and the pager. It then adds a banner that stays hidden until
 * an ad arrives, and an interstitial that is shown as soon as it loads, with an AppTracker "inapp"
 * module loaded instead when it fails. Last, a launch counter in shared preferences shows a rate
 * prompt when it reaches three, unless the user has already tapped Rate. The options menu offers
 * rate, more-apps and up navigation, each also logged as an AppTracker event.
 */
package com.zaltenia.yon;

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
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private Toolbar mToolbar;
    ViewGroup view;
    AdView adView;
    private InterstitialAd interstitial;
    /**
     * number is the page count from the "size" extra; setPosition is the first page shown, from
     * the "position" extra.
     */
    private int number,setPosition;
    /**
     * Starts at 0 for each new activity instance and is raised once in initRate, so it is 1 when
     * it is written as the first count.
     */
    private int ratecheck = 0;
    /**
     * sp holds the launch counter ("ratereminder"); sp1 holds whether the user has tapped Rate
     * ("ratedone").
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor speditor;
    private SharedPreferences sp1;
    private SharedPreferences.Editor speditor1;
    private final String TAG = ViewPagerActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // SRC_ATOP keeps the arrow's shape but paints it in the primary text color.
        Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Both extras default to 0, so a missing "size" gives an adapter with no pages.
        number = getIntent().getIntExtra("size", 0);
        setPosition = getIntent().getIntExtra("position", 0);
// Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new myAdapter();
        mPager.setAdapter(mPagerAdapter);
        // Called after setAdapter, since the pager can only move to a page its adapter provides.
        mPager.setCurrentItem(setPosition);
        view = (ViewGroup) findViewById(R.id.adView);
        // Hidden until the banner's onAdLoaded listener reveals it, so no empty space shows while
        // an ad is missing.
        view.setVisibility(View.GONE);
        // Create the banner AdView and load a request.
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        view.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Show the banner container once an ad is available.
                if (view.getVisibility() == View.GONE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        //Start preload AppTracker Interstitial.
        AppTracker.loadModuleToCache(getApplicationContext(),"inapp");
        //Initiate Google Interstitial Ads.
        interstitial = new InterstitialAd(getBaseContext());

        // Insert the Ad Unit ID
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest adRequest1 = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest1);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Admob", "Ad Loaded");
                // Shows the interstitial the moment it loads, over the pager.
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                switch (errorCode){
                    default:
                        AppTracker.loadModule(getApplicationContext(),"inapp");
                        AppTracker.event(getApplicationContext(), "admobfailed,lb");
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that covers the screen.
                Log.i("Admob", "Ad Opened");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has done everything they wanted with the overlay ad.
                Log.i("Admob", "Ad Closed");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Admob", "AdLeftApp");
            }
        });

        // Runs on each onCreate, so each time the activity is created counts once toward the rate
        // prompt.
        initRate();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity itself is torn down.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Trace: first launch, stored 0 becomes 1; next launch 1 becomes 2; then 3, which shows the
     * dialog and clears the counter, so the following launch stores 1 again. Once Rate is tapped,
     * "ratechecktrue" is true and the whole block is skipped from then on.
     */
    private void initRate() {
        sp1 = this.getSharedPreferences("ratedone", MODE_PRIVATE);
        speditor1 = sp1.edit();

        if (sp1.getBoolean("ratechecktrue", false) == false) {
            ratecheck = ratecheck + 1;
            sp = this.getSharedPreferences("ratereminder", MODE_PRIVATE);
            // When the stored value is 0, ratecheck is 1 here, so both branches raise the count by
            // one.
            if (sp.getInt("ratecheckpref", 0) == 0) {
                speditor = sp.edit();
                speditor.putInt("ratecheckpref", ratecheck);
                speditor.commit();
            } else {
                speditor = sp.edit();
                speditor.putInt("ratecheckpref", sp.getInt("ratecheckpref", 0) + 1);
                speditor.commit();
            }
            // The dialog is built on every counted launch but shown only when the count is 3.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("Rate This App");
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
                    .setMessage("Did You Like It?")
                    .setCancelable(false)
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens this app's store page through the market scheme, then saves
                            // the flag so initRate skips the prompt on later launches.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                            speditor1.putBoolean("ratechecktrue", true);
                            speditor1.commit();
                        }

                    })
                    .setNegativeButton("Later",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Later saves nothing; the counter was already cleared, so the
                                    // prompt comes back three counted launches later.
                                    dialog.cancel();
                                }
                            }
                    );

            // Prompt on every third launch, then restart the count.
            if (sp.getInt("ratecheckpref", 0) == 3) {
                alertDialogBuilder.show();
                // speditor is the editor on sp; clearing it removes "ratecheckpref", so the next
                // read returns the default 0.
                speditor.clear();
                speditor.commit();
            }

        }
    }


    /**
     * Tints the rate and more icons with the text color each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Set option for rate.
        MenuItem item_rate = menu.findItem(R.id.action_rate);
        Drawable drawable_item_rate = ContextCompat.getDrawable(getApplicationContext(), R.drawable.star);
        drawable_item_rate.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        item_rate.setIcon(drawable_item_rate);
        //Set option for more.
        MenuItem item_more = menu.findItem(R.id.action_more);
        Drawable drawable_item_more = ContextCompat.getDrawable(getApplicationContext(), R.drawable.android);
        drawable_item_more.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        item_more.setIcon(drawable_item_more);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_desc supplies the action_rate and action_more items looked up in
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_desc, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled case breaks out to the super call, whose result is returned for every item.
        switch (id){
            case R.id.action_rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                AppTracker.event(getApplicationContext(), "MainRateClicked");
                break;
            case R.id.action_more:
                // Opens a store search by publisher name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + "pub:Sample Studio")));
                AppTracker.event(getApplicationContext(), "MainMoreClicked");
                break;
            case android.R.id.home:
                // Returns to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                AppTracker.event(getApplicationContext(), "A2BackClicked");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class myAdapter extends PagerAdapter{
        @Override
        public int getCount(){
            // The lists in MainActivity must hold at least this many entries, or get(position) in
            // instantiateItem throws.
            return number;
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return (object == view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false; the view is added to the container by hand below.
            View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_desc, container, false);
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            // Title and description come from two lists read at the same index, so their entries
            // must line up.
            titleTextView.setText(Html.fromHtml(MainActivity.myDBItemList.get(position), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String s) {
                    // An image source is used as a drawable resource name in this package; for
                    // example, src="photo" resolves to R.drawable.photo, and an unknown name
                    // yields 0 and falls back to the launcher icon.
                    int id = getResources().getIdentifier(s, "drawable", getPackageName());
                    if (id == 0)
                        id = R.mipmap.ic_launcher;
                    if (id == 0) {
                        return null;
                    }
                    Drawable d = ContextCompat.getDrawable(getApplicationContext(), id);
                    // Without bounds the drawable has zero size and would not show in the text;
                    // intrinsic bounds draw it at its natural size.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));
            TextView textView = (TextView) v.findViewById(R.id.descTextView);
            textView.setText(Html.fromHtml(MainActivity.myDBDescList.get(position), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String s) {
                    int id = getResources().getIdentifier(s, "drawable", getPackageName());
                    if (id == 0)
                        id = R.mipmap.ic_launcher;
                    if (id == 0) {
                        return null;
                    }
                    Drawable d = ContextCompat.getDrawable(getApplicationContext(), id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));
            container.addView(v);

            Log.i(TAG, "instantiateItem() [position: " + position + "] childCount:" + container.getChildCount());

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            container.removeView((View)object);
            Log.i(TAG, "destroyItem() [position: " + position + "] childCount:" + container.getChildCount());
        }
    }
}
