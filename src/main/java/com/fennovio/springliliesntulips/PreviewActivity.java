/*
 * Shows a full-size image of one background and offers to set the live wallpaper. The image comes
 * from the previewFileName extra, or from fileName when that is missing or empty. The button opens
 * the system's live-wallpaper chooser with this app's wallpaper service preselected.
 */
package com.fennovio.springliliesntulips;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class PreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_layout);

        String fileName = getIntent().getStringExtra("previewFileName");
        // An empty previewFileName counts as absent, so a caller may pass "" to show the ground
        // itself.
        if (fileName == null || fileName.isEmpty()) {
            fileName = getIntent().getStringExtra("fileName");
        }

        // If the asset cannot be opened or read, the error is logged, the image stays empty and
        // the button is still wired.
        try (InputStream inputStream = getAssets().open(fileName)) {
            byte[] buffer = Ncdr.decodeFile(inputStream);
            ImageView previewImage = findViewById(R.id.previewImage);
            previewImage.setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
        } catch (IOException e) {
            e.printStackTrace();
        }

        findViewById(R.id.setWallpaperButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(PreviewActivity.this, LiveWallpaperService.class));
                startActivity(intent);
            }
        });
    }
}
