/*
 * Builds ProxySettings from the JVM's standard proxy system properties, reading the http.* set or
 * the https.* set according to the requested scheme. A property that is not set stays null in the
 * result.
 */
package com.google.firebase.crashlytics.buildtools.api.net.proxy;

import java.io.IOException;

/**
 * The default proxy factory.
 *
 * This proxy implementation reads Java's standard proxy system properties for the given scheme.
 */
public class DefaultProxyFactory implements ProxyFactory {
    @Override
    public ProxySettings create(ProtocolScheme protocolScheme) throws IOException {
        String crashlyticsHost = null;
        String crashlyticsUser = null;
        String crashlyticsPass = null;
        String crashlyticsPort = null;

        // A scheme matching neither case leaves all four values null.
        switch (protocolScheme) {
            case HTTP:
                crashlyticsHost = System.getProperty("http.proxyHost");
                crashlyticsUser = System.getProperty("http.proxyUser");
                crashlyticsPass = System.getProperty("http.proxyPassword");
                crashlyticsPort = System.getProperty("http.proxyPort");
                break;

            case HTTPS:
                crashlyticsHost = System.getProperty("https.proxyHost");
                crashlyticsUser = System.getProperty("https.proxyUser");
                crashlyticsPass = System.getProperty("https.proxyPassword");
                crashlyticsPort = System.getProperty("https.proxyPort");
                break;
        }

        // A missing port stays null and "8080" becomes 8080, while a non-numeric or empty value
        // throws IOException instead of NumberFormatException.
        Integer proxyPort = null;
        try {
            proxyPort = (crashlyticsPort != null) ? Integer.parseInt(crashlyticsPort) : null;
        } catch (NumberFormatException nfe) {
            throw new IOException("Crashlytics could not read proxy port string.");
        }

        return new ProxySettings(crashlyticsHost, proxyPort, crashlyticsUser, crashlyticsPass);
    }
}
