package com.google.firebase.crashlytics.buildtools.ndk;

import com.google.firebase.crashlytics.buildtools.ndk.internal.CodeMappingException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

/** Generates native symbol files from shared object libraries. */
public interface NativeSymbolGenerator {
  static final String SO_FILE_SUFFIX = ".so";
  /**
   * Matches names ending in .so in any letter case, so libfoo.SO is accepted too. Only the name is
   * checked, so a directory with that suffix also matches.
   */
  static final IOFileFilter SO_FILE_FILTER =
      FileFilterUtils.suffixFileFilter(SO_FILE_SUFFIX, IOCase.INSENSITIVE);

  /**
   * Generates native symbols from shared object libraries.
   *
   * @param sharedLibraryFilesDir The directory holding the {@code .so} files.
   * @return The generated symbol file.
   */
  File generateSymbols(File sharedLibraryFilesDir, File symbolFileOutputDir)
      throws IOException, CodeMappingException;
}
