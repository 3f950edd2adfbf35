// The app's start, not a test: Robolectric plays the phone. It starts the server stand-in, grants storage,
// registers the media store stand-in, launches WelcomeActivity as the launcher does, follows it to
// HomeActivity, prints each screen's texts and writes its picture to target/screens/<Activity>.png.
// Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.zalvelin.hyhuo.start;

import android.Manifest;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.activity.WelcomeActivity;
import com.zalvelin.hyhuo.stubs.ApiServer;
import com.zalvelin.hyhuo.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes the drawing done in show produce real pixels for the PNG files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The limit for each runUntil wait.
     */
    private static final long TIMEOUT_MS = 30000;

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            // Set before any activity is built, so the app's requests go to the local server from
            // the first screen on.
            System.setProperty("hyhuo.server", server.url());
            Application app = RuntimeEnvironment.getApplication();
            // The activities find both storage permissions already granted.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The folder is created empty, so the media query returns no rows unless files are put
            // into it.
            File folder = new File(app.getCacheDir(), "DCIM");
            folder.mkdirs();
            MediaStoreProvider.register(folder);

            final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            show("WelcomeActivity", welcome.getWindow());
            // A one-element array lets the anonymous Callable pass the intent it finds back to
            // this method.
            final Intent[] next = new Intent[1];
            runUntil("WelcomeActivity to open HomeActivity", new Callable<Boolean>() {
                public Boolean call() {
                    // Each call takes the next started intent off the queue, so the first one that
                    // is not null is kept in next[0].
                    next[0] = shadowOf(welcome).getNextStartedActivity();
                    return next[0] != null;
                }
            });

            // Robolectric does not start the next activity itself, so HomeActivity is built from
            // WelcomeActivity's own intent.
            final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
            runUntil("HomeActivity's category menu and first grid page", new Callable<Boolean>() {
                public Boolean call() {
                    ListView menu = (ListView) home.findViewById(R.id.lv_menu);
                    RecyclerView grid = (RecyclerView) home.findViewById(R.id.recyclerView);
                    // Both lists must have rows, which shows that the server's category and grid
                    // data have arrived.
                    return menu != null && menu.getAdapter() != null && menu.getAdapter().getCount() > 0
                            && grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
                }
            });
            show("HomeActivity", home.getWindow());
            // getLatestDialog returns the last dialog created anywhere in the process, so it is
            // captured only while it is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show("HomeActivity+" + dialog.getClass().getSimpleName(), dialog.getWindow());
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, its clock following real time, while the worker threads answer. */
    private static void runUntil(String what, Callable<Boolean> done) throws Exception {
        // Uses a wall-clock deadline; on timeout the message states 30000 / 1000 = 30 s and what
        // was awaited.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("start timed out after " + TIMEOUT_MS / 1000 + " s waiting for " + what);
            }
            // Advances the looper's clock by 20 ms and runs the tasks that are due. The 20 ms of
            // real sleep that follows lets worker threads progress, keeping looper time close to
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Prints the window's visible texts and writes it, laid out at its own size, as a PNG. */
    private static void show(String name, Window window) throws Exception {
        View decor = window.getDecorView();
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        // The decor view is measured from the window's own layout size against the screen, then
        // laid out at the size it measured.
        decor.measure(spec(window.getAttributes().width, dm.widthPixels),
                spec(window.getAttributes().height, dm.heightPixels));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("== " + name + texts);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, so the files land under the working directory, named after the screen
        // and any dialog class.
        File png = new File("target/screens", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getPath());
    }

    private static int spec(int size, int screen) {
        // WRAP_CONTENT gives AT_MOST the screen size, a positive size gives EXACTLY that size, and
        // MATCH_PARENT or 0 gives EXACTLY the screen size. On a 720 px screen, -2 gives AT_MOST
        // 720, -1 gives EXACTLY 720 and 500 gives EXACTLY 500.
        return size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(size > 0 ? size : screen, View.MeasureSpec.EXACTLY);
    }

    private static void collectTexts(View v, StringBuilder texts) {
        // isShown is false for a view inside any hidden parent, so a hidden subtree adds no text.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Every line of a multi-line text gets the same indent.
            texts.append("\n   ").append(((TextView) v).getText().toString().replace("\n", "\n   "));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
