/*
 * Robolectric tests that drive MainActivity and MoreActivity against a local catalogue server and
 * check the screens, dialogs and intents that result. serve starts CatalogueServer on the port of
 * the app's catalogue_url, and waitFor advances the main looper while the loading thread runs.
 * loaded takes the downloads text changing to "10K+" as the sign that the catalogue has arrived. A
 * test that starts no server sees every load fail. The server field is stopped after each test,
 * and the static Factory.PNAME is reset before each one, because both outlive a single test.
 */
package com.norradex.cartoonish.wallpaper.launcher.theme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norradex.Factory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Matches the URI prefix that Factory.openTheme builds.
     */
    private static final String STORE = "market://details?id=";
    private static final String PACKAGE = "com.norradex.cartoonish.wallpaper.launcher.theme";
    /**
     * Stopped in tearDown so the fixed port is free for the next test's server.
     */
    private HttpServer server;

    /**
     * Runs up to 100 rounds of 100 ms of looper time plus 50 ms of real sleep, so both the
     * background fetch and the main-thread work it posts can progress; a condition that is never
     * met fails the assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static HttpServer serve(String folder) throws Exception {
        // The server binds the port in catalogue_url, so the app reaches it with its own URL
        // unchanged.
        return CatalogueServer.start(RuntimeEnvironment.getApplication().getString(R.string.catalogue_url), folder);
    }

    @Before
    public void setUp() {
        // PNAME is static, so without this a launcher loaded by an earlier test would still be
        // set.
        Factory.PNAME = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity loaded() throws Exception {
        server = serve("stubs/catalogue/data");
        MainActivity activity = start();
        // "500+" is shown before loading; "10K+" comes from the served catalogue, so seeing it
        // means done() has run.
        waitFor(() -> text(activity, R.id.downloads).equals("10K+"));
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Views are matched by their visible label; the first match is clicked and the looper
        // drained so any dialog or intent it causes is ready.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void assertDialog(Activity activity, int title) {
        assertEquals(activity.getString(title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // Removes the most recently started intent; menuEntriesStartTheirIntents therefore reads
        // its intents in reverse order of starting.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenShowsThreePreviewsScaledAsTheyMove() throws Exception {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitFor(() -> pager.findViewWithTag(1) != null && pager.findViewWithTag(1).getScaleX() < 1
                && ((ImageView) pager.findViewWithTag(0)).getDrawable() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("4.9 500+", text(activity, R.id.rating) + " " + text(activity, R.id.downloads));
        assertEquals(1f, pager.findViewWithTag(0).getScaleX(), 0.001f);
        assertEquals(0.7f, pager.findViewWithTag(1).getAlpha(), 0.001f);
        pager.beginFakeDrag();
        // Dragging half a page puts pages 0 and 1 halfway between 1 and 0.7, which is 0.85, while
        // page 2 stays at 0.7.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        assertEquals(0.85f, pager.findViewWithTag(0).getScaleY(), 0.01f);
        assertEquals(0.85f, pager.findViewWithTag(1).getAlpha(), 0.01f);
        assertEquals(0.7f, pager.findViewWithTag(2).getScaleX(), 0.001f);
    }

    @Test
    public void loadFillsScreenFromCatalogue() throws Exception {
        // Rating, both bars, four themes and the first name all come from the served catalogue;
        // the icon arrives later, over HTTP.
        MainActivity activity = loaded();
        assertEquals("4.8", text(activity, R.id.rating));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rec_bar).getVisibility());
        ViewGroup list = activity.findViewById(R.id.recyclerview);
        assertEquals(4, list.getChildCount());
        assertEquals("Ocean Breeze", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null);
    }

    @Test
    public void failedLoadShowsNetworkAlertAndTryAgainLoads() throws Exception {
        MainActivity activity = start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertDialog(activity, R.string.title_no_internet);
        // A catalogue with only "themes" makes done() throw on the missing "launcher" key, so
        // trying again shows a second no-internet dialog.
        Path bad = Files.createTempDirectory("catalogue");
        Files.writeString(bad.resolve(PACKAGE + ".json"), "{\"themes\": []}");
        server = serve(bad.toString());
        AlertDialog down = ShadowAlertDialog.getLatestAlertDialog();
        yes();
        // Waits for a new dialog instance, because the repeated dialog has the same title.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != down);
        assertDialog(activity, R.string.title_no_internet);
        server.stop(0);
        server = serve("stubs/catalogue/data");
        yes();
        waitFor(() -> text(activity, R.id.downloads).equals("10K+"));
    }

    @Test
    public void previewOpensFullViewAndTapOrBackClosesIt() throws Exception {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ViewPager full = activity.findViewById(R.id.viewpagerfull);
        waitFor(() -> full.findViewWithTag(0) != null);
        View fullView = activity.findViewById(R.id.fullview);
        pager.findViewWithTag(0).performClick();
        assertEquals(View.VISIBLE, fullView.getVisibility());
        full.findViewWithTag(0).performClick();
        assertEquals(View.INVISIBLE, fullView.getVisibility());
        pager.findViewWithTag(0).performClick();
        // Back closes the full view first instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, fullView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void moreShowsThemesThreeToARowThatOpenTheirStorePages() throws Exception {
        MainActivity activity = loaded();
        click(activity, R.string.more);
        // The intent started by More is replayed by hand, because Robolectric does not launch it.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, next(activity)).setup().get();
        ViewGroup grid = more.findViewById(R.id.recyclerview);
        // getTop() > 0 waits for layout; items 0 to 2 then share one row and item 3 starts a
        // second row.
        waitFor(() -> grid.getChildCount() == 4 && grid.getChildAt(3).getTop() > 0);
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
        grid.getChildAt(3).performClick();
        assertEquals(STORE + "com.example.theme.candy", next(more).getDataString());
        click(more, R.string.close);
        assertTrue(more.isFinishing());
    }

    @Test
    public void menuEntriesStartTheirIntents() {
        MainActivity activity = start();
        click(activity, R.string.options);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int item : new int[]{R.id.action_rate, R.id.action_share, R.id.action_uninstall, R.id.action_policy}) {
            // Calls the popup's listener directly for each entry, in this order, since the shadow
            // popup shows no clickable items.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        }
        assertEquals(activity.getString(R.string.privacy_policy), next(activity).getDataString());
        Intent delete = next(activity);
        assertEquals(Intent.ACTION_DELETE + " package:" + PACKAGE, delete.getAction() + " " + delete.getDataString());
        assertTrue(next(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + PACKAGE));
        assertEquals(STORE + PACKAGE, next(activity).getDataString());
    }

    @Test
    public void applyAsksForDetailsAndLauncherThenSendsTheme() throws Exception {
        // Only created, so the load has not finished; Apply then knows no launcher and shows the
        // no-internet dialog.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
        click(early, R.string.apply);
        assertDialog(early, R.string.title_no_internet);
        MainActivity activity = loaded();
        click(activity, R.string.apply);
        assertDialog(activity, R.string.title_no_launcher);
        yes();
        assertEquals(STORE + "com.example.launcher", next(activity).getDataString());
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.example.launcher";
        shadowOf(activity.getPackageManager()).installPackage(launcher);
        // With checkActivities(true), Robolectric throws when no activity resolves an intent, and
        // the test expects a dialog rather than a crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, R.string.apply);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(activity.getApplication()).checkActivities(false);
        // With resolution checks off, the theme intent goes out, the applied flag is saved and the
        // activity finishes.
        click(activity, R.string.apply);
        Intent intent = next(activity);
        assertEquals("com.example.launcher.APPLY_THEME", intent.getAction());
        assertEquals("com.example.launcher", intent.getPackage());
        assertEquals(PACKAGE, intent.getStringExtra("package"));
        assertTrue(activity.getSharedPreferences("_theme", Activity.MODE_PRIVATE).getBoolean("applied", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptOnlyLongAfterApplyAndBelowFiveRatings() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("_theme", Activity.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Each row is {applied, apply time, rate count}: not applied; applied 1 minute ago;
        // applied 10 minutes ago with 5 ratings; then 10 minutes ago with 4. Only the last should
        // prompt.
        long[][] cases = {{0, now - 600000, 0}, {1, now - 60000, 0}, {1, now - 600000, 5}, {1, now - 600000, 4}};
        MainActivity activity = null;
        for (long[] c : cases) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            prefs.edit().putBoolean("applied", c[0] == 1).putLong("_apply_time", c[1]).putInt("_rate_count", (int) c[2]).commit();
            activity = loaded();
            // Frees the fixed port so the next loaded() can serve again.
            server.stop(0);
        }
        assertDialog(activity, R.string.title_rate);
        yes();
        assertEquals(STORE + PACKAGE, next(activity).getDataString());
        // Accepting the prompt raises the stored count from 4 to 5.
        assertEquals(5, prefs.getInt("_rate_count", 0));
    }

    @Test
    public void leavingMainScreenCancelsRunningLoad() throws Exception {
        server = serve("stubs/catalogue/data");
        // Destroyed right after create, so the fetch that create started completes after the
        // activity has gone.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().destroy().get();
        // Gives the fetch time to finish, so its result is posted and then discarded when the
        // looper runs.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertNull(Factory.PNAME);
        assertEquals("500+", text(activity, R.id.downloads));
    }
}
