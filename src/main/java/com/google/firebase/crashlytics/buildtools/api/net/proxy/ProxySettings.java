package com.google.firebase.crashlytics.buildtools.api.net.proxy;

/** A proxy for one scheme: host (null for none), port, and optional user and password. */
public class ProxySettings {
  private final String host;
  private final Integer port;
  private final String user;
  private final String password;

  public ProxySettings(String host, Integer port, String user, String password) {
    this.host = host;
    this.port = port;
    this.user = user;
    this.password = password;
  }

  public String getHost() {
    return host;
  }

  public Integer getPort() {
    return port;
  }

  public String getUser() {
    return user;
  }

  public String getPassword() {
    return password;
  }
}
