package oaid.provider.callback;

import android.os.Binder;
import android.os.Parcel;

/**
 * Handed to the Honor OAID service, which calls it back with the OAID as a string.
 */
public class OaidStub extends Binder {
    public String oaid;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        oaid = data.readString();
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
