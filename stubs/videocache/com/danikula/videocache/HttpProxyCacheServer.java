// Stand-in for the AndroidVideoCache library, which no registry serves: no local proxy; a URL is played from its cache file once that exists (file:// URL), and until then from the network while a copy downloads in the background (oldest files dropped past 512 MB).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final long MAX_CACHE_BYTES = 512L * 1024 * 1024;
    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private HttpProxyCacheServer(File cacheRoot, FileNameGenerator fileNameGenerator) {
        this.cacheRoot = cacheRoot;
        this.fileNameGenerator = fileNameGenerator;
    }

    public String getProxyUrl(String url) {
        if (url == null || !url.startsWith("http")) return url;
        File file = new File(cacheRoot, fileNameGenerator.generate(url));
        if (file.isFile() && file.length() > 0) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (loading.add(url)) executor.execute(() -> download(url, file));
        // An uncached URL comes back unchanged, whereas the real library returns a local proxy
        // address that streams and caches in one pass; here the player and the background copy
        // each fetch the URL separately.
        return url;
    }

    public boolean isCached(String url) {
        File file = new File(cacheRoot, fileNameGenerator.generate(url));
        return file.isFile() && file.length() > 0;
    }

    private void download(String url, File file) {
        File part = new File(file.getPath() + ".download");
        HttpURLConnection conn = null;
        try {
            if (!cacheRoot.isDirectory() && !cacheRoot.mkdirs()) return;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) return;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            if (part.renameTo(file)) trim();
        } catch (Exception ignored) {
        } finally {
            if (conn != null) conn.disconnect();
            part.delete();
            loading.remove(url);
        }
    }

    private void trim() {
        File[] files = cacheRoot.listFiles(File::isFile);
        if (files == null) return;
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
            if (total > MAX_CACHE_BYTES) f.delete();
        }
    }

    public static final class Builder {
        private File cacheRoot;
        /**
         * The real library's default names cache files by an MD5 of the URL; this hex of the hash
         * code lets two URLs with equal hash codes share one file.
         */
        private FileNameGenerator fileNameGenerator = url -> Integer.toHexString(url.hashCode());

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            cacheRoot = dir;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, fileNameGenerator);
        }
    }
}
