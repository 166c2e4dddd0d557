package com.google.firebase.crashlytics.buildtools.api;

import com.google.firebase.crashlytics.buildtools.AppBuildInfo;
import com.google.firebase.crashlytics.buildtools.Obfuscator;

import java.io.File;
import java.io.IOException;

/** Interface for uploading the mapping file to the server. */
public interface CodeMappingService {

    /**
     * Uploads the mapping file for a project.
     *
     * @param obfuscatorMappingFile the mapping file.
     * @param mappingId the unique identifier of the mapping file.
     * @param appBuildInfo containing information for the application build.
     * @param obfuscator instance describing the obfuscator used to generate the mapping file.
     * @throws IOException if an exception occurred during the upload.
     */
    void uploadObfuscatorMappingFile(File obfuscatorMappingFile,
                                     String mappingId,
                                     AppBuildInfo appBuildInfo,
                                     Obfuscator obfuscator) throws IOException;

    /**
     * Uploads the native symbol file provided.
     *
     * @param nativeSymbolFile the native symbol file.
     * @param googleAppId the App ID of this project.
     * @throws IOException if an exception occurred during the upload.
     */
    void uploadNativeSymbolFile(File nativeSymbolFile, String googleAppId) throws IOException;
}
