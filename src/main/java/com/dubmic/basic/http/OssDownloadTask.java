/*
 * Streams a URL's body into a file through the shared OkHttp client and passes byte counts to an
 * optional listener. On success the bean has result 1 and the file as its data. It overrides
 * execute entirely, so no signed headers or params are sent.
 */
package com.dubmic.basic.http;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.internal.InternalTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;

import okhttp3.Request;
import okhttp3.ResponseBody;

/** Downloads a URL into a file, reporting progress; the result's data is the file. */
public class OssDownloadTask extends InternalTask<File> {
    private final String url;
    private final File file;

    public OssDownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    @Override
    public String getPath() {
        // Returns the full URL, so RequestActuator's failure log names it.
        return url;
    }

    @Override
    public ResponseBean<File> execute(OnProgressListener listener) throws Exception {
        try (okhttp3.Response response = HttpTool.client().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status becomes a failed bean whose result is the HTTP code, for example
            // 404, and nothing is written.
            if (!response.isSuccessful()) return new ResponseBean<>(response.code(), "下载失败(" + response.code() + ")");
            ResponseBody body = response.body();
            // contentLength is -1 when the server gives no length.
            if (listener != null) listener.onStart(body.contentLength());
            File dir = file.getParentFile();
            // If the directories can't be made, FileOutputStream fails below with an IOException,
            // which is handled by the catch.
            if (dir != null && !dir.exists()) dir.mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // Reports each chunk's size, at most 8192 bytes, rather than a running total.
                    if (listener != null) listener.onProgressChanged(read);
                }
            }
        } catch (IOException e) {
            // Removes the partial file; the rethrown exception reaches RequestActuator, which
            // turns it into a -1 result.
            file.delete();
            throw e;
        }
        // Reached only after the streams and the response are closed.
        if (listener != null) listener.onFinish();
        ResponseBean<File> bean = new ResponseBean<>(1, "");
        bean.setData(file);
        return bean;
    }
}
