package com.google.firebase.crashlytics.buildtools.android.project;

import java.io.IOException;

/**
 * Read-only counterpart of BuildIdWriter; callers must handle a null id.
 */
public interface BuildIdReader {

  /**
   * Returns the existing BuildId or null if does not exist.
   */
  public abstract String getBuildId() throws IOException;

}
