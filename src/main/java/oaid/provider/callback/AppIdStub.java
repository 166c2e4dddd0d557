package oaid.provider.callback;

import android.os.Binder;
import android.os.Parcel;

/**
 * Handed to the Honor OAID service, which calls it back with the tracking-limit flag as an int.
 */
public class AppIdStub extends Binder {
    public boolean trackLimited;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        trackLimited = data.readInt() != 0;
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
