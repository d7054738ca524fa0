/*
 * Drives the app's activities under Robolectric and checks what they show, which intents they
 * start and which events they log. Each test builds activities with Robolectric.buildActivity and
 * acts on their views or menus. It then takes the started intents in order through next() and
 * reads the logged events through tracked(). Two tests run a local HTTP server on the port from
 * R.string.ad_server and poll the main looper in awaitStarted until the app starts something or
 * time runs out. withBrowserOnly changes the package manager so that only https VIEW intents
 * resolve, which exercises the https fallbacks of the store links.
 */
package com.zaltenia.gupt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppTest {

    /**
     * The Robolectric application that every helper uses. Its shadow holds the queue of started
     * intents that next() reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Prefix of the store links the app starts. Expected data strings append a package name to it,
     * e.g. store + "com.zaltenia.gupt" for the rate action.
     */
    private final String store = "market://details?id=";
    /**
     * Counts the HTTP requests that adServer has answered. JUnit makes a new instance for each
     * test, so the count starts at zero in each one.
     */
    private final AtomicInteger served = new AtomicInteger();

    // First by name: AdMob serves few requests at once, and the other tests leave theirs open.
    @Test
    public void adsFailingKeepBannerHiddenAndLoadInAppModule() {
        ViewPagerActivity detail = openDetail(0, 0);
        // Moves the main looper's clock 61 seconds ahead so that delayed work posted by the detail
        // screen runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, detail.findViewById(R.id.adView).getVisibility());
        // containsAll ignores order, so these events may be logged in either order and among other
        // lines.
        assertTrue(tracked().containsAll(Arrays.asList("loadModule inapp", "event admobfailed,lb")));
    }

    @Test
    public void startShowsEntriesOpensDetailAndExits() {
        // The launcher intent comes from the manifest, so this checks that MainActivity is the
        // entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the list is filled
        // before it is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ListView list = (ListView) main.findViewById(R.id.list);
        String[] titles = app.getResources().getStringArray(R.array.titles);
        // The list adapter must mirror R.array.titles both in count and in order.
        assertEquals(titles.length, list.getAdapter().getCount());
        assertEquals(titles[1], list.getAdapter().getItem(1));

        // The click must start the detail screen with the whole list size and the tapped index,
        // here 1.
        shadowOf(list).performItemClick(1);
        Intent detail = next();
        assertEquals(ViewPagerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(titles.length, detail.getIntExtra("size", -1));
        assertEquals(1, detail.getIntExtra("position", -1));

        // Back on the main list must start the exit screen and finish the list activity.
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void detailPagesShowHtmlAndImages() {
        // The detail pages read their titles and descriptions from these static lists, so the test
        // sets them before opening a detail screen with two pages.
        MainActivity.myDBItemList = Arrays.asList("<b>One</b>", "Two");
        MainActivity.myDBDescList = Arrays.asList("First <img src=\"gora\">", "Second <img src=\"nosuch\">");
        // size 2 and position 1 open the pager on its second page.
        ViewPager pager = (ViewPager) openDetail(2, 1).findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        List<String> titles = new ArrayList<String>();
        // With two pages and the pager's default of one page kept on each side, both pages exist
        // as children, so each one is checked.
        for (int p = 0; p < pager.getChildCount(); p++) {
            View page = pager.getChildAt(p);
            titles.add(((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
            Spanned desc = (Spanned) ((TextView) page.findViewById(R.id.descTextView)).getText();
            // Takes the first ImageSpan that the HTML image tag produced. resId then recovers the
            // resource its drawable was loaded from.
            Drawable img = desc.getSpans(0, desc.length(), ImageSpan.class)[0].getDrawable();
            assertEquals(desc.toString().startsWith("First") ? R.drawable.gora : R.mipmap.ic_launcher, resId(img));
        }
        // The bold markup must be rendered rather than shown, so the title reads "One" and not
        // "<b>One</b>".
        assertTrue(titles.containsAll(Arrays.asList("One", "Two")));
    }

    @Test
    public void toolbarGoesUpRatesAndShowsMore() {
        ViewPagerActivity detail = openDetail(0, 0);
        // Rate must open this app's own store page.
        shadowOf(detail).clickMenuItem(R.id.action_rate);
        assertEquals(store + "com.zaltenia.gupt", next().getDataString());
        shadowOf(detail).clickMenuItem(R.id.action_more);
        assertEquals("market://search?q=pub:D Appz", next().getDataString());
        // Up must log its event. The parent checked next comes from the manifest's parent activity
        // for the detail screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(tracked().contains("event A2BackClicked"));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(detail).getComponent().getClassName());
    }

    @Test
    public void rateReminderEveryThirdOpeningAgainAfterLaterNeverAfterRate() {
        // "Later" dismisses the reminder and starts nothing, so next() finds the queue empty.
        AlertDialog later = thirdOpeningDialog();
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(later.isShowing());
        assertNull(next());

        // A second run of three openings must show the reminder again. This time "Rate" is
        // pressed, and it must open the store page.
        thirdOpeningDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store + "com.zaltenia.gupt", next().getDataString());
        // Clears the recorded dialogs so that only dialogs from the next three openings count.
        ShadowDialog.reset();
        for (int i = 0; i < 3; i++) {
            openDetail(0, 0);
        }
        // After a rate, even a third opening must show no reminder.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Native graphics: the legacy BitmapFactory shadow throws on the null stream of a missing file.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void promoOpensStoreOnlyWithImageAndCloseFinishes() throws Exception {
        AdActivity bare = openPromo("com.zaltenia.pet");
        // With no cached image the ad view gets no click listener, so performClick returns false
        // and nothing starts.
        assertFalse(bare.findViewById(R.id.imageAd).performClick());
        bare.findViewById(R.id.imgClose).performClick();
        assertTrue(bare.isFinishing());

        // Writes a real 4x4 PNG under the private file name that the promo reads, which is the
        // package name plus "myAdImage".
        FileOutputStream out = app.openFileOutput(app.getPackageName() + "myAdImage", 0);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AdActivity promo = openPromo("com.zaltenia.pet");
        promo.findViewById(R.id.imageAd).performClick();
        assertEquals(store + "com.zaltenia.pet", next().getDataString());
        assertTrue(promo.isFinishing());

        // Now only an https VIEW resolves, so the market link throws and the promo must fall back
        // to the web store page.
        withBrowserOnly();
        openPromo("com.zaltenia.pet").findViewById(R.id.imageAd).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.zaltenia.pet", next().getDataString());
    }

    @Test
    public void exitScreenOpensStorePagesCancelsAndExits() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // The two fixed rows at the top open fixed store pages.
        exit.findViewById(R.id.app_exit_static_app_layout_1).performClick();
        assertEquals(store + "com.zaltenia.mahila", next().getDataString());
        exit.findViewById(R.id.app_exit_static_app_layout_2).performClick();
        assertEquals(store + "com.zaltenia.ladki", next().getDataString());

        // The first list row is built from the first entry of each of the exit screen's arrays.
        View row = ((RecyclerView) exit.findViewById(R.id.app_exit_applist)).getChildAt(0);
        assertEquals("जिम गाइड", ((TextView) row.findViewById(R.id.exit_list_title)).getText().toString());
        assertEquals(R.drawable.gymguide, resId(((ImageView) row.findViewById(R.id.exit_list_icon)).getDrawable()));
        row.performClick();
        assertEquals(store + "com.zaltenia.gymguide", next().getDataString());
        assertTrue(tracked().contains("event Exitappcom.zaltenia.gymguide"));

        // Cancel must return to MainActivity and also finish the exit screen.
        exit.findViewById(R.id.app_exit_img_cancel).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(exit.isFinishing());
        // A new exit screen is built because the previous one is already finishing.
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Exit finishes the screen without starting anything, so the queue stays empty.
        exit.findViewById(R.id.app_img_exit).performClick();
        assertTrue(exit.isFinishing());
        assertNull(next());

        // Both activities are finishing by now, but their views still run click handlers, so the
        // https fallback is checked on them.
        withBrowserOnly();
        exit.findViewById(R.id.app_exit_static_app_layout_1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.zaltenia.mahila", next().getDataString());
        // This row belongs to the first exit screen. Its fallback must also use the https page.
        row.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.zaltenia.gymguide", next().getDataString());
    }

    @Test
    public void promoFetchCachesFirstAdImageAndStartsAdActivity() throws Exception {
        byte[] image = {7, 8, 9};
        // Two ads with the same app number. The first has a real image path on this server, and
        // the test expects that one to be chosen.
        HttpServer server = adServer("[{\"app\":50,\"image\":\"" + adAddress() + "/ad.png\","
                + "\"playURL\":\"https://play.google.com/store/apps/details?id=com.zaltenia.pet\"},"
                + "{\"app\":50,\"image\":\"none\",\"playURL\":\"none\"}]", image);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The promo is started only after the request and the image download finish, so the
            // test polls for it.
            Intent promo = awaitStarted();
            assertEquals(AdActivity.class.getName(), promo.getComponent().getClassName());
            // The extra carries only the id taken from the first ad's playURL, not the whole link.
            assertEquals("com.zaltenia.pet", promo.getStringExtra("package"));
            InputStream cached = app.openFileInput(app.getPackageName() + "myAdImage");
            byte[] read = new byte[8];
            // One read into an 8-byte buffer returns exactly 3, so the cached file holds the
            // served bytes and nothing more.
            assertEquals(3, cached.read(read));
            assertArrayEquals(image, Arrays.copyOf(read, 3));
        } finally {
            // Stopping in finally frees the port, which the next server test binds again.
            server.stop(0);
        }
    }

    @Test
    public void promoFetchOfNoAdsStartsNothing() throws Exception {
        HttpServer server = adServer("[]", null);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Polls for about five seconds and expects no start for an empty list.
            assertNull(awaitStarted());
            // Only the list was requested. With no ads, no image is fetched.
            assertEquals(1, served.get());
        } finally {
            server.stop(0);
        }
    }

    private Intent next() {
        // Removes and returns the oldest intent started through the application, or null when none
        // is queued.
        return shadowOf(app).getNextStartedActivity();
    }

    private ViewPagerActivity openDetail(int size, int position) {
        // Carries the same "size" and "position" extras that MainActivity sends.
        Intent i = new Intent(app, ViewPagerActivity.class).putExtra("size", size).putExtra("position", position);
        return Robolectric.buildActivity(ViewPagerActivity.class, i).setup().get();
    }

    private AlertDialog thirdOpeningDialog() {
        // Resets the dialog record so that getLatestDialog sees only dialogs from these three
        // openings. The check after two openings proves that the reminder waits for the third.
        ShadowDialog.reset();
        openDetail(0, 0);
        openDetail(0, 0);
        assertNull(ShadowDialog.getLatestDialog());
        openDetail(0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private AdActivity openPromo(String pkg) {
        return Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class).putExtra("package", pkg)).setup().get();
    }

    /** No store app: only a browser opens VIEW intents, and other ones throw. */
    private void withBrowserOnly() {
        // With activity checking on, a startActivity that no registered activity resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // An implicit startActivity also matches on CATEGORY_DEFAULT, so the filter needs it or
        // even https links would throw.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    private List<String> tracked() {
        List<String> logged = new ArrayList<String>();
        // The events appear as log lines under the tag "AppTracker". Only their messages are kept,
        // in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppTracker")) {
            logged.add(item.msg);
        }
        return logged;
    }

    private int resId(Drawable drawable) {
        // Robolectric records the resource id a drawable was inflated from, which is how tests
        // tell the images apart.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private String adAddress() {
        // The app's own ad server URL. adServer binds to its port, so the app reaches the local
        // server without changes.
        return app.getString(R.string.ad_server);
    }

    /** The ad server at the app's address: the list at "/", the image at any other path. */
    private HttpServer adServer(String ads, byte[] image) throws Exception {
        final byte[] list = ads.getBytes("UTF-8");
        // Binds localhost on the URL's port. A URL without a port gives -1 here, which
        // InetSocketAddress rejects.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Uri.parse(adAddress()).getPort()), 0);
        server.createContext("/", exchange -> {
            // The root path serves the ad list, and any other path serves the image bytes.
            byte[] body = exchange.getRequestURI().getPath().equals("/") ? list : image;
            // Sends the exact body length, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the response is written and closed, so served reflects completed
            // requests.
            served.incrementAndGet();
        });
        server.start();
        return server;
    }

    private Intent awaitStarted() throws InterruptedException {
        // Up to 250 rounds with a 20 ms sleep, about five seconds in all. Each round first runs
        // queued main-thread work, so callbacks from the request can start the activity.
        for (int wait = 0; wait < 250; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = next();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
