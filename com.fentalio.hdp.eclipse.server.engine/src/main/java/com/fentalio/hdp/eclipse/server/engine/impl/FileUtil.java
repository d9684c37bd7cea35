package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

/**
 * <p>
 * This class is a utility class for file based operations.
 * </p>
 * 
 * <p>
 * Thread safety: It is thread safety if accessed concurrently by multiple
 * threads. The only state information is the logger. Logger is thread safe
 * also. No input parameter checking is done in this class.
 * </p>
 * 
 */
public class FileUtil {
    /**
     * <p>
     * This is a logger variable used for logging any message or
     * exception.
     * </p>
     * 
     * <p>
     * It is initialized with the current class so that all logger
     * messages will be in current class package loggers. It should be
     * used by any method to log any message or exception. It does not
     * change after initialization. It cannot be <code>null</code>.
     * </p>
     * 
     */
    private final static transient HdpEngineLogger logger = new HdpEngineLogger(FileUtil.class);

    /**
     * <p>
     * Returns the unix style string path of the specified file.
     * </p>
     * 
     * @param file the file to get path
     * 
     * @return the unix style string path
     * 
     * @param file File
     * @return String
     * 
     * @throws IOException if any error occurs.
     */
    public static String toUnixPath(File file) throws IOException {
        // Canonical form resolves "..", "." and symbolic links first, so the returned path is
        // absolute and normalised.
        final String path = file.getCanonicalPath();
        // A drive letter such as "C:\work\x" gives index 1, and the result is "/work/x"; the drive
        // itself is dropped.
        final int index = path.indexOf(":");
        // On paths with no colon, or a colon at position 0, the canonical path is returned
        // unchanged, including any backslashes.
        if (index > 0) {
            return path.substring(index + 1).replace('\\', '/');
        }
        return path;
    }

    /**
     * <p>
     * This method reads content from specified file and returns it as the string.
     * </p>
     * 
     * @param file to read the string from
     * 
     * @return the string representing the content of specified file
     * 
     * @param file File
     * @return String
     * 
     * @throws IOException if any error occurs.
     */
    public static String readFile(File file) throws IOException {
        // A missing file yields null rather than an empty string, so callers must tell "absent"
        // apart from "empty".
        if (!file.exists()) {
            return null;
        }
        // result string buffer
        final StringWriter result = new StringWriter();
        // reader
        FileReader reader = null;
        try {
            // creates the reader
            reader = new FileReader(file);
            // and buffer
            final char[] buff = new char[4096];

            int readCount = reader.read(buff, 0, buff.length);
            // read returns -1 only at end of stream; a count of 0 is written as nothing and the
            // loop continues.
            while (readCount >= 0) {
                result.write(buff, 0, readCount);
                readCount = reader.read(buff, 0, buff.length);
            }
            return result.toString();
        } finally {
            try {
                // reader is still null here when the constructor failed, so it is only closed
                // once assigned.
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    /**
     * <p>
     * This method reads properties from specified file.
     * </p>
     * 
     * @param file to read the properties from
     * 
     * @return the map representing read properties
     * 
     * @param file File
     * @return Map<String,String>
     * 
     * @throws IOException if any error occurs.
     */
    public static Map<String, String> readFileByProperties(File file) throws IOException {
        // result map
        final Map<String, String> result = new HashMap<String, String>();

        // A missing file gives an empty map, never null.
        if (!file.exists()) {
            return result;
        }

        // reader
        FileReader reader = null;
        LineNumberReader lineReader = null;
        try {
            // creates the reader
            reader = new FileReader(file);
            // and line reader
            lineReader = new LineNumberReader(reader);
            // read lines
            String line = lineReader.readLine();
            while (line != null) {
                // Trimming first means indented "#" lines also count as comments, and keys and
                // values lose surrounding spaces.
                line = line.trim();
                if (!line.startsWith("#")) {
                    // find index of '='
                    final int index = line.indexOf('=');
                    // Lines with no '=' or with '=' in first position (an empty key) are skipped;
                    // a later duplicate key overwrites an earlier one.
                    if (index > 0) {
                        // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
                        result.put(line.substring(0, index).trim(), line.substring(
                                index + 1).trim());
                    }
                }
                line = lineReader.readLine();
            }
        } finally {
            try {
                if (lineReader != null) {
                    lineReader.close();
                }
            } catch (IOException ex) {
                // ignore
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                // ignore
            }
        }

        return result;
    }

    /**
     * <p>
     * Writes the specified string to specified file.
     * </p>
     * 
     * @param file to write the data
     * @param str the string to write
     * 
     * @param file File
     * @param str String
     * 
     * @throws IOException if any error occurs.
     */
    public static void writeFile(File file, String str) throws IOException {
        // A null content first deletes the file, and the FileWriter below then recreates it empty.
        if (str == null) {
            file.delete();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            if (str == null) {
                logger.log(HdpLogger.SEVERE, "writeFile", "content is null");
            } else {
                writer.write(str);
            }
            // Closing before setExecutable makes sure the content is on disk first; writer is then
            // nulled so the finally block does not close it a second time.
            writer.close();
            writer = null;

            // Files ending in ".sh" are marked executable after writing, so scripts can be run
            // directly.
            if (file.getName().endsWith(".sh")) {
                file.setExecutable(true);
            }
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * <p>
     * Deletes specified file. If the file is a directory then all of its files and subdirectories will be deleted recursively.
     * </p>
     * 
     * @param file to delete
     * 
     * @return true if the specified file and all its subdirectories have been
     *         successfully deleted. if any of them have not been
     *         successfully deleted, false would be returned.
     */
    public static boolean delete(File file) {
        // Regular files and symbolic links are deleted directly; anything else is treated as a
        // directory, or as a missing path.
        if (file.isFile() || Files.isSymbolicLink(file.toPath())) {
            return file.delete();
        }

        final File[] children = file.listFiles();
        // listFiles returns null for a missing path or for something that cannot be listed; this
        // counts as success without calling delete.
        if (children == null) {
            return true;
        }

        // A failure to delete one child does not stop the loop, so as much as possible is removed
        // and the method reports false at the end.
        boolean result = true;
        for (File child : children) {
            if (!delete(child)) {
                result = false;
            }
        }
        // The directory can only be removed once it is empty, so it is deleted after all its
        // children.
        if (!file.delete()) {
            result = false;
        }
        return result;
    }

    /**
     * <p>
     * Copies all files and subdirectories from source folder to target folder.
     * </p>
     * 
     * @param source the source folder/file.
     * @param target the target folder.
     * 
     * @param source File
     * @param target File
     * 
     * @throws IOException if any error occurs. Some files/directories are copied at this moment
     */
    public static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // The source is copied into a child of target that has the source's own name, not onto
            // target itself.
            copyDirectory(source, new File(target, source.getName()));
        } else if (source.isFile()) {
            copyFile(source, new File(target, source.getName()));
        }
    }

    /**
     * <p>
     * Copies all files and subdirectories from source folder to target folder.
     * </p>
     * 
     * @param source the source folder with files.
     * @param target the target folder.
     * 
     * @param source File
     * @param target File
     * 
     * @throws IOException if any error occurs. Some files are copied at this moment
     */
    public static void copyDirectory(File source, File target) throws IOException {
        // checks and makes the directory for target
        if ((!target.exists()) && (!target.mkdirs())) {
            // mkdirs also creates missing parents; an existing target is reused and its files are
            // overwritten.
            throw new IOException("Fail to create directory: " + target.getAbsolutePath());
        }
        // lists the member files
        final File[] children = source.listFiles();
        // if no child
        if (children == null) {
            // A source that cannot be listed leaves an empty target directory behind.
            return;
        }
        for (File child : children) {
            final String childName = child.getName();
            // copies the sub directory
            if (child.isDirectory()) {
                // Entries that are neither files nor directories are silently skipped.
                copyDirectory(child, new File(target, childName));
            } else if (child.isFile()) {
                // copies the file
                copyFile(child, new File(target, childName));
            }
        }
    }

    /**
     * <p>
     * Copies the source file to target file.
     * </p>
     * 
     * @param source the source file.
     * @param target the target file.
     * 
     * @param source File
     * @param target File
     * 
     * @throws IOException if any error occurs. Some part of the file is copied at this moment
     */
    public static void copyFile(File source, File target) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            // An existing target file is truncated and overwritten.
            fos = new FileOutputStream(target);
            final byte[] buff = new byte[4096];
            int count = fis.read(buff);
            while (count >= 0) {
                fos.write(buff, 0, count);
                count = fis.read(buff);
            }
            // Closed and nulled before setExecutable, the same order as in writeFile.
            fos.close();
            fos = null;

            if (target.getName().endsWith(".sh")) {
                target.setExecutable(true);
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                // ignore
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    /**
     * <p>
     * This method saves the specified map as properties file.
     * </p>
     * 
     * @param map to save
     * 
     * @param map Map<String,String>
     * 
     * @return the string containing the saved properties
     * 
     * @throws IOException if any error occurs.
     */
    public static String writeProperties(Map<String, String> map) throws IOException {
        StringWriter writer = null;
        try {
            writer = new StringWriter();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // A null key or value is written as the text "null"; iteration order follows the
                // map's own order.
                writer.write(entry.getKey() + "=" + entry.getValue());
                writer.write("\n");
            }
            return writer.toString();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * <p>
     * Saves properties into specified file.
     * </p>
     * 
     * @param file the file the save properties into.
     * @param properties the map containg the properties
     * 
     * @param file File
     * @param properties Map<String,String>
     * 
     * @throws IOException if any error occurs.
     */
    public static void writeProperties(File file, Map<String, String> properties)
            throws IOException {
        // Unlike writeProperties(Map), a null value here is written as "name=" with nothing after
        // it.
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            final Iterator<String> names = properties.keySet().iterator();
            while (names.hasNext()) {
                final String name = names.next();
                final String value = properties.get(name);
                writer.write(name);
                writer.write("=");
                if (value != null) {
                    writer.write(value);
                }
                writer.write("\n");
            }
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * <p>
     * Replaces properties stored in a File with specified properties.
     * </p>
     * 
     * @param template the template file
     * @param target the target file which is replaced with properties
     * @param properties the map for properties
     * 
     * @param template File
     * @param target File
     * @param properties Map<String,String>
     * 
     * @throws IOException if any error occurs. target file is partially saved at this moment
     */
    public static void replaceProperties(File template, File target,
            Map<String, String> properties) throws IOException {
        // reader
        FileReader reader = null;
        LineNumberReader lineReader = null;

        // writer
        FileWriter writer = null;
        try {
            // creates the reader
            reader = new FileReader(template);
            // and line reader
            lineReader = new LineNumberReader(reader);
            // writer
            writer = new FileWriter(target);

            // read lines
            String line = lineReader.readLine();
            while (line != null) {
                // find index of '$${'
                int index = line.indexOf("$${");
                // Replaces "$${name}" placeholders from left to right; a "$${" with no closing '}'
                // ends the processing of that line.
                while (index >= 0) {
                    final int endIndex = line.indexOf('}', index);
                    if (endIndex < 0) {
                        break;
                    }
                    // index + 3 skips the three characters "$${"; for "$${a}" at 0 with '}' at 4,
                    // the name is "a".
                    final String name = line.substring(index + 3, endIndex);
                    final String value = properties.get(name);
                    logger.log(HdpLogger.FINEST, "replaceProperties",
                                "propName: " + name + ", propValue: " + value);
                    if (value == null) {
                        final String variable = line.substring(index, endIndex + 1);
                        logger.log(HdpLogger.FINEST, "replaceProperties",
                            "line: " + line + " variablePortion: " + variable);
                        // An unknown placeholder that makes up the whole trimmed line turns the
                        // line into an empty one; otherwise it is left in place and the search
                        // moves on.
                        if (line.trim().equals(variable)) {
                            // remove whole line
                            logger.log(HdpLogger.FINEST,
                                    "replaceProperties",
                                    "whole line replace case does not variable "
                                        + name);
                            line = "";
                        } else {
                            // find next 
                            index = line.indexOf("$${", index + 1);
                            continue;
                        }
                        // Reached only in the whole-line case; line is now "", so there is nothing
                        // more to scan.
                        break;
                    }
                    // The replacement value itself is not rescanned as a whole, but the search
                    // resumes at index + 1, so a value starting with "$${" would be matched again.
                    line = line.substring(0, index) + value
                            + line.substring(endIndex + 1);
                    logger.log(HdpLogger.FINEST, "replaceProperties", "replace line: " + line);
                    index = line.indexOf("$${", index + 1);
                }
                // writes the line
                writer.write(line);
                // plus new line
                writer.write("\n");
                line = lineReader.readLine();
            }
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                // ignore
            }
            try {
                if (lineReader != null) {
                    lineReader.close();
                }
            } catch (IOException ex) {
                // ignore
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    /**
     * <p>
     * Uncompresses the specified gzip file to dest file in GZIP format.
     * </p>
     * 
     * @param gzip the gzip file
     * @param dest the file to store the uncompressed data
     * 
     * @param gzip File
     * @param dest File
     * 
     * @throws IOException if any error occurs. Some data have been saved to
     *             dest file at this moment.
     */
    public static void ungzip(File gzip, File dest) throws IOException {
        GZIPInputStream gzipIn = null;
        FileOutputStream out = null;
        try {
            // If opening the output fails after this point, the finally block still closes the
            // gzip stream.
            gzipIn = new GZIPInputStream(new FileInputStream(gzip));
            out = new FileOutputStream(dest);
            ioCopy(gzipIn, out);
        } finally {
            try {
                if (gzipIn != null) {
                    gzipIn.close();
                }
            } catch (Exception ignore) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * <p>
     * Untar the files stored in the tar file to the folder.
     * </p>
     * 
     * @param tar the tar file
     * @param folder the folder to untar files
     * 
     * @param tar File
     * @param folder File
     * 
     * @return the untared file list.
     * 
     * @throws IOException if any error occurs. Some files have been copied to folder
     * @throws ArchiveException if any error occurs.
     */
    public static List<File> untar(File tar, File folder) throws IOException,
        ArchiveException {
        final List<File> result = new LinkedList<File>();

        InputStream fis = null;
        OutputStream fos = null;
        TarArchiveInputStream tin = null;
        try {
            fis = new FileInputStream(tar);
            tin = (TarArchiveInputStream) new ArchiveStreamFactory()
                .createArchiveInputStream("tar", fis);
            // Canonical base path used to reject entries such as "../x" or absolute paths that
            // would land outside the folder.
            final String basePath = folder.getCanonicalPath();
            // The trailing separator stops a sibling like "/out2" from matching the base "/out".
            final String basePrefix = basePath.endsWith(File.separator) ? basePath
                    : basePath + File.separator;
            TarArchiveEntry tarEntry = (TarArchiveEntry) tin.getNextEntry();
            // 1. read the next tar entry
            while (tarEntry != null) {
                // 2. extract one compressed file if it is file
                final String name = tarEntry.getName();
                final File file = new File(folder, name);
                final String filePath = file.getCanonicalPath();
                // The whole extraction is aborted on the first entry that escapes; files already
                // written stay in place.
                if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
                    throw new IOException("Tar entry is outside of the target folder: " + name);
                }
                if (tarEntry.isDirectory()) {
                    // creates the dir
                    if ((!file.exists()) && (!file.mkdirs())) {
                        throw new IllegalStateException(String.format(
                                "Couldn't create directory %s.", file
                                        .getAbsolutePath()));
                    }
                } else {
                    // checks and creates the parent dir
                    final File parent = file.getParentFile();
                    // Parents are created for file entries whose directory entries are missing or
                    // come later in the archive; the result of mkdirs is not checked.
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // copy the content
                    fos = new FileOutputStream(file);
                    // The tar stream reads only up to the end of the current entry, so ioCopy
                    // stops at the entry boundary.
                    ioCopy(tin, fos);
                    // closes it
                    fos.close();
                    fos = null;
                }
                // Both directories and files are added to the result, in archive order.
                result.add(file);
                // Uncompress each file till the end of archive
                tarEntry = (TarArchiveEntry) tin.getNextEntry();
            }
        } finally {
            // 3. close the archive after having uncompressed the tar file
            if (fos != null) {
                fos.close();
            }
            if (tin != null) {
                tin.close();
            }
            if (fis != null) {
                fis.close();
            }
        }

        return result;
    }

    /**
     * <p>
     * Creates a tar gzip file from specified files and folders
     * </p>
     * 
     * @param files the source files/folders
     * @param archive the created archive tar gzip file
     * 
     * @parm files File array
     * @param archive File
     * 
     * @throws IOException if any error occurs. Some files have been copied to archive.
     * @throws ArchiveException if any error occurs.
     */
    public static void tgz(File[] files, File archive) throws IOException,
        ArchiveException {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        GzipCompressorOutputStream gzipOutputStream = null;
        TarArchiveOutputStream tarOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(archive);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            gzipOutputStream = new GzipCompressorOutputStream(bufferedOutputStream);
            tarOutputStream = new TarArchiveOutputStream(gzipOutputStream);

            for (File f : files) {
                addEntry(tarOutputStream, f, "");
            }
        } finally {
            // finish writes the tar trailer; the streams are then closed from the outermost
            // wrapper inward.
            if (tarOutputStream != null) {
                tarOutputStream.finish();

                tarOutputStream.close();
            }
            if (gzipOutputStream != null) {
                gzipOutputStream.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * <p>
     * Add a file entry to a tar file.
     * </p>
     * 
     * @param out the tar file output
     * @param file the file
     * @parm the prefix to relative file path
     * 
     * @param out TarArchiveOutputStream
     * @param file File
     * @param prefix String
     * 
     * @throws IOException if any error occurs.
     */
    private static void addEntry(TarArchiveOutputStream out, File file,
            String prefix) throws IOException {
        final String entryName = prefix + file.getName();
        // The entry takes its size and mode from the file, so the bytes copied below must match
        // that size.
        final TarArchiveEntry archiveEntry = new TarArchiveEntry(file, entryName);
        out.putArchiveEntry(archiveEntry);

        if (file.isFile()) {
            final FileInputStream fis = new FileInputStream(file);
            try {
                ioCopy(fis, out);
            } finally {
                fis.close();
            }
            // Each entry is closed only after its content has been written.
            out.closeArchiveEntry();
        } else {
            // A directory entry has no content, so it is closed at once and its children follow
            // with the prefix "name/".
            out.closeArchiveEntry();
            final File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                System.out.println(child.getName());
                // Children are stored under their parent's entry name, so for example "conf/a.xml"
                // keeps its relative layout.
                addEntry(out, child, entryName + "/");
            }
        }
    }

    /**
     * <p>
     * Copies all bytes from the input stream to the output stream.
     * </p>
     * 
     * @param from the input source
     * @param to the output target
     * 
     * @parm from InputStream
     * @parm to OutputStream
     * 
     * @throws IOException if any error occurs.
     */
    public static void ioCopy(InputStream from, OutputStream to) throws IOException {
        // Copies until read returns -1; neither stream is closed here, so the caller keeps
        // ownership of both.
        final byte[] buff = new byte[4096];
        int count = from.read(buff);
        while (count >= 0) {
            to.write(buff, 0, count);
            count = from.read(buff);
        }
    }

}
