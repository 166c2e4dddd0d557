/*
 * Gives each call its own NetworkEventListener, so calls never share stats.
 */
package net.syrovel;

import com.urlhttp.Call;
import com.urlhttp.EventListener;

public class NetworkEventListenerFactory implements EventListener.Factory {

    @Override
    public EventListener create(Call call) {
        return new NetworkEventListener();
    }
}
