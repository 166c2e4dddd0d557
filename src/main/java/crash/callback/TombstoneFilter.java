/*
 * Filters file names: a name passes only if it starts with tombstone_ and ends with one of the
 * suffixes, e.g. .txt accepts tombstone_01.txt.
 */
package crash.callback;

import java.io.File;
import java.io.FilenameFilter;

public class TombstoneFilter implements FilenameFilter {
    public final String[] suffixes;

    public TombstoneFilter(String[] suffixes) {
        this.suffixes = suffixes;
    }

    public boolean accept(File dir, String name) {
        if (!name.startsWith("tombstone_")) {
            return false;
        }
        // An empty suffix array rejects every name.
        for (String suffix : this.suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
