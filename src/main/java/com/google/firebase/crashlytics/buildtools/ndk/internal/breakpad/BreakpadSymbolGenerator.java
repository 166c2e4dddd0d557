package com.google.firebase.crashlytics.buildtools.ndk.internal.breakpad;

import com.google.firebase.crashlytics.buildtools.ndk.NativeSymbolGenerator;
import com.google.firebase.crashlytics.buildtools.ndk.internal.CodeMappingException;

import java.io.File;
import java.io.IOException;

public class BreakpadSymbolGenerator implements NativeSymbolGenerator {

  private File symbolFileOutputDir;
  private final File dumpSymsLib;

  /** Constructs a {@link BreakpadSymbolGenerator}. */
  public BreakpadSymbolGenerator(File dumpSymsLib) {
    // The file is stored as given; the constructor does not check that it exists.
    this.dumpSymsLib = dumpSymsLib;
  }

  /** {@inheritDoc} */
  @Override
  public File generateSymbols(File sharedLibraryFilesDir, File symbolFileOutputDir)
      throws IOException, CodeMappingException {
    return null;
  }
}
