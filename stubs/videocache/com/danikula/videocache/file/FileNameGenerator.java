// Stand-in for the AndroidVideoCache library, which no registry serves: names the cache file of a URL.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
