/*
 * Callback types for pooling: Resetter clears an object, Factory makes one.
 */
package lifecycle;

public class ObjectPools {
    public interface Resetter {
        void reset(Object o);
    }

    public interface Factory {
        Object create();
    }
}
