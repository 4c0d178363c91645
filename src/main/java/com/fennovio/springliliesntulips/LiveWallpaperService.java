/*
 * Draws one of the app's ground images as the live wallpaper. The engine redraws when its surface
 * changes and each time it becomes visible, and it reads the listBackground preference on every
 * draw. With the default "gallery" value, a counter moves to the next ground at each return to
 * visibility and wraps after the last.
 */
package com.fennovio.springliliesntulips;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new BackgroundEngine();
    }

    private class BackgroundEngine extends Engine {
        // Which of the gallery's backgrounds is shown: the next one each time the wallpaper becomes visible
        private int galleryIndex = -1;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Only becoming visible advances the gallery; onSurfaceChanged redraws at the
                // current index without moving it.
                galleryIndex++;
                draw();
            }
        }

        private void draw() {
            String fileName = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this)
                    .getString("listBackground", "gallery");
            if (fileName.equals("gallery")) {
                // The first value is "gallery" itself, the grounds follow it
                String[] values = getResources().getStringArray(R.array.backgroundValues);
                // max turns the starting -1 into 0; with six values, index 0 gives values[1] and
                // index 7 gives values[1 + 7 % 5] = values[3].
                fileName = values[1 + Math.max(galleryIndex, 0) % (values.length - 1)];
            }

            Bitmap bitmap;
            // On a missing or unreadable asset the error is logged and nothing is drawn.
            try (InputStream inputStream = getAssets().open(fileName)) {
                byte[] buffer = Ncdr.decodeFile(inputStream);
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                // Scale to cover the surface, centred, cropping what overflows
                float scale = Math.max((float) canvas.getWidth() / bitmap.getWidth(), (float) canvas.getHeight() / bitmap.getHeight());
                float width = bitmap.getWidth() * scale, height = bitmap.getHeight() * scale;
                float left = (canvas.getWidth() - width) / 2, top = (canvas.getHeight() - height) / 2;
                canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), null);
            } finally {
                // Posting in finally hands the canvas back even if drawing throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
