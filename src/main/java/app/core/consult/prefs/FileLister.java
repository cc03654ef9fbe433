/*
 * Walks a directory tree depth first and returns entries in post-order. Each file comes first,
 * then each subdirectory's contents followed by the subdirectory itself. The given directory comes
 * last when includeDir is set.
 */
package app.core.consult.prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Lists everything under a directory, contents before their directory, so they can be deleted in order. */
public class FileLister {

    public static class Entry {
        private final File file;

        Entry(File file) {
            this.file = file;
        }

        public boolean isEmpty() {
            return file == null;
        }

        public File get() {
            return file;
        }
    }

    public List<Entry> listFiles(File dir, boolean includeDir) {
        List<Entry> out = new ArrayList<>();
        // A null directory gives one empty Entry, whose isEmpty is true, instead of an empty list.
        if (dir == null) {
            out.add(new Entry(null));
            return out;
        }
        // Null when dir is not a readable directory; then only dir itself can be listed.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) out.addAll(listFiles(child, true));
                else out.add(new Entry(child));
            }
        }
        if (includeDir) out.add(new Entry(dir));
        return out;
    }
}
