package com.google.firebase.crashlytics.buildtools.ndk.internal.csym;

import java.io.File;
import java.io.IOException;

/** Provides functionality for generating a {@link CSym} from a file. */
public interface CSymFactory {

  /**
   * Creates a {@link CSym} from the given file.
   *
   * @param nonStrippedFileDebugInfo The input file.
   * @return The corresponding {@link CSym}.
   */
  CSym createCSymFromFile(File nonStrippedFileDebugInfo) throws CSymException, IOException;
}
