/*
 * Produces proxy settings for a protocol scheme; creation may throw IOException.
 */
package com.google.firebase.crashlytics.buildtools.api.net.proxy;

import java.io.IOException;

public interface ProxyFactory {
    ProxySettings create(final ProtocolScheme protocolScheme) throws IOException;
}
