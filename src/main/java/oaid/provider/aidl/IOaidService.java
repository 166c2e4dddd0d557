package oaid.provider.aidl;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The Honor OAID service; the provider transacts with its binder directly.
 */
public interface IOaidService extends IInterface {

    class IOaidServiceStub {
        public static class Proxy implements IOaidService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
