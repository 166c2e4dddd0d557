package com.google.firebase.crashlytics.buildtools.ndk.internal.csym;

import java.io.File;
import java.io.IOException;

/** Writes a {@link CSym} to a file using {@link CSymWriter}. */
public class StandardCSymFileWriter implements CSymFileWriter {
  /** {@inheritDoc} */
  @Override
  public void writeCSymFile(CSym cSym, File file) throws IOException {
    // All formatting is left to the static CSymWriter.writeToTextFile, and its IOExceptions pass
    // straight through.
    CSymWriter.writeToTextFile(cSym, file);
  }
}
