/*
 * Builds the launcher screen: a grid of wallpaper tiles read from the app's assets, a header, a
 * slide-out menu, ad slots and a web carousel. onCreate lists the assets, maps each name through
 * Ncdr.decryptName, and sorts both arrays together. It then picks grid tiles by name pattern and
 * starts one LoadNextGround task per tile, which fills the matching entry of imageViews by index.
 * Tapping a tile stores its asset name under "listBackground" and opens PreviewActivity, while
 * GetCarousel fetches JSON from carouselUrl in the background and loadWebView renders its HTML.
 * Interstitial ads are loaded on create and resume and shown on back press before ExitActivity
 * starts.
 */
package com.fennovio.springliliesntulips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Default shared preferences; tile clicks and the preview menu item both write the
     * "listBackground" key here before starting another activity.
     */
    private SharedPreferences prefs;
    /**
     * Static, so a loaded ad survives across instances of this activity; it is created in onCreate
     * or onResume only when online and wallAdCode is not "0".
     */
    public static InterstitialAd interstitialAd;
    /**
     * Ad unit id read from resources; the value "0" turns off every interstitial branch in
     * onCreate, onResume and onBackPressed.
     */
    public static String wallAdCode;
    public static boolean showAd = true;

    /**
     * Empty HTML page loaded into the carousel when the WebView reports a load error.
     */
    private String blankData = "<!DOCTYPE html><html><head></head><body></body></html>";
    private WebView carouselWebView = null;
    /**
     * carouselData is written by GetCarousel on a background thread and read by loadWebView after
     * onPostExecute; if the fetch or parse fails it keeps its last value, initially "", so an
     * empty page is rendered.
     */
    private String carouselData = "", carouselUrl;
    private LinearLayout backButton = null, settingsButton = null, shareButton = null, closeButton = null;
    private TextView headerTitle = null;

    /**
     * Set in onCreate when any decrypted asset name starts with "thumb_"; it forces a two-column
     * grid and makes LoadNextGround try the thumbnail before the full asset.
     */
    private boolean thumbsEnabled = false;

    /**
     * Holds one ImageView per grid tile in creation order; the index each LoadNextGround task
     * receives points into this list.
     */
    private ArrayList<ImageView> imageViews;
    /**
     * Decrypted names, kept in sorted order, so the k-th tile pairs with the k-th preview and the
     * k-th thumb by position.
     */
    private ArrayList<String> previewsList = null, thumbsList = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final float scale = getResources().getDisplayMetrics().density;
        // Margin in pixels derived from screen density, e.g. density 2.0 gives (2.0 + 0.5) * 5 =
        // 12.5, truncated to 12.
        final int padding = (int) ((scale + 0.5f) * 5);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        imageViews = new ArrayList<>();
        // Endpoint for the carousel JSON, built from a Base64-encoded prefix with this app's
        // package name appended; the WebView client compares links against this exact string.
        carouselUrl = new String(Base64.getDecoder().decode("aHR0cDovL2FwaS5taXN0ZXJkcm9pZC5uZXQvP3NvdXJjZT1tYWluJmNhcm91c2VsJmFwcHNfbGlzdCZwYWNrYWdlPQ==")) + getPackageName();

        setContentView(R.layout.main_layout);

        wallAdCode = getResources().getString(R.string.interstitialAd);
        // The interstitial is built and first loaded only when online and an ad unit is
        // configured; otherwise onResume creates it later.
        if (Resources.isInternetConnection(this) && !wallAdCode.equals("0")) {
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(wallAdCode);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        backButton = findViewById(R.id.back_button);
        closeButton = findViewById(R.id.close_button);
        settingsButton = findViewById(R.id.settings_button);
        shareButton = findViewById(R.id.share_button);
        headerTitle = findViewById(R.id.header_title);
        // The back button is hidden on this screen; the header shows the app name.
        backButton.setVisibility(View.GONE);
        headerTitle.setText(getResources().getString(R.string.appName));

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                intent.putExtra("parent", "MainActivity");
                startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing sends a text link to this package's store page; offline, a toast is
                // shown instead and no chooser opens.
                if (Resources.isInternetConnection(MainActivity.this)) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.appName));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
                }
            }
        });

        String[] fileNames = null;

        try {
            // Lists every file name in the assets root.
            fileNames = getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] fileStaticNames = new String[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            // fileStaticNames[i] is the decrypted form of fileNames[i]; decrypted names drive all
            // pattern matching, while fileNames keep the real names passed to getAssets().open.
            fileStaticNames[i] = Ncdr.decryptName(fileNames[i]);
        }

        // Sort by decrypted name, keeping the asset names in the same order
        String swapValue;
        // Exchange sort on trimmed decrypted names, swapping both arrays in step so index i still
        // pairs them, e.g. decrypted ["b","a"] with assets ["X","Y"] become ["a","b"] and
        // ["Y","X"].
        for (int i = 0; i < fileStaticNames.length; i++) {
            for (int j = i + 1; j < fileStaticNames.length; j++) {
                if (fileStaticNames[j].trim().compareTo(fileStaticNames[i].trim()) < 0) {

                    swapValue = fileStaticNames[i];
                    fileStaticNames[i] = fileStaticNames[j];
                    fileStaticNames[j] = swapValue;

                    swapValue = fileNames[i];
                    fileNames[i] = fileNames[j];
                    fileNames[j] = swapValue;

                }
            }
        }

        previewsList = new ArrayList<>();
        thumbsList = new ArrayList<>();

        // Collected after sorting, so previews and thumbs follow the same order as the tiles built
        // below.
        for (int i = 0; i < fileStaticNames.length; i++){
            if(fileStaticNames[i].startsWith("preview_")){
                previewsList.add(fileStaticNames[i]);
            }else if (fileStaticNames[i].startsWith("thumb_")){
                thumbsList.add(fileStaticNames[i]);
            }
        }

        final RelativeLayout rootLayout = findViewById(R.id.rootLayout);
        String appName = getResources().getString(R.string.appName).toLowerCase();
        // A lowercased app name containing "snow", "winter" or "christmas" switches the root
        // background to the winter colour.
        if (appName.contains("snow") || appName.contains("winter") || appName.contains("christmas")){
           rootLayout.setBackgroundColor(getResources().getColor(R.color.winterBackground));
        }

        int counter = 0, columns = 3;
        String fileName;
        // First pass counts tiles: names starting with "ground_" or containing "_ground_", also
        // containing "_vert" or "_portrait", and containing none of "_top", "_bottom" or
        // "blankstub"; e.g. "ground_vert_1" counts but "ground_vert_top" does not.
        for (int i = 0; i < fileStaticNames.length; i++) {
            fileName = fileStaticNames[i];

            if (fileName.startsWith("ground_") || fileName.contains("_ground_")) {
                if (fileName.contains("_vert") || fileName.contains("_portrait")) {
                    if (!fileName.contains("_top") && !fileName.contains("_bottom") && !fileName.contains("blankstub")) {
                        counter++;
                    }
                }
            }

            if (!thumbsEnabled) {
                if (fileName.startsWith("thumb_")) {
                    thumbsEnabled = true;
                }
            }
        }

        // Exactly 4 or 6 tiles, or any thumbs, gives two columns, otherwise three; e.g. 5 tiles
        // without thumbs gives rows of 3 and 2.
        if(counter == 4 || counter == 6 || thumbsEnabled){
            columns = 2;
        }else{
            columns = 3;
        }

        final LinearLayout contentLayout = findViewById(R.id.contentLayout);

        // Current row being filled; it is added to contentLayout once it holds columns children
        // and then replaced by a fresh row.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        final FrameLayout galleryMenuButton = findViewById(R.id.galleryMenuButton);
        final FrameLayout galleryMenuList = findViewById(R.id.galleryMenuList);
        final ImageView galleryMenuButtonIcon = findViewById(R.id.galleryMenuButtonIcon);

        int prevCounter = 0;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Cell width per column, e.g. 1080 px over 3 columns is 360; each tile is then 360 - 2 *
        // 12 = 336 px square with 12 px margins on every side, filling the cell.
        int width = displaymetrics.widthPixels / columns;

        for (int i = 0; i < fileStaticNames.length; i++) {
            fileName = fileStaticNames[i];

            // Same filter as the counting pass, so the tiles built here match counter and the
            // column choice.
            if (fileName.startsWith("ground_") || fileName.contains("_ground_")) {
                if (fileName.contains("_vert") || fileName.contains("_portrait")) {
                    if (!fileName.contains("_top") && !fileName.contains("_bottom") && !fileName.contains("blankstub")) {
                        ImageView imageView = new ImageView(this);
                        imageViews.add(imageView);

                        // backgroundName is the stored asset name, not the decrypted one; the
                        // preview name is passed back through Ncdr.encryptName to obtain the name
                        // to send.
                        final String backgroundName = fileNames[i];
                        final String previewFileName;
                        // With no previews the extra is an empty string; otherwise the list needs
                        // at least as many entries as there are tiles, since it is indexed by tile
                        // position.
                        if(previewsList.size() == 0){
                            previewFileName = "";
                        }else {
                            previewFileName = Ncdr.encryptName(previewsList.get(prevCounter));
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - (padding * 2), width - (padding * 2));
                        params.setMargins(padding, padding, padding, padding);
                        imageView.setLayoutParams(params);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The key is removed and committed, then rewritten and committed,
                                // so the value is stored synchronously before PreviewActivity
                                // starts.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.remove("listBackground");
                                editor.commit();
                                editor.putString("listBackground", backgroundName);
                                editor.commit();

                                Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                                intent.putExtra("fileName", backgroundName);
                                intent.putExtra("previewFileName", previewFileName);
                                startActivity(intent);
                            }
                        });

                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        linearLayout.addView(imageView);

                        // When the row reaches the column count it is attached and a new empty row
                        // with the same layout settings takes its place.
                        if (linearLayout.getChildCount() == columns) {
                            contentLayout.addView(linearLayout);

                            linearLayout = new LinearLayout(this);
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        }

                        // Passes the asset name and the tile index as strings; each task writes
                        // only imageViews at its own index, so the order tasks finish in does not
                        // matter.
                        new LoadNextGround().execute(fileNames[i], String.valueOf(prevCounter));
                        prevCounter++;
                    }
                }
            }
        }

        // Attaches a trailing partly filled row, such as the second row of 2 in a 5-tile, 3-column
        // grid.
        if (linearLayout.getChildCount() > 0) {
            contentLayout.addView(linearLayout);
        }

        galleryMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu list and swaps the button icon between the clear and menu
                // drawables to match.
                if(galleryMenuList.getVisibility() == View.GONE){
                    galleryMenuList.setVisibility(View.VISIBLE);
                    galleryMenuButtonIcon.setImageResource(R.drawable.baseline_clear_white_96);
                }else{
                    galleryMenuList.setVisibility(View.GONE);
                    galleryMenuButtonIcon.setImageResource(R.drawable.baseline_menu_white_96);
                }
            }
        });

        ImageButton menuItemPreview = findViewById(R.id.menu_item_preview);
        menuItemPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the marker "gallery" as listBackground before opening the live-wallpaper
                // screen.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("listBackground");
                editor.commit();
                editor.putString("listBackground", "gallery");
                editor.commit();

                Intent intent = new Intent();
                // On Jelly Bean and later, the intent opens the preview for this package's
                // LiveWallpaperService directly; older systems get the general live-wallpaper
                // chooser.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(getPackageName(), LiveWallpaperService.class.getCanonicalName()));
                } else {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                }
                startActivity(intent);
            }
        });

        ImageButton menuItemSettings = findViewById(R.id.menu_item_settings);
        menuItemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                intent.putExtra("parent", "MainActivity");
                startActivity(intent);
            }
        });

        ImageButton menuItemPrivacy = findViewById(R.id.menu_item_privacy);
        menuItemPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens Resources.privacyPolicy in whichever app handles ACTION_VIEW for that URI.
                intent.setData(Uri.parse(Resources.privacyPolicy));
                startActivity(intent);
            }
        });

        AdView bannerAd = findViewById(R.id.adViewBanner);

        // A banner id of "0" hides the view; otherwise the ad is requested only when online, and
        // offline the view stays visible without a request.
        if (!getResources().getString(R.string.bannerAd).equals("0")) {
            if (Resources.isInternetConnection(this)) {
                bannerAd.loadAd(new AdRequest.Builder().build());
            }
        } else {
            bannerAd.setVisibility(View.GONE);
        }


        carouselWebView = findViewById(R.id.carouselWebView);
        // JavaScript is on for the fetched carousel HTML; overview mode, wide viewport and initial
        // scale 1 make the page fit the view width.
        carouselWebView.getSettings().setJavaScriptEnabled(true);
        carouselWebView.getSettings().setLoadWithOverviewMode(true);
        carouselWebView.getSettings().setUseWideViewPort(true);
        carouselWebView.setBackgroundColor(Color.BLACK);
        carouselWebView.setInitialScale(1);
        carouselWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);

                // Returning false lets the WebView load the carousel URL itself; any other link is
                // sent to an external app as a browsable ACTION_VIEW intent, and true keeps the
                // WebView from loading it.
                if (url.equals(carouselUrl)) {
                    return false;
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);

                if (request.getUrl().toString().equals(carouselUrl)) {
                    return false;
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(request.getUrl());
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Asks for a new layout once the page has loaded so the view can resize to the
                // content.
                carouselWebView.requestLayout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // On a failed load the carousel is replaced by the blank page instead of an error
                // page.
                carouselWebView.loadData(blankData, "text/html", "utf-8");

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Forwards the request-based error callback to the older overload so both paths
                // show the blank page.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        // The carousel is fetched only when online; otherwise the WebView keeps no content.
        if (Resources.isInternetConnection(this)) {
            new GetCarousel().execute();
        }

    }

    /**
     * Takes [assetName, tileIndex], decodes one tile image off the UI thread, then sets it on the
     * tile's ImageView in onPostExecute.
     */
    private class LoadNextGround extends AsyncTask<String, String, Void> {
        BitmapDrawable image = null;
        /**
         * Tile index, set in doInBackground and read in onPostExecute to select both the thumb and
         * the target ImageView.
         */
        int i;

        @Override
        protected Void doInBackground(String... strings) {
            i = Integer.valueOf(strings[1]);

            InputStream inputStream = null;
            byte buffer[];

            BitmapFactory.Options options = new BitmapFactory.Options();

            try {
                // With thumbs present, the i-th thumb name is re-encrypted and opened; without
                // them an IOException is thrown so control jumps to the full-asset branch, which
                // also runs if opening the thumb fails.
                if (thumbsEnabled) {
                    inputStream = getAssets().open(Ncdr.encryptName(thumbsList.get(i)));

                    buffer = Ncdr.decodeFile(inputStream);
                } else {
                    throw new IOException();
                }

            } catch (IOException e) {
                try {
                    inputStream = getAssets().open(strings[0]);

                    buffer = Ncdr.decodeFile(inputStream);

                    // The full asset is decoded at a quarter of each dimension, e.g. 2160x3840
                    // becomes 540x960, while thumbs decode at full size.
                    options.inSampleSize = 4;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    buffer = null;
                }
            }

            // Ncdr.decodeFile returns the bytes that BitmapFactory turns into the bitmap wrapped
            // as a drawable.
            image = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread, so the view can be updated here.
            imageViews.get(i).setImageDrawable(image);
        }
    }

    /**
     * Renders carouselData as HTML with no base URL; an empty string gives an empty page.
     */
    private void loadWebView() {
        carouselWebView.loadDataWithBaseURL(null, carouselData, "text/html", "utf-8", null);
    }

    /**
     * Downloads the carousel JSON on a background thread and stores the decoded HTML in
     * carouselData for loadWebView.
     */
    private class GetCarousel extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            InputStream inputStream = null;
            JSONObject reader;
            try {
                URL url = new URL(carouselUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder total = new StringBuilder();
                String line;
                // readLine drops line endings, so a newline is appended after each line to keep
                // the body's line breaks.
                while ((line = r.readLine()) != null) {
                    total.append(line).append('\n');
                }

                String s = total.toString();
                if (s != null) {
                    reader = new JSONObject(s);
                    // Expects an object "carousel" with a Base64 string "data" holding the HTML; a
                    // missing key raises JSONException, which is caught and leaves carouselData
                    // unchanged.
                    carouselData = new String(Base64.getDecoder().decode(reader.getJSONObject("carousel").getString("data")));
                } else {
                    carouselData = blankData;
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException je) {
                je.printStackTrace();
            } finally {
                // The finally block closes the stream on success and on either caught exception.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Loads whatever carouselData holds, whether fresh HTML or the earlier value after a
            // failure.
            loadWebView();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Opens ExitActivity without finishing this one.
     */
    public void startExitActivity() {
        Intent intent = new Intent(MainActivity.this, ExitActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume requests a new interstitial when online and enabled, creating it first if
        // onCreate skipped that step because it started offline.
        if (Resources.isInternetConnection(this)) {
            if (!wallAdCode.equals("0")) {
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(wallAdCode);
                }
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Online, a loaded ad is shown and ExitActivity is started even when no ad is shown;
        // offline, the default back action runs instead.
        if (Resources.isInternetConnection(this)) {
            if (!wallAdCode.equals("0")) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            startExitActivity();
        } else {
            super.onBackPressed();
        }
    }

}
