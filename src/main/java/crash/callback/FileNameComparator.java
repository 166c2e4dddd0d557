package crash.callback;

import java.io.File;
import java.util.Comparator;

/**
 * Raw comparator that orders File objects by name using String.compareTo; any other element type
 * throws ClassCastException.
 */
public class FileNameComparator implements Comparator {
    public int compare(Object first, Object second) {
        return ((File) first).getName().compareTo(((File) second).getName());
    }
}
