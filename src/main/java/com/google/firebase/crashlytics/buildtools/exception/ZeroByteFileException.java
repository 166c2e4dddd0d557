package com.google.firebase.crashlytics.buildtools.exception;

import java.io.IOException;

/** An {@link IOException} signalling that a file contains zero bytes. */
public class ZeroByteFileException extends IOException {

  /**
   * Constructs a new {@code ZeroByteFileException} with the specified detail message.
   *
   * @param message A {@code String} providing details about what occurred.
   */
  public ZeroByteFileException(String message) {
    // Being an IOException, it can be thrown wherever IOException is declared and is caught by
    // general IOException handlers.
    super(message);
  }
}
