package com.google.firebase.crashlytics.buildtools.api.net.proxy;

/** The URL schemes that have their own proxy settings. */
public enum ProtocolScheme {
  HTTP,
  HTTPS
}
