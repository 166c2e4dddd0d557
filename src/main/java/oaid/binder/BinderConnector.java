/*
 * Gets a value from a bound service: connect() binds with BIND_AUTO_CREATE and waits up to 10
 * seconds for onServiceConnected to hand over the binder through a one-slot queue. It then turns
 * the binder into the service interface, calls requestIds and unbinds in a finally block. A failed
 * bind, a timeout or any exception is logged and gives null.
 */
package oaid.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import oaid.util.log.Logger;

/**
 * Binds a service, waits for its binder, runs the callback's request on it and unbinds. connect()
 * blocks, so it runs on a worker thread (the binder arrives on the main thread).
 */
public class BinderConnector<S, R> implements ServiceConnection {

    public interface BinderCallback<S, R> {
        S asInterface(IBinder binder);

        R requestIds(S service) throws RemoteException;
    }

    private final Context context;
    private final Intent intent;
    private final BinderCallback<S, R> callback;
    /**
     * Capacity one with offer(): a second binder that arrives before the first is taken is dropped
     * rather than blocking the callback thread.
     */
    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

    public BinderConnector(Context context, Intent intent, BinderCallback<S, R> callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;
    }

    public R connect() {
        try {
            if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                Logger.getInstance().error("bind failed: " + intent);
                return null;
            }
            try {
                // Returns null after 10 seconds without a binder, and connect() then returns null
                // without calling the callback.
                IBinder binder = binders.poll(10, TimeUnit.SECONDS);
                return binder == null ? null : callback.requestIds(callback.asInterface(binder));
            } finally {
                // Runs even when asInterface or requestIds throws, so a successful bind is always
                // undone.
                context.unbindService(this);
            }
        } catch (Exception e) {
            Logger.getInstance().error("connect failed: " + e);
            return null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // offer() never blocks, so the thread delivering the connection returns at once, even when
        // the slot is full.
        binders.offer(service);
    }

    /**
     * Nothing is done on disconnect; a binder already in the queue is still used by connect().
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
