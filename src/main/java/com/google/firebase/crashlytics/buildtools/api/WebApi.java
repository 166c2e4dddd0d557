/*
 * Uploads build files to the code-mapping server with HttpURLConnection. getCodeMappingApiUrl
 * reads the base URL from a system property. uploadFile asks the ProxyFactory for the settings of
 * the URL's scheme, opens a direct or HTTP-proxied connection, and streams the file as the body.
 * The connection is disconnected in finally, whether the upload succeeds or throws.
 */
package com.google.firebase.crashlytics.buildtools.api;

import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.api.net.proxy.ProtocolScheme;
import com.google.firebase.crashlytics.buildtools.api.net.proxy.ProxyFactory;
import com.google.firebase.crashlytics.buildtools.api.net.proxy.ProxySettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** The code-mapping backend: its base URL and file uploads, through the configured proxy. */
public class WebApi {
  /** The setting that holds the backend's base URL. */
  public static final String API_URL_SETTING = "gamesdk.server";

  private final ProxyFactory proxyFactory;

  public WebApi(ProxyFactory proxyFactory) {
    this.proxyFactory = proxyFactory;
  }

  /** The base URL, read from the setting at each call. */
  public String getCodeMappingApiUrl() {
    // Returns null when the property is unset.
    return System.getProperty(API_URL_SETTING);
  }

  /** POSTs the file as the request body; an answer other than 2xx is an IOException. */
  public void uploadFile(URL url, File file) throws IOException {
    // Any scheme other than https (compared without regard to case) uses the HTTP proxy settings.
    ProxySettings proxy = proxyFactory.create(
        "https".equalsIgnoreCase(url.getProtocol()) ? ProtocolScheme.HTTPS : ProtocolScheme.HTTP);
    HttpURLConnection connection;
    if (proxy.getHost() == null) {
      connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
    } else {
      // A proxy without a port uses port 80.
      int port = proxy.getPort() != null ? proxy.getPort() : 80;
      connection = (HttpURLConnection) url.openConnection(
          new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), port)));
      if (proxy.getUser() != null) {
        // A missing password leaves the part after the colon empty: user "u" gives "u:", which is
        // then Base64-encoded as Basic credentials.
        String credentials = proxy.getUser() + ":" + (proxy.getPassword() == null ? "" : proxy.getPassword());
        connection.setRequestProperty("Proxy-Authorization", "Basic "
            + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
      }
    }
    Buildtools.logD("Uploading " + file + " to " + url);
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    // Fixed-length mode sends the file size as the Content-Length and streams the body without
    // buffering the whole file.
    connection.setFixedLengthStreamingMode(file.length());
    connection.setRequestProperty("Content-Type", "application/octet-stream");
    try {
      try (OutputStream out = connection.getOutputStream()) {
        Files.copy(file.toPath(), out);
      }
      int code = connection.getResponseCode();
      // Integer division keeps the hundreds digit, so 204 passes while 301 and 404 throw.
      if (code / 100 != 2) {
        InputStream error = connection.getErrorStream();
        // When an error body is present, it is read as UTF-8 into the exception message; otherwise
        // the message ends with the code.
        String body = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
        throw new IOException("Upload to " + url + " failed: HTTP " + code + " " + body);
      }
    } finally {
      connection.disconnect();
    }
  }
}
