/*
 * Provides a live wallpaper whose engine passes its lifecycle and preference changes on to a
 * WallpaperController. Creating the engine registers the preference listener and builds the
 * controller. A new surface calls start, visibility changes and changed keys are forwarded, and
 * destroying the engine unregisters the listener and destroys the controller.
 */
package com.zalvelin.hyhuo.video;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.zalvelin.hyhuo.util.LogUtil;
import com.zalvelin.hyhuo.wallpaper.WallpaperController;

/**
 * 视频动态壁纸
 */
public class VideoWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Each engine has its own preferences listener and controller.
     */
    public class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private SharedPreferences preferences;
        private WallpaperController controller;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Any write to the private "HuoyingApplication" preferences file reaches
            // onSharedPreferenceChanged below.
            preferences = getApplicationContext().getSharedPreferences("HuoyingApplication", MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(this);
            controller = new WallpaperController(this, preferences);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Runs on every surface creation, which can happen more than once in one engine's
            // life.
            controller.start();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            controller.onVisibilityChanged(visible);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the key is passed on; the controller is handed the same preferences object when
            // it is built.
            controller.onKeyChanged(key);
        }

        // destroy releases the player for good, so it runs only when the engine ends, not when the surface goes.
        @Override
        public void onDestroy() {
            super.onDestroy();
            LogUtil.log("engine onDestroy");
            // Unregistering stops preference callbacks from reaching a controller that is being
            // destroyed.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            controller.destroy();
        }
    }
}
