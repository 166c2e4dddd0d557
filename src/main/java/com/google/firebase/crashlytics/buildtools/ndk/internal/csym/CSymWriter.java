package com.google.firebase.crashlytics.buildtools.ndk.internal.csym;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes a {@link CSym} as cSYM text. The first line holds 8 tab-separated fields:
 * {@code code_mapping, 1 (format version), symbols, uuid, architecture, library, symbol count,
 * elf}; then one line per symbol: {@code address (hex), size (hex), name}, tab-separated.
 */
public class CSymWriter {

  public static void writeToTextFile(CSym cSym, File file) throws IOException {
    try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
      out.print(String.join("\t", "code_mapping", "1", "symbols", cSym.getUuid(),
          cSym.getArchitecture(), cSym.getLibraryName(),
          String.valueOf(cSym.getSymbols().size()), "elf") + "\n");
      for (CSym.Symbol symbol : cSym.getSymbols()) {
        out.print(Long.toHexString(symbol.address) + "\t" + Long.toHexString(symbol.size) + "\t"
            + symbol.name + "\n");
      }
      if (out.checkError()) {
        throw new IOException("Could not write " + file);
      }
    }
  }
}
