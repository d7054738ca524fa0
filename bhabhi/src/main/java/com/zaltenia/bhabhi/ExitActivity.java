/*
 * Exit screen that MainActivity opens on back: two animated featured apps, a scrolling list of
 * more apps fed to ExitListAdapter, and Exit and Cancel buttons. onCreate wires the views and
 * tints the two button images, then onClick tells the tapped view apart by its id. Featured taps
 * open a store page (market: first, https when no store app handles it), Cancel returns to
 * MainActivity and Exit just finishes. Every click it handles is logged to AppTracker first.
 */
package com.zaltenia.bhabhi;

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

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    /**
     * Index-aligned with thumbarray and packagearray: row n shows titlearray[n] and thumbarray[n]
     * and opens packagearray[n]. The adapter takes its row count from this array, so the other two
     * must be at least as long; each holds nine entries.
     */
    private String[] titlearray={"हाथ पढ़ें","गोरा होने के तरीके","हाथ पढ़ें", "महिला शरीर के रहस्य", "गुप्त रोग का इलाज़","३० दिन में अंग्रेजी","लड़की पटाने के तरीके","Blouse Designs","पेट कम करें"};
    private int[] thumbarray={R.drawable.hasthrekha,R.drawable.gora,R.drawable.hasthrekha,R.drawable.mahila,R.drawable.gupt,R.drawable.angrezi,R.drawable.ladki,R.drawable.blouse,R.drawable.pet};
    private String[] packagearray={"com.zaltenia.hasthrekha","com.zaltenia.gora","com.zaltenia.hasthrekha","com.zaltenia.mahila","com.zaltenia.gupt","com.zaltenia.english","com.zaltenia.ladki","com.zaltenia.blouse","com.zaltenia.pet"};
    private ImageView app1,app2,app_img_exit,app_img_cancel;
    private LinearLayout app1layout,app2layout;
    private TextView apptext1,apptext2;
    Animation animation;
    RecyclerView mRecyclerView;
    /**
     * The two featured apps are set apart from the list arrays, each as a title, an icon and a
     * package.
     */
    private String app1title="महिला शरीर के रहस्य";
    private int app1image= R.drawable.mahila;
    private String app1package="com.zaltenia.mahila";
    private String app2title="लड़की पटाने के तरीके";
    private int app2image=R.drawable.ladki;
    private String app2package="com.zaltenia.ladki";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_adlist);
        // One Animation instance is started on all six featured views, so they scale together.
        animation = AnimationUtils.loadAnimation(this,R.anim.scale);
        app1layout = (LinearLayout) findViewById(R.id.app_exit_static_app_layout_1);
        app2layout = (LinearLayout) findViewById(R.id.app_exit_static_app_layout_2);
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
        // use a linear layout manager


        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new ExitListAdapter(titlearray,packagearray, thumbarray,this.getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);
        // app_img_exit is the Exit button and app_exit_img_cancel the Cancel button; onClick
        // matches them by these ids.
        app_img_exit = (ImageView) findViewById(R.id.app_img_exit);
        app_img_cancel = (ImageView) findViewById(R.id.app_exit_img_cancel);

        Drawable drawable_ok = ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.exitadlist_ok_normal);
        // SRC_ATOP keeps the icon's shape and paints it in the theme's text color.
        drawable_ok.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        app_img_exit.setImageDrawable(drawable_ok);

        Drawable drawable_cancel = ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.exitadlist_cancel_normal);
        drawable_cancel.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.myTextPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        app_img_cancel.setImageDrawable(drawable_cancel);
    }



    /**
     * This class registers no listener on these views; the public (View) signature is the form an
     * XML android:onClick attribute calls. Ids other than the four handled ones are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.app_exit_img_cancel:
                AppTracker.event(getApplicationContext(), "ExitcancelClicked");
                Intent iexit = new Intent(this, MainActivity.class);
                // Cancel reopens the list as a new MainActivity, since MainActivity finished
                // itself before this screen came up.
                iexit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(iexit);
                this.finish();
                break;
            case R.id.app_img_exit:
                AppTracker.event(getApplicationContext(), "ExitexitClicked");
                // MainActivity finished when it opened this screen, so finishing here leaves the
                // app instead of going back to the list.
                finish();
                break;
            case R.id.app_exit_static_app_layout_1:
                AppTracker.event(this.getApplicationContext(),"Exitapp"+app1package);
               Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app1package));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // The same intent is reused with only its data swapped to the web URL, so the
                    // NEW_TASK flag carries over.
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app1package));
                    startActivity(i);
                }
                break;
            case R.id.app_exit_static_app_layout_2:
                AppTracker.event(this.getApplicationContext(),"Exitapp"+app2package);
                Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app2package));
                i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(i2);
                } catch (ActivityNotFoundException e) {
                    i2.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app2package));
                    startActivity(i2);
                }
                break;
            default:
                break;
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed with no action; every other item goes to super.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
