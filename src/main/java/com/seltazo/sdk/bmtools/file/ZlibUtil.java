/*
 * Packs files and directory trees into zip archives, extracts archives, and compresses or expands
 * raw byte arrays with Deflater and Inflater. zip validates its paths, creates the output
 * directory and replaces any existing archive of the same name. It then hands the tree to
 * addToZip, which recurses and names entries relative to a base path. unzip resolves each entry
 * against the destination and throws if the entry would land outside it. compress and decompress
 * log failures and return an empty array instead of throwing.
 */
package com.seltazo.sdk.bmtools.file;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZlibUtil
{
  private static final String ARG_NULL_MSG = "argument is null";
  private static final String TAG = "bm.sdk.tool.ZlibUtil";
  private static final String ZIP_PATH_ERROR_MSG = "zipPath must not be the child directory of srcPath.";
  
  /**
   * Writes one entry for each regular file below file, so empty directories do not appear in the
   * archive; a null file is ignored, and a file outside basePath keeps its full absolute path as
   * the entry name.
   */
  public static void addToZip(String basePath, File file, ZipOutputStream zipStream)
    throws Exception
  {
    if (file != null) {
      if (file.isFile())
      {
        byte[] buffer = new byte[1024];
        String entryName = file.getAbsolutePath();
        // Example: basePath "/a/b" (or "/a/b/") and file "/a/b/c/d.txt" give the entry "c/d.txt".
        // The separator after basePath is stripped as well.
        String basePrefix = new File(basePath).getAbsolutePath() + File.separator;
        if (entryName.startsWith(basePrefix)) {
          entryName = entryName.substring(basePrefix.length());
        }
        zipStream.putNextEntry(new ZipEntry(entryName));
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        for (;;)
        {
          int read = inputStream.read(buffer, 0, 1024);
          if (read == -1) {
            break;
          }
          zipStream.write(buffer, 0, read);
        }
        inputStream.close();
        zipStream.closeEntry();
      }
      else
      {
        File[] children = file.listFiles();
        for (int i = 0; i < children.length; i++)
        {
          children[i].getAbsolutePath().indexOf(file.getAbsolutePath());
          addToZip(basePath, children[i], zipStream);
        }
      }
    }
  }
  
  /**
   * Compresses the whole array at once with default Deflater settings, producing a zlib stream; on
   * failure it logs and returns an empty array rather than throwing.
   */
  public static byte[] compress(byte[] data)
  {
    byte[] result = new byte[0];
    Deflater deflater = new Deflater();
    deflater.reset();
    deflater.setInput(data);
    deflater.finish();
    // The output buffer starts at the input size and grows as needed.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
    try
    {
      byte[] buffer = new byte[1024];
      while (!deflater.finished())
      {
        // deflate returns how many bytes it put in buffer, at most 1024, and finished turns true
        // once the end of stream requested by finish has been emitted.
        outputStream.write(buffer, 0, deflater.deflate(buffer));
      }
      result = outputStream.toByteArray();
    }
    catch (Exception e)
    {
      Logger.errorf("bm.sdk.tool.ZlibUtil", "compress failed!!!, %s", new Object[] { e.toString() });
      e.printStackTrace();
    }
    finally
    {
      try
      {
        outputStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // end frees the native zlib memory and runs after the try, so both the success path and the
    // caught-failure path release it.
    deflater.end();
    return result;
  }
  
  /**
   * Expands a zlib stream back into bytes; on corrupt or truncated input it logs and returns an
   * empty array, discarding any partial output.
   */
  public static byte[] decompress(byte[] data)
  {
    byte[] result = new byte[0];
    Inflater inflater = new Inflater();
    inflater.reset();
    inflater.setInput(data);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
    try
    {
      byte[] buffer = new byte[1024];
      while (!inflater.finished())
      {
        int count = inflater.inflate(buffer);
        // Input that ends before the stream does would leave inflate returning 0 for ever.
        if (count == 0 && inflater.needsInput()) {
          throw new java.util.zip.DataFormatException("truncated input");
        }
        outputStream.write(buffer, 0, count);
      }
      result = outputStream.toByteArray();
    }
    catch (Exception e)
    {
      Logger.errorf("bm.sdk.tool.ZlibUtil", "decompress failed!!!, %s", new Object[] { e.toString() });
      e.printStackTrace();
    }
    finally
    {
      try
      {
        outputStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    inflater.end();
    return result;
  }
  
  /**
   * Extracts every entry of the archive under destPath and overwrites files that already exist;
   * with useOwnFolder, "/sd/x.zip" into "/out" goes to "/out/x", and a name without a dot is used
   * whole.
   */
  public static void unzip(String zipFilePath, String destPath, boolean useOwnFolder)
    throws Exception
  {
    if ((Util.isNullOrNil(zipFilePath)) || (Util.isNullOrNil(destPath))) {
      throw new IllegalArgumentException("argument is null");
    }
    File srcFile = new File(zipFilePath);
    if (useOwnFolder)
    {
      // Extract into a folder named after the archive without its extension.
      String name = srcFile.getName();
      if (!Util.isNullOrNil(name) && name.lastIndexOf(".") != -1) {
        name = name.substring(0, name.lastIndexOf("."));
      }
      destPath = destPath + File.separator + name;
    }
    File destDir = new File(destPath);
    if ((!destDir.exists()) || (!destDir.isDirectory())) {
      destDir.mkdirs();
    }
    String destCanonical = destDir.getCanonicalPath();
    // Adding the trailing separator makes the prefix test reject sibling paths such as "/out/x2"
    // when the target is "/out/x".
    String destPrefix = destCanonical.endsWith(File.separator) ? destCanonical : destCanonical + File.separator;
    byte[] buffer = new byte[1024];
    // Closing the ZipFile also closes the entry streams taken from it.
    try (ZipFile zipFile = new ZipFile(srcFile))
    {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements())
      {
        ZipEntry entry = entries.nextElement();
        String entryPath = destPath + File.separator + entry.getName();
        // Canonical paths resolve ".." and symbolic links, so an entry named "../a" resolves
        // outside the target and aborts the extraction with IOException; entries already written
        // stay on disk.
        String entryCanonical = new File(entryPath).getCanonicalPath();
        if (!entryCanonical.equals(destCanonical) && !entryCanonical.startsWith(destPrefix)) {
          throw new IOException("zip entry is outside of the target dir: " + entry.getName());
        }
        // Parent directories are made first because a file entry may come before, or without, an
        // entry for its directory.
        int separatorIndex = entryPath.lastIndexOf(File.separator);
        String parentPath = separatorIndex != -1 ? entryPath.substring(0, separatorIndex) : "";
        File parentDir = new File(parentPath);
        if ((!parentDir.exists()) || (!parentDir.isDirectory())) {
          parentDir.mkdirs();
        }
        File entryFile = new File(entryPath);
        // A directory entry only makes its directory.
        if (entry.isDirectory())
        {
          entryFile.mkdirs();
          continue;
        }
        if (entryFile.exists())
        {
          entryFile.delete();
        }
        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(entryFile));
             BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry)))
        {
          for (;;)
          {
            int read = inputStream.read(buffer, 0, 1024);
            if (read == -1) {
              break;
            }
            outputStream.write(buffer, 0, read);
          }
          outputStream.flush();
        }
      }
    }
  }
  
  /**
   * Archives srcPath, either one file or a directory tree, into zipPath/zipName, creating zipPath
   * when it is missing and deleting an earlier archive of that name.
   */
  public static void zip(String srcPath, String zipPath, String zipName)
    throws Exception
  {
    if ((Util.isNullOrNil(srcPath)) || (Util.isNullOrNil(zipPath)) || (Util.isNullOrNil(zipName))) {
      throw new IllegalArgumentException("argument is null");
    }
    ZipOutputStream zipStream = null;
    try
    {
      File srcFile = new File(srcPath);
      // Stops the archive from being written inside the tree being read: srcPath "/a" with zipPath
      // "/a/out" is rejected, while "/ab" passes because the trailing separator is compared too.
      if ((srcFile.isDirectory()) && (new File(zipPath).getAbsolutePath() + File.separator).startsWith(srcFile.getAbsolutePath() + File.separator)) {
        throw new IllegalArgumentException("zipPath must not be the child directory of srcPath.");
      }
      File zipDir = new File(zipPath);
      if ((!zipDir.exists()) || (!zipDir.isDirectory())) {
        zipDir.mkdirs();
      }
      String zipFilePath = zipPath + File.separator + zipName;
      File zipFile = new File(zipFilePath);
      if (zipFile.exists())
      {
        zipFile.delete();
      }
      CheckedOutputStream checkedStream = new CheckedOutputStream(new FileOutputStream(zipFile), new CRC32());
      zipStream = new ZipOutputStream(checkedStream);
      if (srcFile.isFile())
      {
        // For a single file the base becomes its parent directory, so "/a/b/c.txt" is stored as
        // the entry "c.txt".
        int separatorIndex = srcPath.lastIndexOf(File.separator);
        if (separatorIndex != -1) {
          srcPath = srcPath.substring(0, separatorIndex);
        }
      }
      addToZip(srcPath, srcFile, zipStream);
      zipStream.flush();
    }
    finally
    {
      // Closing the ZipOutputStream writes the archive's central directory and closes the file
      // stream beneath it; a failure at this point is only printed.
      if (zipStream != null)
      {
        try
        {
          zipStream.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
