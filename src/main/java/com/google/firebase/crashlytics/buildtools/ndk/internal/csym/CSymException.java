package com.google.firebase.crashlytics.buildtools.ndk.internal.csym;

/** Signals that a {@link CSymException} has occurred. */
public class CSymException extends Exception {
  /**
   * Constructs a {@code CSymException} with the specified detail message.
   *
   * @param message The {@code String} message
   */
  public CSymException(String message) {
    // The cause stays null unless initCause is called later.
    super(message);
  }

  /**
   * Constructs a {@code CSymException} with the specified detail message and cause.
   *
   * @param message The {@code String} message
   * @param cause The cause of the exception.
   */
  public CSymException(String message, Throwable cause) {
    // The message is kept as given and not taken from the cause.
    super(message, cause);
  }
}
