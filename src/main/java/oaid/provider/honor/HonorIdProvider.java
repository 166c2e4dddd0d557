/*
 * Contract for one identifier source: a name, a support check, and an id with its limit flag.
 */
package oaid.provider.honor;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oaid.binder.BinderConnector;
import oaid.provider.IdSupplier;
import oaid.provider.aidl.IOaidService;
import oaid.provider.callback.AppIdStub;
import oaid.provider.callback.OaidStub;
import oaid.util.log.Logger;

public class HonorIdProvider extends ProviderBase<IOaidService> {
	public HonorIdProvider() {
		super("com.hihonor.id");
	}

	@Override
	public String getName() {
		return "HONOR";
	}

	@Override
	public BinderConnector.BinderCallback<IOaidService, String> createCallback() {
		return new HonorServiceCallback(this);
	}

	@Override
	public Intent createIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.hihonor.id.HnOaIdService");
		intent.setPackage("com.hihonor.id");
		return intent;
	}

	public static class HonorServiceCallback implements BinderConnector.BinderCallback<IOaidService, String> {

		private final HonorIdProvider provider;

		public HonorServiceCallback(HonorIdProvider provider) {
			this.provider = provider;
		}

		@Override
		public IOaidService asInterface(IBinder binder) {
			IOaidService service;
			if (binder == null) {
				service = null;
			} else {
				// queryLocalInterface yields an object only for a binder in this process;
				// otherwise the binder is wrapped in a Proxy so calls go through transact.
				IInterface local = binder.queryLocalInterface("com.hihonor.cloudservice.oaid.IOAIDService");
				service = local instanceof IOaidService ? (IOaidService) local
						: new IOaidService.IOaidServiceStub.Proxy(binder);
			}
			return service;
		}

		@Override
		public String requestIds(IOaidService service) throws RemoteException {
			String result = null;
			if (service == null) {
				Logger.getInstance().error("honor# service is null");
			} else {
				// Requires that service is a Proxy, as asInterface builds for a remote binder,
				// since the raw remote binder is used directly.
				IOaidService.IOaidServiceStub.Proxy proxy = (IOaidService.IOaidServiceStub.Proxy) service;
				// transaction 2 hands over the OAID callback binder
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
					data.writeStrongBinder(provider.oaidStub);
					proxy.remote.transact(2, data, reply, 0);
					// readException rethrows any exception the service wrote into the reply, so a
					// failure here skips transaction 3 and leaves requestIds by exception.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
				// transaction 3 hands over the tracking-limit callback binder
				Parcel limitData = Parcel.obtain();
				Parcel limitReply = Parcel.obtain();
				try {
					limitData.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
					limitData.writeStrongBinder(provider.appIdStub);
					proxy.remote.transact(3, limitData, limitReply, 0);
					limitReply.readException();
				} finally {
					limitReply.recycle();
					limitData.recycle();
				}
				// The empty string only signals that both transactions went through; the ids
				// themselves are read from the stubs' fields, not from this value.
				result = "";
			}
			return result;
		}
	}

	/**
	 * Shared with every HonorServiceCallback built for this provider, which passes these same
	 * binders to the service.
	 */
	public final OaidStub oaidStub = new OaidStub();
	public final AppIdStub appIdStub = new AppIdStub();

	@Override
	public IdSupplier.IdInfo getIdInfo(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.hihonor.id.HnOaIdService");
		intent.setPackage("com.hihonor.id");
		HonorServiceCallback callback = new HonorServiceCallback(this);
		new BinderConnector<>(context, intent, callback).connect();
		IdSupplier.IdInfo info = new IdSupplier.IdInfo();
		// Whatever the stubs hold once connect returns is reported; if the service has not called
		// back by then, the fields keep their earlier values.
		info.id = oaidStub.oaid;
		info.limitEnabled = appIdStub.trackLimited;
		Logger.getInstance().debug("honor# ", new Object[]{"getOaid " + info.id});
		return info;
	}
}
