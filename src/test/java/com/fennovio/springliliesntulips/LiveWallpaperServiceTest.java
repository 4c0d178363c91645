/*
 * Checks the wallpaper engine under Robolectric. Each test builds an engine over a 60 x 120 canvas
 * that records the bitmap and rectangle passed to drawBitmap, then sets or leaves the
 * listBackground preference and triggers a draw through the engine's callbacks. The recorded image
 * is identified by its first pixel, compared against MainActivityTest.GROUND_COLORS.
 */
package com.fennovio.springliliesntulips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    /**
     * Last bitmap and target rectangle drawn, set by the canvas built in engine().
     */
    private Bitmap drawn;
    private RectF drawnOver;

    // Robolectric gives a wallpaper no window: the engine is handed a 60 x 120 surface whose canvas keeps what is drawn
    private WallpaperService.Engine engine() {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        ReflectionHelpers.setField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas",
                new Canvas(Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                        drawn = bitmap;
                        drawnOver = dst;
                    }
                });
        return engine;
    }

    private void assertCoveredWith(int color) {
        assertEquals(color, drawn.getPixel(0, 0));
        // The target must reach past every edge of the 60 x 120 surface, so the image covers
        // rather than fits.
        assertTrue(drawnOver.left <= 0 && drawnOver.top <= 0 && drawnOver.right >= 60 && drawnOver.bottom >= 120);
        // Equal scale factors on both axes mean the aspect ratio is kept; for example, 64 x 64
        // drawn at 120 x 120 gives 1.875 on each.
        assertEquals(drawnOver.width() / drawn.getWidth(), drawnOver.height() / drawn.getHeight(), 0.001);
    }

    private static void choose(String background) {
        // commit writes synchronously, so the engine sees the choice at its next draw.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("listBackground", background).commit();
    }

    @Test
    public void drawsTheChosenGroundOverTheWholeSurface() {
        choose("ground_02_vert.png");
        WallpaperService.Engine engine = engine();

        // A surface change draws without any visibility change, so the gallery counter plays no
        // part.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 60, 120);

        assertCoveredWith(MainActivityTest.GROUND_COLORS[1]);
    }

    @Test
    public void galleryShowsTheNextGroundEachTimeItBecomesVisible() {
        // No preference is set, so the engine falls back to "gallery".
        WallpaperService.Engine engine = engine();

        for (int i = 0; i < 6; i++) {
            engine.onVisibilityChanged(true);
            // The sixth pass, i = 5, wraps: index 5 gives values[1 + 5 % 5], the first ground
            // again, which matches GROUND_COLORS[0].
            assertCoveredWith(MainActivityTest.GROUND_COLORS[i % MainActivityTest.GROUND_COLORS.length]);
            engine.onVisibilityChanged(false);
        }
    }

    @Test
    public void settingsListTheGalleryAndEachGroundAndTheChoiceIsDrawn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference list = (ListPreference) settings.findPreference("listBackground");
        assertEquals("gallery", list.getValue());
        // Six entries: "Gallery" followed by the five grounds.
        assertEquals(6, list.getEntries().length);
        assertEquals("Gallery", list.getEntries()[0]);

        // Entry value 4 is the fourth ground; setValue stores it under listBackground, where the
        // engine reads it, so GROUND_COLORS[3] is drawn.
        list.setValue(list.getEntryValues()[4].toString());
        WallpaperService.Engine engine = engine();
        engine.onVisibilityChanged(true);

        assertCoveredWith(MainActivityTest.GROUND_COLORS[3]);
    }
}
