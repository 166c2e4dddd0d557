/*
 * Obtains an OAID and a tracking-limit flag from the Honor ID service package by binding to it and
 * handing it two callback binders over raw binder transactions. getIdInfo builds the bind intent
 * and a HonorServiceCallback, runs a BinderConnector, then copies the values held by the two stubs
 * into an IdInfo. The callback turns the bound IBinder into an IOaidService and, in requestIds,
 * sends the oaidStub through transaction 2 and then the appIdStub through transaction 3.
 */
package oaid.provider;

import android.content.Context;

public interface IdSupplier {

	String getName();

	boolean isSupported(Context context);

	IdInfo getIdInfo(Context context);

	class IdInfo {
		public String id;
		public boolean limitEnabled;
	}
}
