/*
 * Base for id suppliers tied to one vendor package: isSupported only checks that the package is
 * installed, while each subclass supplies the Intent to bind and the BinderConnector callback that
 * turns the service binder into the id string.
 */
package oaid.provider.honor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import oaid.binder.BinderConnector;
import oaid.provider.IdSupplier;

/**
 * A provider that reads the ids from a vendor service package.
 */
public abstract class ProviderBase<S> implements IdSupplier {
    public final String servicePackage;

    public ProviderBase(String servicePackage) {
        this.servicePackage = servicePackage;
    }

    public abstract BinderConnector.BinderCallback<S, String> createCallback();

    public abstract Intent createIntent(Context context);

    @Override
    public boolean isSupported(Context context) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(servicePackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
