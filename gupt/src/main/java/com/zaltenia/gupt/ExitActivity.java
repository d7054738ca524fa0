/*
 * Shows an exit screen promoting other apps: two fixed entries with a scale animation above a
 * scrolling list built from three parallel arrays. onClick sends taps on the fixed entries to
 * their store pages, the cancel icon back to MainActivity, and the exit icon to finish. Each tap
 * is recorded through AppTracker before it acts.
 */
package com.zaltenia.gupt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptracker.android.track.AppTracker;

public class ExitActivity extends AppCompatActivity {

	private LinearLayout app1layout;
	private LinearLayout app2layout;
	private ImageView app_img_exit;
	private ImageView app1;
	private ImageView app2;
	private ImageView app_img_cancel;
	private TextView apptext1;
	private TextView apptext2;

	Animation animation;

	RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	// dynamic app list
	private String[] titlearray = {
			"जिम गाइड",
			"गोरा होने के तरीके",
			"हाथ पढ़ें",
			"महिला शरीर के रहस्य",
			"गुप्त रोग का इलाज़",
			"३० दिन में अंग्रेजी",
			"लड़की पटाने के तरीके",
			"Blouse Designs",
			"पेट कम करें"
	};

	/**
	 * thumbarray, titlearray and packagearray are parallel, so index i of each describes one app;
	 * all three must keep the same length, now nine, and the same order.
	 */
	private int[] thumbarray = {
			R.drawable.gymguide,
			R.drawable.gora,
			R.drawable.hasthrekha,
			R.drawable.mahila,
			R.drawable.gupt,
			R.drawable.angrezi,
			R.drawable.ladki,
			R.drawable.blouse,
			R.drawable.pet
	};

	private String[] packagearray = {
			"com.zaltenia.gymguide",
			"com.zaltenia.gora",
			"com.zaltenia.hasthrekha",
			"com.zaltenia.mahila",
			"com.zaltenia.gupt",
			"com.zaltenia.english",
			"com.zaltenia.ladki",
			"com.zaltenia.blouse",
			"com.zaltenia.pet"
	};

	/**
	 * The two fixed entries repeat indexes 3 and 6 of the arrays; changing one set does not change
	 * the other.
	 */
	private String app1title = "महिला शरीर के रहस्य";
	private int app1image = R.drawable.mahila;
	private String app1package = "com.zaltenia.mahila";

	private String app2title = "लड़की पटाने के तरीके";
	private int app2image = R.drawable.ladki;
	private String app2package = "com.zaltenia.ladki";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_adlist);

		//Simple Ad App Scale Animation
		animation = AnimationUtils.loadAnimation(this, R.anim.scale);

		app1layout = (LinearLayout) findViewById(R.id.app_exit_static_app_layout_1);
		app2layout = (LinearLayout) findViewById(R.id.app_exit_static_app_layout_2);
		// A single Animation instance is started on all six views so they scale in step.
		app1layout.startAnimation(animation);
		app2layout.startAnimation(animation);

		app1 = (ImageView) findViewById(R.id.app_exit_img_icon_1);
		app2 = (ImageView) findViewById(R.id.app_exit_img_icon_2);
		app1.setImageResource(app1image);
		app2.setImageResource(app2image);
		app1.startAnimation(animation);
		app2.startAnimation(animation);

		apptext1 = (TextView) findViewById(R.id.app_exit_txt_app_name_1);
		apptext2 = (TextView) findViewById(R.id.app_exit_txt_app_name_2);
		apptext1.startAnimation(animation);
		apptext2.startAnimation(animation);
		apptext1.setText(app1title);
		apptext2.setText(app2title);

		mRecyclerView = (RecyclerView) findViewById(R.id.app_exit_applist);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// The adapter receives the arrays in title, package, thumbnail order.
		mAdapter = new ExitListAdapter(titlearray, packagearray, thumbarray, getApplicationContext());
		mRecyclerView.setAdapter(mAdapter);

		app_img_exit = (ImageView) findViewById(R.id.app_img_exit);
		app_img_cancel = (ImageView) findViewById(R.id.app_exit_img_cancel);

		// Both action icons are tinted with the primary text colour via SRC_ATOP, keeping their
		// shape.
		final Drawable drawable_ok = ContextCompat.getDrawable(getApplicationContext(),R.drawable.exitadlist_ok_normal);
		drawable_ok.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
		app_img_exit.setImageDrawable(drawable_ok);

		final Drawable drawable_cancel = ContextCompat.getDrawable(getApplicationContext(),R.drawable.exitadlist_cancel_normal);
		drawable_cancel.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
		app_img_cancel.setImageDrawable(drawable_cancel);
	}

	/**
	 * Handles taps on the four view IDs in the switch; any other view ID does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_exit_static_app_layout_1: {
				AppTracker.event(getApplicationContext(),"Exitapp" + app1package);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app1package));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If no app handles the market URI, the same intent, still carrying NEW_TASK, is
				// retried with the web store URL.
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app1package));
					startActivity(i);
				}
				break;
			}
			case R.id.app_exit_static_app_layout_2: {
				AppTracker.event(getApplicationContext(),"Exitapp" + app2package);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app2package));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app2package));
					startActivity(i);
				}
				break;
			}
			case R.id.app_exit_img_cancel: {
				AppTracker.event(getApplicationContext(),"ExitcancelClicked");
				// Cancel reopens MainActivity as a new task and finishes this screen, so the user
				// stays in the app.
				Intent iexit = new Intent(ExitActivity.this,MainActivity.class);
				iexit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(iexit);
				finish();
				break;
			}
			case R.id.app_img_exit: {
				AppTracker.event(getApplicationContext(),"ExitexitClicked");
				// Exit only finishes this activity and starts nothing else.
				finish();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_exit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action taken.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
