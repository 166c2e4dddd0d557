/*
 * Converts each .so file in a directory into a .cSYM file by running the dump_syms executable on
 * it, saving its output to a temporary .sym file, parsing that into a CSym and writing it with the
 * standard writer. Libraries are handled one at a time. The first failure aborts the loop, and
 * files already written stay in place.
 */
package com.google.firebase.crashlytics.buildtools.ndk.internal.breakpad;

import com.google.firebase.crashlytics.buildtools.ndk.NativeSymbolGenerator;
import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.ndk.internal.CodeMappingException;
import com.google.firebase.crashlytics.buildtools.ndk.internal.csym.CSymException;
import com.google.firebase.crashlytics.buildtools.ndk.internal.csym.CSymFactory;
import com.google.firebase.crashlytics.buildtools.ndk.internal.csym.CSymFileWriter;
import com.google.firebase.crashlytics.buildtools.ndk.internal.csym.StandardCSymFileWriter;
import com.google.firebase.crashlytics.buildtools.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FilenameUtils;

public class BreakpadSymbolGenerator implements NativeSymbolGenerator {

  private File symbolFileOutputDir;
  private final File dumpSymsLib;

  /** Constructs a {@link BreakpadSymbolGenerator}. */
  public BreakpadSymbolGenerator(File dumpSymsLib) {
    this.dumpSymsLib = dumpSymsLib;
  }

  /** {@inheritDoc} */
  @Override
  public File generateSymbols(File sharedLibraryFilesDir, File symbolFileOutputDir)
      throws IOException, CodeMappingException {
    // listFiles returns null when the path is not a readable directory. The suffix match ignores
    // case, so "libfoo.SO" is included. An empty directory produces no output files.
    File[] libraries = sharedLibraryFilesDir.listFiles((FileFilter) SO_FILE_FILTER);
    if (libraries == null) {
      throw new IOException("Not a directory: " + sharedLibraryFilesDir);
    }
    FileUtils.verifyDirectory(symbolFileOutputDir);
    CSymFactory cSymFactory = new BreakpadCSymFactory();
    CSymFileWriter cSymFileWriter = new StandardCSymFileWriter();
    for (File library : libraries) {
      // getBaseName drops only the last extension, so "libfoo.so" becomes "libfoo", which gives
      // "libfoo.sym" and then "libfoo.cSYM".
      String name = FilenameUtils.getBaseName(library.getName());
      // dump_syms prints breakpad's symbol text to stdout, kept in <name>.sym until converted.
      File breakpadFile = new File(symbolFileOutputDir, name + ".sym");
      Buildtools.logD("Dumping symbols: " + library + " -> " + breakpadFile);
      Process process = new ProcessBuilder(dumpSymsLib.getPath(), library.getPath())
          .redirectOutput(breakpadFile).start();
      try {
        // Stderr is read to the end before waitFor, so the child cannot stall on a full error
        // pipe. Its text is kept for the failure message.
        String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
          throw new CodeMappingException("dump_syms failed for " + library + ": " + errors);
        }
        cSymFileWriter.writeCSymFile(cSymFactory.createCSymFromFile(breakpadFile),
            new File(symbolFileOutputDir, name + ".cSYM"));
      } catch (InterruptedException | CSymException e) {
        throw new CodeMappingException("Could not generate symbols for " + library, e);
      } finally {
        // This runs on success and on failure, so the intermediate .sym file is always removed.
        // The result of delete is ignored.
        breakpadFile.delete();
      }
    }
    // The method returns the output directory, not a single symbol file.
    return symbolFileOutputDir;
  }
}
