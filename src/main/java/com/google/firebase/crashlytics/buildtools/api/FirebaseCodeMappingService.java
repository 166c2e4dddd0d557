/*
 * Uploads build artifacts to the Crashlytics backend. Each upload gzips the source file, builds an
 * upload URL from the WebApi base URL, an app ID and an identifier, passes the .gz file to
 * WebApi.uploadFile, then deletes it. JVM mapping files use the caller's build ID and are
 * compressed into the build directory's mappings folder. Native symbol files use the fourth
 * tab-separated field of their first line and are compressed beside the original.
 */
package com.google.firebase.crashlytics.buildtools.api;

import com.google.firebase.crashlytics.buildtools.AppBuildInfo;
import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.Obfuscator;
import com.google.firebase.crashlytics.buildtools.exception.ZeroByteFileException;
import com.google.firebase.crashlytics.buildtools.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * A class for uploading mapping files to the Crashlytics dev tools backend.
 * @see CodeMappingService
 */
public class FirebaseCodeMappingService implements CodeMappingService {
    /**
     * Supplies the base URL and performs the HTTP upload for both file kinds.
     */
    private final WebApi webApi;

    private static final String GZIPPED_FILE_SUFFIX = ".gz";
    // The URL path for uploading JVM mapping files to backend, given the base url, app id, and
    // unique build id.
    private static final String MAPPING_UPLOAD_REQUEST_FORMAT =
            "%s/v1/project/-/app/%s/upload/java/%s";
    // The URL path for uploading native symbol files to backend, given the base url, app id, and
    // the UUID from the symbol file's cSYM header.
    private static final String SYMBOL_UPLOAD_REQUEST_FORMAT =
            "%s/v1/project/-/app/%s/upload/native/%s";

    /**
     * Constructs an instance.
     * @param webApi the api to use during interaction with the backend
     */
    public FirebaseCodeMappingService(WebApi webApi) {
        this.webApi = webApi;
    }

    /*
     * Compresses the mapping file and uploads it to the server.
     */
    @Override
    public void uploadObfuscatorMappingFile(File originalMappingFile, String buildId,
                                            AppBuildInfo appBuildInfo, Obfuscator obfuscator)
            throws IOException {
        // An empty mapping file is rejected with ZeroByteFileException before any directory is
        // checked or file written.
        if (originalMappingFile.length() == 0) {
            throw new ZeroByteFileException(
                    String.format("Mapping file '%s' is zero bytes, skipping upload.",
                            originalMappingFile.getAbsolutePath()));
        }

        // Named after the build ID, so build ID abc123 gives <buildDir>/mappings/abc123.gz; a
        // repeat upload with the same ID overwrites the earlier archive.
        File compressedMappingFile = new File(getMappingBuildDir(appBuildInfo.getBuildDir()),
                buildId + GZIPPED_FILE_SUFFIX);

        Buildtools.logD("Zipping mapping file: " + originalMappingFile + " -> " +
                compressedMappingFile);
        // Compression must finish before the upload, because the upload sends the .gz file, not
        // the original.
        gZipFile(originalMappingFile, compressedMappingFile);
        URL uploadRequestUrl = new URL(String.format(MAPPING_UPLOAD_REQUEST_FORMAT,
                webApi.getCodeMappingApiUrl(), appBuildInfo.getGoogleAppId(), buildId));
        webApi.uploadFile(uploadRequestUrl, compressedMappingFile);

        // Clean up
        compressedMappingFile.delete();
    }

    /**
     * Any IOException from FileUtils.verifyDirectory stops the upload before compression starts.
     */
    private static File getMappingBuildDir(File buildDir) throws IOException {
        File mappingBuildDir = new File(buildDir, "mappings");
        FileUtils.verifyDirectory(mappingBuildDir);
        return mappingBuildDir;
    }

    @Override
    public void uploadNativeSymbolFile(File originalNativeSymbolFile, String googleAppId)
            throws IOException {
        File parentFile = originalNativeSymbolFile.getParentFile();
        // The extension is replaced by .gz, so /out/libfoo.cSYM becomes /out/libfoo.gz; a bare
        // file name with no parent resolves against the working directory.
        File compressedNativeSymbolFile = parentFile == null
                ? new File(FilenameUtils.removeExtension(originalNativeSymbolFile.getName())
                + GZIPPED_FILE_SUFFIX)
                : new File(parentFile, FilenameUtils.removeExtension(
                        originalNativeSymbolFile.getName()) + GZIPPED_FILE_SUFFIX);
        gZipFile(originalNativeSymbolFile, compressedNativeSymbolFile);
        // The identifier is read from the uncompressed original, whose first text line holds the
        // header.
        URL uploadRequestUrl = new URL(String.format(SYMBOL_UPLOAD_REQUEST_FORMAT,
                webApi.getCodeMappingApiUrl(), googleAppId,
                getUuid(originalNativeSymbolFile)));
        webApi.uploadFile(uploadRequestUrl, compressedNativeSymbolFile);

        // Clean up
        compressedNativeSymbolFile.delete();
    }

    /**
     * Closing the gzip stream writes its trailer, so the archive is complete once this method
     * returns.
     */
    private static void gZipFile(File fileToGZip, File gZipFile) throws IOException {
        try (InputStream in = new BufferedInputStream(
                new FileInputStream(fileToGZip))) {
            try (OutputStream out = new GZIPOutputStream(
                    new FileOutputStream(gZipFile))) {
                IOUtils.copy(in, out);
            }
        }
    }

    private static String getUuid(File file)
            throws IOException {
        // The header must split into exactly eight tab-separated fields with code_mapping first;
        // code_mapping, a, b, X plus four more fields yields X, while a seven-field line throws
        // IOException.
        String[] headers = readCSymHeader(file).split("\t");

        // Verify header format
        if (headers.length != 8 || !headers[0].equals("code_mapping")) {
            throw new IOException("Invalid cSYM header for " + file.getAbsolutePath());
        }

        return headers[3];
    }

    private static String readCSymHeader(File file) throws IOException {
        String result;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            result = reader.readLine();
        }
        // A file that is empty or starts with a blank line throws here instead of yielding an
        // empty header.
        if (result == null || result.length() == 0) {
            throw new IOException("Could not read cSYM header for " + file.getPath());
        }
        return result;
    }
}
