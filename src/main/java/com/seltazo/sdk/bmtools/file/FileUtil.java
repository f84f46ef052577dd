/*
 * Static helpers that move bytes between byte arrays and files on the local file system: appending
 * or overwriting byte ranges, reading whole files or slices, copying, moving, renaming and
 * deleting files and directory trees. Most write helpers report the outcome as an int code, where
 * 0 means success, -1 means an exception was caught and printed, and -2 or -3 mean the arguments
 * were rejected before any file was opened. Read helpers return null instead of throwing.
 * appendFileContent relies on ensureParentDir to create the destination's parent, and
 * getImageExtension relies on readBytes to fetch the first two bytes of a file.
 */
package com.seltazo.sdk.bmtools.file;

import com.seltazo.sdk.bmtools.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;

public class FileUtil {

    public FileUtil() {
        super();
    }

    /**
     * The final path is dirName + childPath + fileName, joined by plain concatenation, so each
     * part must carry its own separator. Only dirName is created if missing: with "/data/",
     * "logs/" and "a.txt", a missing /data/logs makes createNewFile throw, and the result is -1.
     */
    public static int appendToPath(String dirName, String childPath, String fileName, byte[] data) {
        String newFileName = childPath + fileName;
        return appendToDirFile(dirName, newFileName, data);
    }

    /**
     * Returns -2 for null data, -1 on any exception and 0 on success. An empty array is accepted
     * here and only ensures the file exists. dirPath is created with all its parents, and the file
     * path is dirPath + fileName with no separator added.
     */
    public static int appendToDirFile(String dirPath, String fileName, byte[] data) {
        if (data == null) {
            return -2;
        }

        BufferedOutputStream bout = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String filePath = dirPath + fileName;
            File file = new File(filePath);

            if (!file.exists()) {
                file.createNewFile();
            }
            bout = new BufferedOutputStream(new FileOutputStream(file, true));
            bout.write(data);
            bout.flush();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike appendToDirFile, an empty array is rejected with -2. The missing parent directories
     * are not created, so a path under one fails when the stream opens and yields -1.
     */
    public static int appendToFile(String path, byte[] data) {
        int ret = 0;
        FileOutputStream out = null;
        if (data == null || data.length == 0) {
            return -2;
        }
        try {
            out = new FileOutputStream(path, true);
            out.write(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * The range check only covers the upper bound. A negative offset or count passes it, reaches
     * write, and the resulting exception is caught and reported as -1 after the file has already
     * been opened in append mode.
     */
    public static int appendRange(String path, byte[] data, int offset, int count) {
        if (data == null || data.length == 0 || data.length < offset + count) {
            return -2;
        }
        int ret = 0;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, true);
            out.write(data, offset, count);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Close errors are swallowed, so callers cannot tell whether buffered data reached the
     * stream's target.
     */
    public static void closeQuietly(final OutputStream outStream) {
        try {
            if (null != outStream) {
                outStream.close();
            }
        } catch (IOException ioe) {
        }
    }

    public static void closeQuietly(final Reader input) {
        try {
            if (null != input) {
                input.close();
            }
        } catch (IOException ioe) {
        }
    }

    public static void closeQuietly(final Writer output) {
        try {
            if (null != output) {
                output.close();
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * Walks depth first, so each directory's children are deleted before the directory itself,
     * since File.delete does not remove a non-empty directory. The result is true whenever the
     * input existed, even if some deletes failed. For a plain file, delete runs twice and the
     * second call is harmless.
     */
    public static final boolean deleteRecursively(final File fileOrDirectory) {
        if (null == fileOrDirectory || !fileOrDirectory.exists()) {
            return false;
        }

        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] subFiles = fileOrDirectory.listFiles();
            if (null != subFiles) {
                for (int i = 0; i < subFiles.length; i++) {
                    deleteRecursively(subFiles[i]);
                }
            }
        }
        fileOrDirectory.delete();
        return true;
    }

    /**
     * Moves by copying and then deleting, so it also works across file systems where a rename
     * would not. For a directory, the destination is made with mkdir, which creates one level
     * only. The returned value comes from the last child processed, and an empty source directory
     * yields false and is left in place.
     */
    public static final boolean moveFile(File src, File dest) {
        boolean result = false;

        if (src.exists()) {
            if (src.isDirectory()) {
                if (!dest.exists()) {
                    dest.mkdir();
                }
                File[] srcfiles = src.listFiles();
                // After each child that moved, the source directory is asked to delete itself.
                // That only succeeds once no entries remain in it.
                for (File file : srcfiles) {
                    File newFile = new File(dest.getPath(), file.getName());
                    result = moveFile(file, newFile);
                    if (result) {
                        src.delete();
                    }
                }
            } else {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(src);
                    out = new FileOutputStream(dest);
                    // Copies through a 64 KiB buffer. The source is deleted only after the whole
                    // loop and the flush have succeeded.
                    byte[] buffer = new byte[65536];
                    int len = -1;

                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }

                    out.flush();
                    src.delete();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != in) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (null != out) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Opens with append set to false, so any existing content is replaced. Returns -2 for null
     * data, -3 when offset + count runs past the array, -1 on an I/O failure and 0 otherwise.
     */
    public static int writeBytes(String path, byte[] data, int offset, int count) {
        int ret = 0;
        FileOutputStream out = null;

        if (data == null) {
            return -2;
        }

        if (data.length < offset + count) {
            return -3;
        }

        try {
            out = new FileOutputStream(path, false);
            out.write(data, offset, count);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * The two names are appended directly to filePath, so filePath needs a trailing separator. A
     * missing source is silently ignored, and the result of renameTo is discarded.
     */
    public static final void renameFile(String filePath, String oldName, String newName) {
        if (null == filePath || null == oldName || null == newName) {
            return;
        }

        File oldfile = new File(filePath + oldName);
        File newfile = new File(filePath + newName);

        if (oldfile.exists()) {
            oldfile.renameTo(newfile);
        }
    }

    /**
     * Deletes only the direct entries. A subdirectory that still has contents survives because
     * File.delete does not remove non-empty directories. The result is true for any existing
     * directory, whatever the deletes did.
     */
    public static final boolean clearDirectory(File fileOrDirectory) {
        if (null == fileOrDirectory || !fileOrDirectory.exists() || !fileOrDirectory.isDirectory()) {
            return false;
        }

        File[] contents = fileOrDirectory.listFiles();

        for (int i = 0; i < contents.length; i++) {
            contents[i].delete();
        }

        return true;
    }

    /**
     * A bufferSize of -1 means the whole file. For any other size, the range must lie fully inside
     * the file, or null is returned. For example, asking a 10-byte file for offset 8 with size 5
     * gives null, where readFileRange would return 2 bytes.
     */
    public static byte[] readBytes(String filePath, int offset, int bufferSize) {
        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }

        if (bufferSize == -1) {
            bufferSize = (int) file.length();
        }

        // This check also rejects empty files when the size is -1, because their length turns into
        // a bufferSize of 0.
        if (offset < 0 || bufferSize <= 0 || offset + bufferSize > (int) file.length()) {
            return null;
        }

        RandomAccessFile raf = null;
        byte[] buffer = null;
        try {
            raf = new RandomAccessFile(filePath, "r");

            buffer = new byte[bufferSize];

            raf.seek(offset);
            raf.readFully(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return buffer;
    }

    /**
     * Same contract as readBytes, except that a range running past the end is shortened instead of
     * rejected.
     */
    public static byte[] readFileRange(String filePath, int offset, int bufferSize) {
        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }

        if (bufferSize == -1) {
            bufferSize = (int) file.length();
        }

        if (offset < 0) {
            return null;
        }

        if (bufferSize <= 0) {
            return null;
        }

        // Clamp the range to the end of the file
        if (offset + bufferSize > (int) file.length()) {
            // For a 10-byte file, offset 8 with size 5 becomes size 2. An offset of exactly 10
            // gives size 0 and an empty array. An offset past the end gives a negative size, whose
            // array allocation throws, and that ends with null.
            bufferSize = (int) file.length() - offset;
        }

        RandomAccessFile raf = null;
        byte[] buffer = null;
        try {
            raf = new RandomAccessFile(filePath, "r");
            buffer = new byte[bufferSize];
            raf.seek(offset);
            raf.readFully(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * A null path counts as success. The result is true when nothing exists at the path
     * afterwards, whether it was deleted now or never existed.
     */
    public static final boolean deleteFile(String filePath) {
        if (null == filePath) {
            return true;
        }

        File file = new File(filePath);

        return !file.exists() || file.delete();
    }

    /**
     * The destination is truncated by FileOutputStream before the transfer. The returned count is
     * the source size, not the value reported by transferFrom. Any exception gives -1 without
     * printing, and both channels are still closed by the finally block.
     */
    public static long copyFile(String srcName, String destName) {
        FileChannel srcChannel = null;
        FileChannel destChannel = null;
        long writedBytes = 0;
        try {
            srcChannel = new FileInputStream(srcName).getChannel();
            destChannel = new FileOutputStream(destName).getChannel();
            destChannel.transferFrom(srcChannel, 0, srcChannel.size());

            writedBytes = srcChannel.size();
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
            } catch (IOException e) {
            }
            try {
                if (destChannel != null) {
                    destChannel.close();
                }
            } catch (IOException e) {
            }
        }
        return writedBytes;
    }

    /**
     * Unlike the concatenating helpers above, the File constructor supplies the separator. For
     * example, "dir" and "a.txt" give "dir/a.txt" on a system that uses "/".
     */
    public static String combinePath(String parent, String child) {
        File parentFile = new File(parent);
        File childFile = new File(parentFile, child);
        return childFile.getPath();
    }

    /**
     * Returns false for a rejected or missing source. It also returns false when reading or
     * writing fails. The destination's parent is created first; ensureParentDir's own result is
     * ignored, and opening the output stream is what decides success.
     */
    public static boolean appendFileContent(String srcPath, String destPath) {
        boolean result = false;
        if (Util.isNullOrNil(srcPath) || Util.isNullOrNil(destPath)) {
            return result;
        }

        File src = new File(srcPath);
        if (!src.exists()) {
            return result;
        }
        File dest = new File(destPath);
        ensureParentDir(destPath);

        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest, true);
            // Appends the source through a 1 KiB buffer. Only a loop that completes and flushes
            // sets the result to true.
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    public static void closeQuietly(final InputStream inputStream) {
        try {
            if (null != inputStream) {
                inputStream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null or missing path yields 0, which cannot be told apart from an existing empty file.
     */
    public static long getFileLength(String filePath) {
        long len = 0;

        if (null != filePath) {
            File file = new File(filePath);

            if (file.exists()) {
                len = file.length();
            }
        }

        return len;
    }

    /**
     * Reads the first two bytes and compares them with the leading signature bytes of BMP, JPEG,
     * PNG and GIF files. Unmatched content still defaults to ".jpg". Files shorter than two bytes
     * make readBytes return null, so the result stays null.
     */
    public static final String getImageExtension(String filePath) {
        String extension = null;

        if (filePath != null && !filePath.equals("")) {
            // Detect the image type from the first two bytes of the file
            byte[] buf = readBytes(filePath, 0, 2);
            if (buf != null && buf.length >= 2) {
                int firstByte = buf[0];
                // Java bytes are signed, so 256 is added to get the 0-255 value. For example, a
                // stored 0xFF reads as -1 and becomes 255 before the comparison.
                if (firstByte < 0) {
                    firstByte += 256;
                }

                int secondByte = buf[1];
                if (secondByte < 0) {
                    secondByte += 256;
                }

                if (firstByte == 66 && secondByte == 77) {
                    extension = ".bmp";
                } else if (firstByte == 255 && secondByte == 0xd8) {
                    extension = ".jpg";
                } else if (firstByte == 0x89 && secondByte == 80) {
                    extension = ".png";
                } else if (firstByte == 71 && secondByte == 73) {
                    extension = ".gif";
                } else {
                    extension = ".jpg";
                }
            }
        }
        return extension;
    }

    public static final boolean fileExists(String filePath) {
        return null != filePath && (new File(filePath)).exists();
    }

    /**
     * Returns the text after the last dot of the file name, without the dot, or "" when there is
     * none. For example, "a/b.tar.gz" gives "gz". A leading dot (".bashrc") or a trailing dot
     * ("x.") also gives "".
     */
    public static final String getFileExtension(String filePath) {
        String extension = "";

        if (null != filePath && filePath.length() > 0) {
            String fileName = new File(filePath).getName();
            int dotOffset = fileName.lastIndexOf('.');

            if ((dotOffset > 0) && (dotOffset != (fileName.length() - 1))) {
                extension = fileName.substring(dotOffset + 1);
            }
        }

        return extension;
    }

    /**
     * Only a name with a dot is reduced to the bare name: "dir/photo.jpg" gives "photo". A name
     * without a dot gives back the full path, so "dir/README" stays "dir/README". ".cfg" gives "".
     */
    public static final String getFileNameWithoutExtension(String filePath) {
        String fileName = "";

        if (null != filePath && filePath.length() > 0) {
            // Without a dot the given path is returned unchanged
            fileName = filePath;
            String onlyFileName = new File(filePath).getName();
            int dotOffset = onlyFileName.lastIndexOf('.');

            if (dotOffset >= 0) {
                if (dotOffset == 0) {
                    fileName = "";
                } else {
                    fileName = onlyFileName.substring(0, dotOffset);
                }
            }
        }

        return fileName;
    }

    /**
     * Splits on "/" and creates each level in turn, always starting from the root. For example,
     * "/a/b" splits into "", "a" and "b"; the empty part is skipped and the directories "//a" and
     * "//a/b" are built, and java.io.File collapses the doubled separator. A path without any "/"
     * splits into one part, fails the length check and returns false.
     */
    public static final boolean ensureDirectory(String directoryPath) {
        boolean ret = false;

        if (!Util.isNullOrNil(directoryPath)) {
            File file = new File(directoryPath);
            if (file.exists() && file.isDirectory()) {
                ret = true;
            } else {
                String[] pathSplits = directoryPath.split("/");
                if (null != pathSplits) {
                    String curParent = "/";
                    if (pathSplits.length >= 2) {
                        for (int i = 0; i < pathSplits.length; ++i) {
                            if (Util.isNullOrNil(pathSplits[i])) {
                                continue;
                            }
                            curParent = curParent + "/" + pathSplits[i];
                            File subDir = new File(curParent);
                            // A plain file in the way is moved aside before creating the directory
                            if (subDir.isFile()) {
                                // The blocking file is renamed with the suffix "_mmbak" so that
                                // mkdir can use its name. If the rename fails, the method stops
                                // with false.
                                if (!subDir.renameTo(new File(curParent + "_mmbak"))) {
                                    return ret;
                                }
                            }

                            // mkdir creates one level only, which works because each earlier level
                            // was made on a previous pass. Any failure returns false and leaves
                            // the levels already created in place.
                            if (!subDir.exists() && !subDir.mkdir()) {
                                return ret;
                            }
                        }
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * FileReader decodes with the platform's default charset. The text is gathered in 1 KiB
     * chunks. An IOException is passed on to the caller after the finally block has closed the
     * reader.
     */
    public static String readTextFile(String path) throws IOException {
        StringBuffer text = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));

            int count = 0;
            char[] buffer = new char[1024];
            while ((count = reader.read(buffer)) != -1) {
                text.append(String.valueOf(buffer, 0, count));
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return text.toString();
    }

    /**
     * File.list returns null when the path is not a directory or cannot be read, so callers must
     * check for null before iterating.
     */
    public static String[] listFileNames(String path) {
        File file = new File(path);
        return file.list();
    }

    /**
     * Returns true when the path itself already exists, or when mkdirs creates the missing parent.
     * It returns false when the parent already existed, when the path has no "/" past its first
     * character (such as "/x" or "x"), or when creation fails. Only "/" is treated as a separator.
     */
    public static boolean ensureParentDir(String path) {
        boolean result = false;

        if (Util.isNullOrNil(path)) {
            return result;
        }

        File file = new File(path);
        if (file.exists()) {
            result = true;
            return result;
        }

        int parentEnd = path.lastIndexOf("/");

        String parent = "";

        if (parentEnd > 0) {
            parent = path.substring(0, parentEnd);
        } else {
            return result;
        }

        File parentDir = new File(parent);
        if (!parentDir.exists()) {
            result = parentDir.mkdirs();
        }

        return result;
    }
}
