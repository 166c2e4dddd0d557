package com.google.firebase.crashlytics.buildtools.android.project;

import java.io.File;
import java.io.IOException;

public interface BuildIdWriter {
  /**
   * Resource name the id is stored under; lookups match this exact name.
   */
  public static final String BUILD_ID_NAME = "com.crashlytics.android.build_id";
  public static final String GRADLE_BUILD_ID_FILE = "com_crashlytics_build_id.xml";
  public static final String XML_STRING_TAG = "string";
  public static final String XML_NAME_ATTRIBUTE = "name";
  /**
   * Used as an attribute name: an item element counts only when its type attribute equals string.
   */
  public static final String XML_TYPE_TAG = "type";
  public static final String XML_ITEM_TAG = "item";
  public static final String IGNORE_TOOLS_NAMESPACE = "http://schemas.android.com/tools";

  /**
   * Returns true if resource file exists. Does not verify that resource is valid.
   */
  public abstract boolean fileExists();

  /**
   * Attempts to remove the build identifier.
   */
  public abstract void removeBuildId();

  /**
   * Generates a new build identifier, writes it to the xml file and returns it.
   */
  public abstract String updateBuildId() throws IOException;

  /**
   * Writes the given build identifier to the xml file.
   */
  public abstract void setBuildId(String buildIdentifier) throws IOException;

  /**
   * Returns the actual resource file.
   */
  public abstract File getResourceFile();

}
