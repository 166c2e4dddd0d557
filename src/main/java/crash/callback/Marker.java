package crash.callback;

/**
 * Empty marker interface that declares no methods and adds no behavior.
 */
public interface Marker {
}
