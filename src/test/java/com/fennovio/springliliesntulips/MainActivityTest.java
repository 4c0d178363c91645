/*
 * Launches the main activity as the launcher would and checks, through Robolectric shadows, what
 * each tap or back press leads to. Covered are the thumbnail grid, the stored choice, the preview
 * and wallpaper chooser, the menu, settings, share, privacy, the banner, the back-and-exit flow
 * and the carousel web view. Helpers find thumbnails by row and column and pop the next started
 * intent, so intents are read in the order they were started. MainActivity.interstitialAd is
 * static and the carousel server is started once per JVM, so both outlive a single test.
 */
package com.fennovio.springliliesntulips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * First-pixel colour of each ground in gallery order: index i is ground i + 1, so ground_03 is
     * GROUND_COLORS[2]. LiveWallpaperServiceTest checks against it too, and its five entries match
     * the five grounds the gallery cycles through.
     */
    static final int[] GROUND_COLORS = {0xff4caf50, 0xffe91e63, 0xffffc107, 0xff673ab7, 0xff00bcd4};

    /** Starts the app as Android does, from the manifest's MAIN/LAUNCHER activity, and lets its background work end. */
    private static MainActivity launch() throws Exception {
        // Started before the activity, so the carousel request made during launch finds the proxy
        // settings in place; later calls return at once because the server is kept.
        CarouselServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fennovio.springliliesntulips");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // AsyncTask.execute runs its tasks in turn: once this one has run, the activity's have too
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        // Waits up to 20 seconds; a hung task makes get throw TimeoutException and fails the test.
        done.get(20, TimeUnit.SECONDS);
        // Runs what the background work posted to the main thread before any view is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Rows are the children of contentLayout and thumbnails the children of a row: ground i sits
     * at row i / 2, column i % 2, so ground index 2 is at row 1, column 0.
     */
    private static ImageView thumbnail(MainActivity activity, int row, int column) {
        ViewGroup contentLayout = activity.findViewById(R.id.contentLayout);
        return (ImageView) ((ViewGroup) contentLayout.getChildAt(row)).getChildAt(column);
    }

    /**
     * A null active network makes Resources.isInternetConnection return false.
     */
    private static void disconnect() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns and gives null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensLiveWallpaperChooser(Activity activity) {
        // Checks the intent PreviewActivity builds: the live-wallpaper action with
        // LiveWallpaperService as the preselected component.
        Intent intent = nextStarted(activity);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, LiveWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    private static Bitmap imageOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void galleryShowsEachGroundsThumbInRowsOfTwo() throws Exception {
        MainActivity activity = launch();

        assertEquals("Spring Lilies n Tulips", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.back_button).getVisibility());
        ViewGroup contentLayout = activity.findViewById(R.id.contentLayout);
        assertEquals(3, contentLayout.getChildCount());
        for (int i = 0; i < GROUND_COLORS.length; i++) {
            // Five grounds in rows of two make three rows of 2, 2 and 1 thumbnails; i = 4 expects
            // one child in row 2.
            assertEquals(i < 4 ? 2 : 1, ((ViewGroup) contentLayout.getChildAt(i / 2)).getChildCount());
            Bitmap image = imageOf(thumbnail(activity, i / 2, i % 2));
            // Thumbnails are 32 pixels wide, while the preview assets tested below are 48 and 64,
            // so the width tells which asset was loaded.
            assertEquals(32, image.getWidth());
            assertEquals(GROUND_COLORS[i], image.getPixel(0, 0));
        }
    }

    @Test
    public void tapOnBackgroundChoosesItAndItsPreviewSetsTheLiveWallpaper() throws Exception {
        MainActivity activity = launch();

        // Row 1, column 0 is ground index 2, ground_03.
        thumbnail(activity, 1, 0).performClick();

        // The tap stores the choice itself, before anything is pressed in the preview.
        assertEquals("ground_03_vert.png", PreferenceManager.getDefaultSharedPreferences(activity).getString("listBackground", null));
        Intent intent = nextStarted(activity);
        assertEquals("ground_03_vert.png", intent.getStringExtra("fileName"));
        assertEquals("preview_03.png", intent.getStringExtra("previewFileName"));
        // The preview is built from the very intent the tap started, so both extras reach it.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        Bitmap shown = imageOf(preview.findViewById(R.id.previewImage));
        // A width of 48 shows that preview_03.png was loaded, not the ground.
        assertEquals(48, shown.getWidth());
        assertEquals(GROUND_COLORS[2], shown.getPixel(0, 0));

        preview.findViewById(R.id.setWallpaperButton).performClick();
        assertOpensLiveWallpaperChooser(preview);
    }

    @Test
    public void previewWithoutPreviewFileShowsTheGround() {
        // An empty previewFileName must fall back to fileName, as a missing one does.
        Intent intent = new Intent().putExtra("fileName", "ground_04_vert.png").putExtra("previewFileName", "");

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        Bitmap shown = imageOf(preview.findViewById(R.id.previewImage));
        assertEquals(64, shown.getWidth());
        assertEquals(GROUND_COLORS[3], shown.getPixel(0, 0));
    }

    @Test
    public void menuButtonShowsAndHidesTheMenu() throws Exception {
        MainActivity activity = launch();
        View menuList = activity.findViewById(R.id.galleryMenuList);
        ImageView icon = activity.findViewById(R.id.galleryMenuButtonIcon);

        activity.findViewById(R.id.galleryMenuButton).performClick();
        assertEquals(View.VISIBLE, menuList.getVisibility());
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.baseline_clear_white_96, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A second tap closes the menu and restores the menu icon.
        activity.findViewById(R.id.galleryMenuButton).performClick();
        assertEquals(View.GONE, menuList.getVisibility());
        assertEquals(R.drawable.baseline_menu_white_96, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuPreviewSetsTheGalleryAsLiveWallpaper() throws Exception {
        MainActivity activity = launch();

        activity.findViewById(R.id.menu_item_preview).performClick();

        // With "gallery" stored, the wallpaper steps through all grounds on each return to
        // visibility.
        assertEquals("gallery", PreferenceManager.getDefaultSharedPreferences(activity).getString("listBackground", null));
        assertOpensLiveWallpaperChooser(activity);
    }

    @Test
    public void bothSettingsButtonsOpenSettings() throws Exception {
        MainActivity activity = launch();

        // nextStarted pops each intent, so each pass checks the intent of its own click.
        for (int id : new int[] {R.id.settings_button, R.id.menu_item_settings}) {
            activity.findViewById(id).performClick();
            Intent intent = nextStarted(activity);
            assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("MainActivity", intent.getStringExtra("parent"));
        }
    }

    @Test
    public void shareOffersTheStoreLinkOrSaysThereIsNoNetwork() throws Exception {
        MainActivity activity = launch();

        activity.findViewById(R.id.share_button).performClick();
        // The started intent carries the actual send intent in its EXTRA_INTENT extra.
        Intent send = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Spring Lilies n Tulips", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.fennovio.springliliesntulips"));

        disconnect();
        activity.findViewById(R.id.share_button).performClick();
        // Offline, nothing is started and a toast gives the reason.
        assertNull(nextStarted(activity));
        assertEquals(activity.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyOpensThePolicy() throws Exception {
        MainActivity activity = launch();

        activity.findViewById(R.id.menu_item_privacy).performClick();

        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Resources.privacyPolicy, intent.getDataString());
    }

    @Test
    public void closeFinishes() throws Exception {
        MainActivity activity = launch();

        activity.findViewById(R.id.close_button).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerAdIsLoaded() throws Exception {
        MainActivity activity = launch();

        ViewGroup banner = activity.findViewById(R.id.adViewBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void backShowsTheInterstitialThenAsksToExit() throws Exception {
        MainActivity activity = launch();

        activity.onBackPressed();

        // The interstitial's show logs one line under this tag, so a single entry means it was
        // shown exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals(ExitActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Leaving is left to ExitActivity, so MainActivity itself stays open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void backAfterStartingOfflineAsksToExitOnceOnline() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The online network info is kept before disconnecting so it can be restored after launch.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        MainActivity.interstitialAd = null; // as in a new process
        disconnect();
        MainActivity activity = launch();
        // Back online only after launch: the test checks that the back press still reaches
        // ExitActivity, not whether an ad is shown.
        shadowOf(connectivity).setActiveNetworkInfo(online);

        activity.onBackPressed();

        assertEquals(ExitActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backWithoutNetworkLeaves() throws Exception {
        MainActivity activity = launch();
        // Network dropped after a normal launch: back then starts nothing and finishes the
        // activity directly.
        disconnect();

        activity.onBackPressed();

        assertNull(nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    // Robolectric finishes only the activity itself on finishAffinity(): this notes that the whole task was asked to close
    public static class WatchedExitActivity extends ExitActivity {
        /**
         * Set only by finishAffinity, so the plain finish() behind cancel leaves it false.
         */
        boolean taskFinished;

        @Override
        public void finishAffinity() {
            // Records the call before passing it on, so the real finishing still happens.
            taskFinished = true;
            super.finishAffinity();
        }
    }

    @Test
    public void exitClosesTheAppAndCancelOnlyTheQuestion() {
        WatchedExitActivity exit = Robolectric.buildActivity(WatchedExitActivity.class).setup().get();
        exit.findViewById(R.id.exitButton).performClick();
        assertTrue(exit.taskFinished && exit.isFinishing());

        // A second instance is needed because the first is already finishing after its click.
        WatchedExitActivity cancel = Robolectric.buildActivity(WatchedExitActivity.class).setup().get();
        cancel.findViewById(R.id.cancelButton).performClick();
        assertTrue(!cancel.taskFinished && cancel.isFinishing());
    }

    @Test
    public void carouselShowsTheServersPageAndSendsLinksToTheBrowser() throws Exception {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.carouselWebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The server builds its page from the request's query, so the package name in the loaded
        // data shows that the activity's request carried it.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("package=com.fennovio.springliliesntulips"));

        // Any other address returns true: the web view does not follow it, and a browsable VIEW
        // intent opens it outside the app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/apps"));
        Intent browser = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.com/apps", browser.getDataString());

        // carouselUrl is a private field, read by reflection.
        String carouselUrl = ReflectionHelpers.getField(activity, "carouselUrl");
        // The carousel's own address returns false, so the web view loads it itself.
        assertTrue(!client.shouldOverrideUrlLoading(webView, carouselUrl));

        // A connection error on the carousel address replaces the content with an empty HTML page.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", carouselUrl);
        assertEquals("<!DOCTYPE html><html><head></head><body></body></html>", shadowOf(webView).getLastLoadData().data);
    }
}
