package com.google.firebase.crashlytics.buildtools.ndk.internal.csym;

import java.io.File;
import java.io.IOException;

/** Writes a {@link CSym} to a file. */
public interface CSymFileWriter {
  /**
   * Writes a {@link CSym} to a file.
   *
   * @param cSym The {@link CSym} to be written to a file.
   * @param file The output file.
   */
  void writeCSymFile(CSym cSym, File file) throws IOException;
}
