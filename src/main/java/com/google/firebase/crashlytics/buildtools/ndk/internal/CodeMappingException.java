package com.google.firebase.crashlytics.buildtools.ndk.internal;

/** Signals that a native code mapping error has occurred. */
public class CodeMappingException extends Exception {

  /**
   * Constructs a {@code CodeMappingException} with the specified detail message.
   *
   * @param message the detail message (which is saved for later retrieval by the {@link
   *     #getMessage()} method)
   */
  public CodeMappingException(String message) {
    // This constructor leaves the cause unset; it can still be set once later with initCause.
    super(message);
  }

  /**
   * Constructs a {@code CodeMappingException} with the cause.
   *
   * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
   *     (A {@code null} value is permitted, and indicates that the cause is nonexistent or
   *     unknown.)
   */
  public CodeMappingException(Throwable cause) {
    // As with Throwable, the detail message becomes cause.toString(), or null when the cause is
    // null.
    super(cause);
  }

  /**
   * Constructs a {@code CodeMappingException} with the specified detail message and cause.
   *
   * @param message the detail message (which is saved for later retrieval by the {@link
   *     #getMessage()} method)
   * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
   *     (A {@code null} value is permitted, and indicates that the cause is nonexistent or
   *     unknown.)
   */
  public CodeMappingException(String message, Throwable cause) {
    // Here the message is kept as given rather than being taken from the cause.
    super(message, cause);
  }
}
