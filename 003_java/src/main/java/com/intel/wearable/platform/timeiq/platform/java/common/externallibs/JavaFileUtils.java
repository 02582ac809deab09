/*
 * Implements IFileUtils by passing each call directly to Apache commons-io FileUtils, using the
 * charset or encoding the caller gives. Most methods let IOException propagate. The two delete
 * methods instead report their outcome as a boolean.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.externallibs;

import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * <p/>
 * Implementing file operations using Apache commons-io.
 */

public class JavaFileUtils implements IFileUtils {

    @Override
    public List<String> readLines(File file) throws IOException {
        // No charset given: the platform default is used.
        return FileUtils.readLines(file, Charset.defaultCharset());
    }

    @Override
    public void write(File inputFile, CharSequence data, String fileEncoding, boolean append) throws IOException {
        // With append true the data is added after the existing contents; with false the file is
        // replaced.
        FileUtils.write(inputFile, data, fileEncoding, append);
    }

    @Override
    public void writeStringToFile(File inputFile, String data, String fileEncoding, boolean append) throws IOException {
        FileUtils.writeStringToFile(inputFile, data, fileEncoding, append);
    }

    @Override
    public List<String> readLines(File file, Charset encoding) throws IOException {
        return FileUtils.readLines(file, encoding);
    }

    @Override
    public String readFileToString(File file, Charset encoding) throws IOException {
        return FileUtils.readFileToString(file, encoding);
    }

    @Override
    public void writeStringToFile(File file, String data, String encoding) throws IOException {
        // This overload takes no append flag, so any existing contents of the file are replaced.
        FileUtils.writeStringToFile(file, data, encoding);
    }

    @Override
    public void copyFile(File srcFile, File destFile) throws IOException {
        // Copies the contents to destFile, replacing that file if it already exists.
        FileUtils.copyFile(srcFile, destFile);
    }

    @Override
    public boolean deleteDirectory(File directory) {
        try {
            FileUtils.deleteDirectory(directory);
            // Success is judged by the directory being gone afterwards, so a directory that never
            // existed also gives true.
            return !directory.exists();
        } catch (IOException | IllegalArgumentException e) {
            // Either caught exception from the delete becomes false instead of propagating to the
            // caller.
            return false;
        }
    }

    @Override
    public boolean deleteAll(File file) {
        // Files and directories alike; never throws.
        return FileUtils.deleteQuietly(file);
    }
}
