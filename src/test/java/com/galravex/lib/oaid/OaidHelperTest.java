/*
 * Runs OaidHelper through GMSDKManager.init, once without an OAID service and once with one
 * installed. setUp clears the helper's static instance by reflection and blanks OAIDConstants.OAID
 * and the stored error, so each test starts the lookup afresh. Without a service, the test expects
 * an empty OAID and an error text. With the package installed and its bind intent routed to
 * HonorService, the test waits until the OAID has been filled in. HonorService answers each
 * transaction by calling the binder it was handed with transaction code 1.
 */
package com.galravex.lib.oaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.galravex.apm.ApmModuleServiceTest;
import com.galravex.lib.GMSDKManager;
import com.galravex.lib.constant.SDKConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.StandInServer;

/** OAID from the SDK start, through the Honor id service when the device has it. */
@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // oaidInstance is private and static; setting it to null means the next init finds nothing
        // left from an earlier test.
        Field instance = OaidHelper.class.getDeclaredField("oaidInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        OAIDConstants.OAID = "";
        SDKConstant.INSTANCE.setOAID_ERROR("");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startWithoutAnOaidSourceSetsTheError() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // The server is needed only while init runs, and finally stops it even if init throws.
            GMSDKManager.INSTANCE.init(activity);
        } finally {
            server.stop();
        }
        assertEquals("", OAIDConstants.OAID);
        assertEquals("code:10001,msg:source oaid is not supported", SDKConstant.INSTANCE.getOAID_ERROR());
    }

    @Test
    public void startReadsTheOaidFromTheHonorService() throws Exception {
        PackageInfo honor = new PackageInfo();
        honor.packageName = "com.hihonor.id";
        // The installed package plus the intent-to-component mapping let bindService connect to
        // HonorService in process.
        shadowOf(activity.getPackageManager()).installPackage(honor);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.hihonor.id.HnOaIdService").setPackage("com.hihonor.id"),
                new ComponentName("com.hihonor.id", "com.hihonor.id.HnOaIdService"), new HonorService());
        StandInServer server = StandInServer.start();
        try {
            GMSDKManager.INSTANCE.init(activity);
            // The answer arrives after init returns, so the test waits until OAID is non-empty
            // before asserting.
            ApmModuleServiceTest.await(() -> !OAIDConstants.OAID.isEmpty());
        } finally {
            server.stop();
        }
        assertEquals("honor-oaid-1", OAIDConstants.OAID);
    }

    /** The Honor id service: calls the handed binder back with the OAID (2) or the limit flag (3). */
    static class HonorService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface token is read first so the parcel position reaches the callback
            // binder; a token mismatch makes enforceInterface throw.
            data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
            IBinder callback = data.readStrongBinder();
            Parcel answer = Parcel.obtain();
            // Code 2 asks for the id and is answered with a string. Any other code gets the int 0,
            // which the class comment calls the limit flag.
            if (code == 2) {
                answer.writeString("honor-oaid-1");
            } else {
                answer.writeInt(0);
            }
            callback.transact(1, answer, null, 0);
            answer.recycle();
            // writeNoException marks the reply as a normal return for a caller that reads it with
            // readException.
            reply.writeNoException();
            return true;
        }
    }
}
