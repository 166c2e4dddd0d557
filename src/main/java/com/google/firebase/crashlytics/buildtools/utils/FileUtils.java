package com.google.firebase.crashlytics.buildtools.utils;

import java.io.File;
import java.io.IOException;

/** File helpers of the build tools. */
public class FileUtils {

  /** Makes the directory and its parents when absent; IOException if it is a file or can't be made. */
  public static void verifyDirectory(File dir) throws IOException {
    org.apache.commons.io.FileUtils.forceMkdir(dir);
  }
}
