package lifecycle;

public class ObjectPools {
    public interface Resetter {
        void clear2(Object o);
    }

    public interface Factory {
        Object create();
    }
}
