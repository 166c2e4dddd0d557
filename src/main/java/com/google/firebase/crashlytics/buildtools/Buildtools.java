package com.google.firebase.crashlytics.buildtools;

import com.google.firebase.crashlytics.buildtools.android.project.BuildIdWriter;
import com.google.firebase.crashlytics.buildtools.android.project.XmlBuildIdWriter;
import com.google.firebase.crashlytics.buildtools.api.FirebaseCodeMappingService;
import com.google.firebase.crashlytics.buildtools.api.WebApi;
import com.google.firebase.crashlytics.buildtools.api.net.proxy.DefaultProxyFactory;
import com.google.firebase.crashlytics.buildtools.ndk.internal.breakpad.BreakpadSymbolGenerator;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The build tools' entry point for a build script (the server is the one the system property
 * gamesdk.server names):
 * <pre>
 * build-id &lt;res dir&gt;                                      writes a new build id, prints it
 * upload-mapping &lt;mapping&gt; &lt;build id&gt; &lt;app id&gt; &lt;build dir&gt;
 * symbols &lt;dump_syms&gt; &lt;.so dir&gt; &lt;out dir&gt;                 writes &lt;lib&gt;.cSYM files
 * upload-symbols &lt;file.cSYM&gt; &lt;app id&gt;
 * </pre>
 */
public class Buildtools {
  private static final Logger LOGGER = Logger.getLogger("buildtools");

  /** Debug output, shown when the "buildtools" logger is at FINE. */
  public static void logD(String message) {
    LOGGER.log(Level.FINE, message);
  }

  public static void main(String[] args) throws Exception {
    FirebaseCodeMappingService service =
        new FirebaseCodeMappingService(new WebApi(new DefaultProxyFactory()));
    switch (args.length == 0 ? "" : args[0]) {
      case "build-id":
        File values = new File(args[1], "values");
        System.out.println(new XmlBuildIdWriter(
            new File(values, BuildIdWriter.GRADLE_BUILD_ID_FILE)).updateBuildId());
        break;
      case "upload-mapping":
        service.uploadObfuscatorMappingFile(new File(args[1]), args[2],
            new AppBuildInfo(args[3], new File(args[4])), new Obfuscator("R8", ""));
        break;
      case "symbols":
        System.out.println(new BreakpadSymbolGenerator(new File(args[1]))
            .generateSymbols(new File(args[2]), new File(args[3])));
        break;
      case "upload-symbols":
        service.uploadNativeSymbolFile(new File(args[1]), args[2]);
        break;
      default:
        throw new IllegalArgumentException(
            "usage: build-id | upload-mapping | symbols | upload-symbols (see Buildtools)");
    }
  }
}
