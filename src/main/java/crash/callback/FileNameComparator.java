package crash.callback;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {
    /**
     * Plain string order, so "file10" sorts before "file2"; a non-File argument throws
     * ClassCastException.
     */
    public int compare(Object aa, Object bb) {
        return ((File) aa).getName().compareTo(((File) bb).getName());
    }
}
