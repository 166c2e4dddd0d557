/*
 * A callback that takes no arguments and returns nothing.
 */
package callback;

/**
 * 回调
 */
public interface Action {
    void run();
}
