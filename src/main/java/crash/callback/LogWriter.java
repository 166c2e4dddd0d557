package crash.callback;

/**
 * Takes one string per write call; where it goes depends on the implementation.
 */
public interface LogWriter {
    void write(String writer);
}
