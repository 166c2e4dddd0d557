/*
 * One-shot release guard: create returns a DefaultReleasable whose first release sets a flag, and
 * every later call throws IllegalStateException.
 */
package lifecycle;

public abstract class Releasable {
    /**
     * 已释放时抛出 IllegalStateException
     */
    abstract public void release();

    public Releasable() {
    }

    public static Releasable create() {
        return new DefaultReleasable();
    }

    public static class DefaultReleasable extends Releasable {

        /**
         * The volatile field makes a release on one thread visible to checks on other threads.
         */
        public volatile boolean released;

        public DefaultReleasable() {
        }

        @Override
        public void release() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
            released = true;
        }
    }


}
