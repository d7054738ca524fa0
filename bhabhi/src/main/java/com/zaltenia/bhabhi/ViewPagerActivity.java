/*
 * Shows a swipeable series of pages, each rendering an HTML title and description taken from lists
 * held in MainActivity, starting at the page index passed in the launching intent. onCreate sets
 * up the toolbar, the pager and its inner adapter, a banner ad whose container stays hidden until
 * an ad loads, and an interstitial that is shown as soon as it loads, with AppTracker's in-app
 * module used when it fails. It then calls initRate, which counts activity creations in shared
 * preferences and shows a rate prompt on every third one until the user picks Rate. The options
 * menu tints its icons and opens the store listing or a publisher search.
 */
package com.zaltenia.bhabhi;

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

	/**
	 * Page count from the intent's "size" extra; getCount returns it, so a missing extra gives an
	 * empty pager.
	 */
	private int number;
	private Toolbar mToolbar;
	private int setPosition;
	AdView adView;
	ViewGroup view;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private InterstitialAd interstitial;

	/**
	 * Starts at 0 per activity instance and is incremented once by initRate, so it is 1 when used
	 * as the first stored count.
	 */
	private int ratecheck = 0;
	/**
	 * sp holds the creation counter in "ratereminder"; sp1 holds the "ratedone" flag that stops
	 * the prompt permanently.
	 */
	private SharedPreferences sp;
	private SharedPreferences sp1;
	private SharedPreferences.Editor speditor;
	private SharedPreferences.Editor speditor1;
	private final String TAG = "ViewPagerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);

		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The back arrow is tinted with the primary text colour and installed as the Up indicator;
		// SRC_ATOP keeps its shape and replaces its colour.
		final Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(),R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		// Missing extras default to 0, meaning no pages and a start at page 0.
		number = getIntent().getIntExtra("size", 0);
		setPosition = getIntent().getIntExtra("position", 0);
		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new myAdapter();
		mPager.setAdapter(mPagerAdapter);
		// Called after setAdapter so the pager has pages to move to; a position beyond the count
		// is clamped to the last page.
		mPager.setCurrentItem(setPosition);

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);

		view = (ViewGroup) findViewById(R.id.adView);
		// The banner container is hidden first so no empty strip shows; the listener below reveals
		// it only after an ad has loaded.
		view.setVisibility(View.GONE);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		view.addView(adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (view.getVisibility() == View.GONE) {
					view.setVisibility(View.VISIBLE);
				}
			}
		});

		// Caches AppTracker's "inapp" module ahead of the loadModule call made when the
		// interstitial fails.
		AppTracker.loadModuleToCache(getApplicationContext(),"inapp");	// Load Inapp Module To Cache
		// for interstitial
		interstitial = new InterstitialAd(getBaseContext());
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.i("Admob", "Ad Loaded");
				// The interstitial is shown the moment it finishes loading, so it can appear over
				// the pager at any time after onCreate.
				interstitial.show();
			}

			@Override
			public void onAdFailedToLoad(int error) {
				// Every error code reaches default, so any load failure loads the AppTracker
				// in-app module and records the same event.
				switch (error) {
					default:
						AppTracker.loadModule(getApplicationContext(),"inapp");
						AppTracker.event(getApplicationContext(),"admobfailed,lb");
						break;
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
		// Runs on each onCreate, so every new instance of the activity advances the rate counter.
		initRate();
	}

	@Override
	protected void onDestroy() {
		// Releases the banner AdView created in onCreate before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Prompts for a rating on every third creation until Rate is tapped. Example: stored count 0
	 * becomes 1; the next two creations store 2 and 3, the dialog shows, and clear() empties
	 * "ratereminder" so the fourth creation stores 1 again. Once "ratechecktrue" is set in
	 * "ratedone" the method does nothing.
	 */
	private void initRate() {
		sp1 = getSharedPreferences("ratedone", MODE_PRIVATE);
		speditor1 = sp1.edit();

		if (sp1.getBoolean("ratechecktrue", false) != true) {
			ratecheck++;

			sp = getSharedPreferences("ratereminder", MODE_PRIVATE);

			// A stored 0, whether absent or cleared, starts the count at ratecheck (1); otherwise
			// the stored count goes up by one.
			if (sp.getInt("ratecheckpref", 0) == 0) {
				speditor = sp.edit();
				speditor.putInt("ratecheckpref", ratecheck);
				speditor.commit();
			} else {
				speditor = sp.edit();
				speditor.putInt("ratecheckpref",
						sp.getInt("ratecheckpref", 0) + 1);
				speditor.commit();
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Rate This App");
			// Not cancelable, so a back press or an outside tap cannot dismiss it; only Rate or
			// Later closes it.
			alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
					.setMessage("Did You Like It?")
					.setCancelable(false)
					.setPositiveButton("Rate",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ getApplicationContext().getPackageName())));
									// Only Rate sets the permanent flag; Later leaves the
									// three-creation cycle running.
									speditor1.putBoolean("ratechecktrue", true);
									speditor1.commit();
								}
							}
					)
					.setNegativeButton("Later",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									dialog.cancel();
								}
							});

			// The dialog shows only when the count is exactly 3; clear() then removes every key in
			// "ratereminder", so the next read returns 0.
			if (sp.getInt("ratecheckpref", 0) == 3) {
				alertDialogBuilder.show();
				speditor.clear();
				speditor.commit();
			}
		}
	}

	/**
	 * Recolours the rate and more icons each time the menu is prepared; menu_desc must define both
	 * action_rate and action_more.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item_rate = menu.findItem(R.id.action_rate);
		Drawable drawable_item_rate = ContextCompat.getDrawable(getApplicationContext(),R.drawable.star);
		drawable_item_rate.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
		item_rate.setIcon(drawable_item_rate);

		MenuItem item_more = menu.findItem(R.id.action_more);
		Drawable drawable_item_more = ContextCompat.getDrawable(getApplicationContext(),R.drawable.android);
		drawable_item_more.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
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
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
				NavUtils.navigateUpFromSameTask(this);
				AppTracker.event(getApplicationContext(),"A2BackClicked");
				break;
			case R.id.action_rate:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
				AppTracker.event(getApplicationContext(),"MainRateClicked");
				break;
			case R.id.action_more:
				// Opens a store search for the publisher's apps instead of a single listing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
				AppTracker.event(getApplicationContext(),"MainMoreClicked");
				break;
		}
		// Each handled case breaks out and still returns the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each page is a freshly inflated layout_desc view, and that view is also the page key, which
	 * is why isViewFromObject compares by identity and destroyItem casts the key back to a View.
	 */
	private class myAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return number;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (object == view);
		}

		/**
		 * position indexes both MainActivity.myDBItemList and myDBDescList, so each must hold at
		 * least getCount() entries.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.layout_desc, container, false);

			TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			titleTextView.setText(Html.fromHtml(MainActivity.myDBItemList
					.get(position), new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					// Each img src value is looked up as a drawable resource name in this package;
					// getIdentifier returns 0 when the name is unknown, and the launcher icon is
					// used instead.
					int id = getResources().getIdentifier(source, "drawable",
							getPackageName());
					if (id == 0) {
						// the drawable resource wasn't found in our package,
						// fall back to the launcher icon
						id = R.mipmap.ic_launcher;
					}
					if (id == 0) {
						// prevent a crash if the resource still can't be found
						return null;
					} else {
						Drawable d = ContextCompat.getDrawable(getApplicationContext(),id);
						// Html needs bounds on the returned drawable to size the image span; the
						// intrinsic size draws it at its natural dimensions.
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
						return d;
					}
				}
			}, null));

			TextView textView = (TextView) v.findViewById(R.id.descTextView);
			// The description HTML gets the same image lookup and launcher-icon fallback as the
			// title.
			textView.setText(Html.fromHtml(MainActivity.myDBDescList.get(position),
					new Html.ImageGetter() {

						@Override
						public Drawable getDrawable(String source) {
							int id = getResources().getIdentifier(source,
									"drawable", getPackageName());
							if (id == 0) {
								// the drawable resource wasn't found in our
								// package, fall back to the launcher icon
								id = R.mipmap.ic_launcher;
							}
							if (id == 0) {
								// prevent a crash if the resource still can't
								// be found
								return null;
							} else {
								Drawable d = ContextCompat.getDrawable(getApplicationContext(),id);
								d.setBounds(0, 0, d.getIntrinsicWidth(),
										d.getIntrinsicHeight());
								return d;
							}
						}

					}, null));

			// The pager expects instantiateItem to add the page view to the container itself
			// before returning it.
			container.addView(v);
			Log.i(TAG, "instantiateItem() [position: " + position + "] childCount:" + container.getChildCount());
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			Log.i(TAG, "destroyItem() [position: " + position + "] childCount:"
					+ container.getChildCount());
		}
	}
}
