package com.google.firebase.crashlytics.buildtools;

/** Describes the obfuscator (name and version) that wrote a mapping file. */
public class Obfuscator {
  public final String name;
  public final String version;

  public Obfuscator(String name, String version) {
    this.name = name;
    this.version = version;
  }
}
