// Stand-in for the afinal library's HttpHandler: runs one download (resumable with Range) and can be stopped.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
    private final String url;
    private final File target;
    private final boolean isResume;
    private final AjaxCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    public HttpHandler(String url, String target, boolean isResume, AjaxCallBack<T> callBack) {
        this.url = url;
        this.target = new File(target);
        this.isResume = isResume;
        this.callBack = callBack;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        post(new Runnable() {
            public void run() { callBack.onStart(); }
        });
        HttpURLConnection conn = null;
        try {
            long done = isResume && target.exists() ? target.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
            final int code = conn.getResponseCode();
            if (code == 416) {
                fail(new IOException("HTTP 416"), code, "maybe you have download complete");
                return;
            }
            if (code >= 300) {
                fail(new IOException("HTTP " + code), code, conn.getResponseMessage());
                return;
            }
            if (code != 206) done = 0;
            final long total = done + conn.getContentLengthLong();
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target, done > 0);
            byte[] buf = new byte[8192];
            long last = 0;
            int n;
            try {
                while (!stopped && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Progress is posted at most every 100 ms here; afinal uses the rate set
                    // through AjaxCallBack.progress, 1000 ms by default.
                    if (now - last >= 100) {
                        last = now;
                        loading(total, done);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped) return;
            loading(total, done);
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() { callBack.onSuccess((T) target); }
            });
        } catch (IOException e) {
            fail(e, 0, e.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            public void run() { callBack.onLoading(total, current); }
        });
    }

    private void fail(final Throwable t, final int code, final String msg) {
        post(new Runnable() {
            public void run() { callBack.onFailure(t, code, msg); }
        });
    }

    private void post(final Runnable r) {
        main.post(new Runnable() {
            public void run() {
                if (!stopped) r.run();
            }
        });
    }
}
