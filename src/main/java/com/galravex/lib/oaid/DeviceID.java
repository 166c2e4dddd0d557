package com.galravex.lib.oaid;

import android.content.Context;
import android.text.TextUtils;

import oaid.provider.IdSupplier;
import oaid.provider.honor.HonorIdProvider;

/**
 * OAID without the MSA SDK: read from the Honor id service where the device has it.
 */
public class DeviceID {

    public static boolean supportedOAID(Context context) {
        return new HonorIdProvider().isSupported(context);
    }

    /**
     * Reads the OAID on a worker thread and hands the result, or the error, to the getter.
     */
    public static void getOAID(Context context, IGetter getter) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                IdSupplier.IdInfo info = new HonorIdProvider().getIdInfo(app);
                if (TextUtils.isEmpty(info.id)) {
                    getter.onOAIDGetError(new OAIDException("honor oaid is empty"));
                } else {
                    OAIDLog.print("honor oaid: " + info.id);
                    getter.onOAIDGetComplete(info.id);
                }
            } catch (Exception e) {
                getter.onOAIDGetError(new OAIDException(e));
            }
        }, "oaid").start();
    }
}
