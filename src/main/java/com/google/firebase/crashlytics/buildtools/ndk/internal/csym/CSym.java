package com.google.firebase.crashlytics.buildtools.ndk.internal.csym;

import java.util.List;

/** The symbol map of one native library: its uuid (module id), architecture, name and symbols. */
public class CSym {
  /** One code symbol: start address, size in bytes (0 when unknown) and name. */
  public static class Symbol {
    public final long address;
    public final long size;
    public final String name;

    public Symbol(long address, long size, String name) {
      this.address = address;
      this.size = size;
      this.name = name;
    }
  }

  private final String uuid;
  private final String architecture;
  private final String libraryName;
  private final List<Symbol> symbols;

  public CSym(String uuid, String architecture, String libraryName, List<Symbol> symbols) {
    this.uuid = uuid;
    this.architecture = architecture;
    this.libraryName = libraryName;
    this.symbols = symbols;
  }

  public String getUuid() {
    return uuid;
  }

  public String getArchitecture() {
    return architecture;
  }

  public String getLibraryName() {
    return libraryName;
  }

  public List<Symbol> getSymbols() {
    return symbols;
  }
}
