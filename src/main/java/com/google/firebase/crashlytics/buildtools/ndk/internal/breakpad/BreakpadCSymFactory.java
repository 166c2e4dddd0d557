package com.google.firebase.crashlytics.buildtools.ndk.internal.breakpad;

import com.google.firebase.crashlytics.buildtools.ndk.internal.csym.CSym;
import com.google.firebase.crashlytics.buildtools.ndk.internal.csym.CSymException;
import com.google.firebase.crashlytics.buildtools.ndk.internal.csym.CSymFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads breakpad's text symbol file (dump_syms' output): the MODULE line gives the uuid,
 * architecture and library; FUNC and PUBLIC lines give the symbols.
 */
public class BreakpadCSymFactory implements CSymFactory {

  @Override
  public CSym createCSymFromFile(File symbolFile) throws CSymException, IOException {
    String[] module = null;
    List<CSym.Symbol> symbols = new ArrayList<>();
    for (String line : Files.readAllLines(symbolFile.toPath(), StandardCharsets.UTF_8)) {
      // MODULE os architecture id name / FUNC [m] address size parameter_size name /
      // PUBLIC [m] address parameter_size name
      String record = line.replaceFirst("^(FUNC|PUBLIC) m ", "$1 ");
      try {
        if (record.startsWith("MODULE ")) {
          module = record.split(" ", 5);
          if (module.length != 5) {
            throw new CSymException("Bad MODULE line in " + symbolFile + ": " + line);
          }
        } else if (record.startsWith("FUNC ")) {
          String[] fields = record.split(" ", 5);
          symbols.add(new CSym.Symbol(Long.parseLong(fields[1], 16),
              Long.parseLong(fields[2], 16), fields[4]));
        } else if (record.startsWith("PUBLIC ")) {
          String[] fields = record.split(" ", 4);
          symbols.add(new CSym.Symbol(Long.parseLong(fields[1], 16), 0, fields[3]));
        }
      } catch (RuntimeException e) {
        throw new CSymException("Bad line in " + symbolFile + ": " + line, e);
      }
    }
    if (module == null) {
      throw new CSymException("No MODULE line in " + symbolFile);
    }
    return new CSym(module[3], module[2], module[4], symbols);
  }
}
