package com.google.firebase.crashlytics.buildtools;

import java.io.File;

/** The app a mapping file belongs to: its Google app id and the build folder for work files. */
public class AppBuildInfo {
  private final String googleAppId;
  private final File buildDir;

  public AppBuildInfo(String googleAppId, File buildDir) {
    this.googleAppId = googleAppId;
    this.buildDir = buildDir;
  }

  public String getGoogleAppId() {
    return googleAppId;
  }

  public File getBuildDir() {
    return buildDir;
  }
}
