/*
 * Pool factory that returns a new, empty ArrayList on each create call.
 */
package lifecycle;

import java.util.ArrayList;

public class ListFactory implements ObjectPools.Factory {
    @Override
    public Object create() {
        return new ArrayList<>();
    }
}
