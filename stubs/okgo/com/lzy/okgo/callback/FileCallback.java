// Stands in for OkGo (written from the app's callers, built on OkHttp 3).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Streams the body into destFileDir/destFileName, reporting progress (at each whole percent) on the main thread. */
public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    /**
     * A null folder or name is not replaced here, so new File throws; OkGo falls back to a default
     * folder and a name taken from the response.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long current = 0;
        long lastPercent = -1;
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long percent = total > 0 ? current * 100 / total : current;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(total, current);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    private void postProgress(long total, long current) {
        final Progress progress = new Progress();
        progress.totalSize = total;
        progress.currentSize = current;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
