/*
 * Posts a multipart form to a host: each non-null field as a text part, then the file as a part
 * named "file". The file part streams from disk and reports progress as it goes. The call runs
 * synchronously on the shared client, and the open response is returned unread.
 */
package com.dubmic.basic.http.oss;

import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.NameValuePair;
import com.dubmic.basic.http.OnProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/** Posts a file with its form fields as multipart to an upload host, reporting the bytes sent. The caller closes the response. */
public class OssFileRequest {
    public okhttp3.Response doPost(String host, List<NameValuePair> params, File file, OnProgressListener listener) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (NameValuePair p : params) {
            if (p.getValue() != null) body.addFormDataPart(p.getName(), p.getValue());
        }
        // Guesses the type from the file name's extension, for example "a.png" gives image/png;
        // unknown names fall back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        body.addFormDataPart("file", file.getName(), new FileBody(file, MediaType.parse(type == null ? "application/octet-stream" : type), listener));
        return HttpTool.client().newCall(new Request.Builder().url(host).post(body.build()).build()).execute();
    }

    /**
     * Streams the file straight into the request rather than loading it into memory, and reports
     * each chunk to the listener.
     */
    private static class FileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final OnProgressListener listener;

        FileBody(File file, MediaType type, OnProgressListener listener) {
            this.file = file;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            // Declaring the file's length lets OkHttp give this part a known size.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // onStart receives the file size, which equals the sum of the chunks reported below as
            // long as the file doesn't change during the upload.
            if (listener != null) listener.onStart(file.length());
            try (Source source = Okio.source(file)) {
                Buffer buffer = new Buffer();
                long read;
                // Reads up to 8192 bytes into the buffer, and sink.write moves exactly those bytes
                // out, so the buffer is empty for the next read; each reported count is a delta,
                // not a total.
                while ((read = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, read);
                    if (listener != null) listener.onProgressChanged(read);
                }
            }
        }
    }
}
