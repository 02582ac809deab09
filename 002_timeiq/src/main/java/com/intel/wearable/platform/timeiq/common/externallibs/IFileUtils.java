package com.intel.wearable.platform.timeiq.common.externallibs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Interface file operations that should be run within a private thread !!!!
 */
public interface IFileUtils
{
    /**
     * Read overload without a Charset; the encoding used is left to the implementation.
     */
    List<String> readLines(final File file) throws IOException;
    /**
     * fileEncoding is a charset name; append true adds data at the end, false replaces the
     * existing content.
     */
    void write(final File inputFile, final CharSequence data, final String fileEncoding, final boolean append) throws IOException;
    void writeStringToFile(final File inputFile, final String data, final String fileEncoding, final boolean append) throws IOException;
    List<String> readLines(final File file, final Charset encoding) throws IOException;
    String readFileToString(final File file, final Charset encoding) throws IOException;
    /**
     * Unlike the overloads above, this one takes no append flag.
     */
    void writeStringToFile(final File file, final String data, final String encoding) throws IOException;
    void copyFile(final File srcFile, final File destFile) throws IOException;

    /**
     * Deletes a directory recursively.
     *
     * @param directory  directory to delete
     * @return true if deleted
     */
    boolean deleteDirectory(final File directory);

    /**
     * Delete a file.  If file is a directory, delete it and all sub-directories.
     *
     * @param file  file or directory to delete
     * @return true if deleted
     */
    boolean deleteAll(final File file);

}
