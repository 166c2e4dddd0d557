package com.google.firebase.crashlytics.buildtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.buildtools.android.project.XmlBuildIdWriter;
import com.google.firebase.crashlytics.buildtools.api.FirebaseCodeMappingService;
import com.google.firebase.crashlytics.buildtools.api.WebApi;
import com.google.firebase.crashlytics.buildtools.api.net.proxy.DefaultProxyFactory;
import com.google.firebase.crashlytics.buildtools.api.net.proxy.ProtocolScheme;
import com.google.firebase.crashlytics.buildtools.exception.ZeroByteFileException;
import com.google.firebase.crashlytics.buildtools.ndk.internal.CodeMappingException;
import com.google.firebase.crashlytics.buildtools.ndk.internal.breakpad.BreakpadSymbolGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class BuildtoolsTest {
  private static final String APP_ID = "1:1234:android:abcd";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private StandInServer server;
  private final FirebaseCodeMappingService service =
      new FirebaseCodeMappingService(new WebApi(new DefaultProxyFactory()));

  @Before
  public void startServer() throws IOException {
    server = StandInServer.start();
  }

  @After
  public void stopServer() {
    // Proxy settings are process-wide system properties, so clearing them after each test keeps
    // the proxy test from changing how later tests connect.
    server.stop();
    for (String key : new String[] {"http.proxyHost", "http.proxyPort", "http.proxyUser",
        "http.proxyPassword", "https.proxyPort"}) {
      System.clearProperty(key);
    }
  }

  /**
   * The build-id command writes values/com_crashlytics_build_id.xml under the given res folder.
   * The ID has 36 characters, the length of a hyphenated UUID string, and each run replaces it, so
   * two runs must differ.
   */
  @Test
  public void buildIdCallWritesAFreshResFolderAndASecondCallChangesIt() throws Exception {
    File res = new File(tmp.getRoot(), "app/res");
    XmlBuildIdWriter reader =
        new XmlBuildIdWriter(new File(res, "values/com_crashlytics_build_id.xml"));

    Buildtools.main(new String[] {"build-id", res.getPath()});
    String first = reader.getBuildId();
    Buildtools.main(new String[] {"build-id", res.getPath()});

    assertEquals(36, first.length());
    assertNotEquals(first, reader.getBuildId());
    // After removeBuildId deletes the file, getBuildId returns null rather than throwing.
    reader.removeBuildId();
    assertFalse(reader.fileExists());
    assertNull(reader.getBuildId());
  }

  @Test
  public void mappingUploadReachesTheServerUnderAppAndBuildIdAndAnEmptyOneIsRefused()
      throws Exception {
    File mapping = tmp.newFile("mapping.txt");
    Files.writeString(mapping.toPath(), "com.example.Foo -> a.a:\n    void bar() -> a\n");
    File buildDir = tmp.newFolder("build");

    // Arguments are the mapping file, build ID, app ID and build folder, in that order. The server
    // unzips the gzipped body, so the stored text must equal the file's contents exactly.
    Buildtools.main(new String[] {"upload-mapping", mapping.getPath(), "build-1", APP_ID,
        buildDir.getPath()});

    assertEquals(Files.readString(mapping.toPath()),
        server.state.get("buildtools/java/" + APP_ID + "/build-1"));
    // No file is left in the build folder's mappings directory after the upload.
    assertEquals(0, new File(buildDir, "mappings").list().length);

    File empty = tmp.newFile("empty.txt");
    // Taking the request count first proves that the empty file is refused with
    // ZeroByteFileException without any request reaching the server.
    int requests = server.received.size();
    assertThrows(ZeroByteFileException.class, () -> service.uploadObfuscatorMappingFile(
        empty, "build-2", new AppBuildInfo(APP_ID, buildDir), new Obfuscator("R8", "8")));
    assertEquals(requests, server.received.size());
  }

  @Test
  public void symbolsOfAJdkLibraryUploadUnderTheirUuidAndABadHeaderIsRefused() throws Exception {
    File soDir = tmp.newFolder("so");
    // A real ELF library from the running JDK gives the dump tool something to symbolize, so the
    // test needs a JDK that ships lib/libzip.so.
    Files.copy(new File(System.getProperty("java.home"), "lib/libzip.so").toPath(),
        new File(soDir, "libzip.so").toPath(), StandardCopyOption.REPLACE_EXISTING);
    File outDir = new File(tmp.getRoot(), "symbols");

    assertEquals(outDir, new BreakpadSymbolGenerator(new File("stubs/tools/dump_syms"))
        .generateSymbols(soDir, outDir));

    File cSym = new File(outDir, "libzip.cSYM");
    String text = Files.readString(cSym.toPath());
    // The cSYM header is its first line, split on tabs. Field 5 holds the library file name and
    // field 3 the ID that the native upload is stored under.
    String[] header = text.substring(0, text.indexOf('\n')).split("\t");
    assertEquals("libzip.so", header[5]);
    assertTrue(text.contains("\tJava_java_util_zip_CRC32_update\n"));
    service.uploadNativeSymbolFile(cSym, APP_ID);
    assertEquals(text, server.state.get("buildtools/native/" + APP_ID + "/" + header[3]));
    // No libzip.gz is left beside the cSYM after the upload.
    assertFalse(new File(outDir, "libzip.gz").exists());

    File bad = tmp.newFile("bad.cSYM");
    // A header that does not split into the tab-separated fields read above is refused with an
    // IOException whose message starts with Invalid cSYM header.
    Files.writeString(bad.toPath(), "MODULE Linux x86_64 ABC libbad.so\n");
    IOException refused =
        assertThrows(IOException.class, () -> service.uploadNativeSymbolFile(bad, APP_ID));
    assertTrue(refused.getMessage().startsWith("Invalid cSYM header"));
  }

  @Test
  public void aLibraryTheDumpToolCannotReadFailsTheGeneration() throws Exception {
    File soDir = tmp.newFolder("so");
    // A text file named like a shared library makes the dump tool fail, which surfaces as
    // CodeMappingException.
    Files.writeString(new File(soDir, "libfake.so").toPath(), "not an ELF file");

    assertThrows(CodeMappingException.class,
        () -> new BreakpadSymbolGenerator(new File("stubs/tools/dump_syms"))
            .generateSymbols(soDir, tmp.newFolder("out")));
  }

  @Test
  public void uploadsGoThroughTheHttpProxyOfTheJvmProperties() throws Exception {
    String stand = server.baseUrl().replace("http://", "");
    System.setProperty("http.proxyHost", stand.substring(0, stand.lastIndexOf(':')));
    System.setProperty("http.proxyPort", stand.substring(stand.lastIndexOf(':') + 1));
    System.setProperty("http.proxyUser", "builder");
    System.setProperty("http.proxyPassword", "secret");
    // the backend's name is not resolved here: only the proxy (the stand-in) is reached
    System.setProperty(WebApi.API_URL_SETTING, "http://mapping.invalid");
    File mapping = tmp.newFile("mapping.txt");
    Files.writeString(mapping.toPath(), "a -> b:\n");

    service.uploadObfuscatorMappingFile(mapping, "build-3",
        new AppBuildInfo(APP_ID, tmp.newFolder("build")), new Obfuscator("R8", "8"));

    // The last request received is the upload. The proxy credentials must arrive in
    // Proxy-Authorization as Basic followed by base64 of builder:secret.
    StandInServer.Request upload = server.received.get(server.received.size() - 1);
    assertEquals("Basic " + Base64.getEncoder().encodeToString(
        "builder:secret".getBytes(StandardCharsets.UTF_8)), upload.header("Proxy-Authorization"));
    assertEquals("a -> b:\n", server.state.get("buildtools/java/" + APP_ID + "/build-3"));

    // A non-numeric https.proxyPort makes creating the HTTPS proxy fail with IOException. The
    // @After method clears this property again.
    System.setProperty("https.proxyPort", "eighty");
    assertThrows(IOException.class, () -> new DefaultProxyFactory().create(ProtocolScheme.HTTPS));
  }
}
