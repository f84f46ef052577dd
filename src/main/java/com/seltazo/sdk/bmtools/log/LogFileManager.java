/*
 * Tracks the log files in two directories: plain files named by Util.getLogFileDate and capped at
 * ten, and encrypted zip files named by creation time, which CrashHandler uses for crash traces.
 * init must run first, since it builds both lists and is the only path that sets ready. Logger and
 * CrashHandler check isReady before writing. New files get their header written when created here.
 */
package com.seltazo.sdk.bmtools.log;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.file.FileUtil;
import com.seltazo.sdk.bmtools.logfile.CompressedLogFile;
import com.seltazo.sdk.bmtools.logfile.EncryptedLogFile;
import com.seltazo.sdk.bmtools.logfile.LogFile;
import com.seltazo.sdk.bmtools.logfile.LogWriter;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public enum LogFileManager {
    instance;

    private static final String TAG = "bm.sdk.debug.LogFileManager";

    private static final int MAX_NORMAL_FILES = 10;

    private boolean ready = false;

    private List<LogFile> normalFiles;

    private List<LogFile> zipFiles;

    private String normalDir;

    private String zipDir;

    /**
     * Sets ready even when the directory listing is null, so a missing zip directory still lets
     * logging start with an empty list.
     */
    private void setZipDir(String zipDir) {
        this.zipDir = zipDir;
        this.zipFiles = new LinkedList<LogFile>();
        String[] list = FileUtil.listFileNames(this.zipDir);
        if (list == null) {
            ready = true;
            return;
        }

        for (String logFileName : list) {
            // An entry named "zip" is skipped, so it is never treated as a log file.
            if (logFileName.equals("zip")) {
                continue;
            }
            LogFile logFile = new EncryptedLogFile(logFileName, this.zipDir);
            zipFiles.add(logFile);
        }

        ready = true;
    }

    private void setNormalDir(String normalDir) {
        this.normalDir = normalDir;
        this.normalFiles = new LinkedList<LogFile>();
        String[] list = FileUtil.listFileNames(this.normalDir);
        if (list == null) {
            return;
        }

        for (String logFileName : list) {
            if ("zip".equals(logFileName)) {
                continue;
            }

            LogFile aLogFile = new CompressedLogFile(logFileName, this.normalDir);
            normalFiles.add(aLogFile);
        }
        // Sorted with LogFile's own ordering, so the head of the list is what getNormalLogFile
        // removes first when trimming.
        Collections.sort(normalFiles);
    }

    public LogFile findNormalFile(String fileName) {
        Iterator<LogFile> iterator = normalFiles.iterator();

        while (iterator.hasNext()) {
            LogFile logFile = iterator.next();
            if (logFile.getFileName().equals(fileName)) {
                return logFile;
            }
        }
        return null;
    }

    /**
     * remove from the list and from the disk
     */
    public boolean removeZipFile(LogFile logFile) {
        // The file is deleted only if it was in the list, because && stops before delete
        // otherwise.
        return zipFiles.remove(logFile) && logFile.delete();
    }

    public List<LogFile> getZipFiles() {
        return zipFiles;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reuses the file whose name equals the current date name, falling back to "default" when none
     * is given; otherwise it creates that file, writes its header and appends it.
     */
    public LogWriter getNormalLogFile() {
        String currentFileName = Util.getLogFileDate();
        if (Util.isNullOrNil(currentFileName)) {
            currentFileName = "default";
        }

        Iterator<LogFile> iterator = normalFiles.iterator();
        while (iterator.hasNext()) {
            LogFile logFile = iterator.next();
            if (logFile.getFileName().equals(currentFileName)) {
                return logFile;
            }
        }

        LogFile newLogFile = new CompressedLogFile(currentFileName, normalDir);
        normalFiles.add(newLogFile);
        newLogFile.writeHeader();
        // Removes from the head until ten remain: with ten files, adding an eleventh deletes the
        // one at index 0. A failed delete is only logged, and the file is still dropped from the
        // list.
        while (normalFiles.size() > MAX_NORMAL_FILES) {
            LogFile deleteFile = normalFiles.remove(0);
            if (!deleteFile.delete()) {
                Logger.debug(TAG, "normalLogFile delete error");
            }
        }

        return newLogFile;
    }

    public LogWriter createZipLogFile() {
        // Two calls within the same millisecond get the same name.
        String newFileName = String.valueOf(System.currentTimeMillis());
        LogFile newFile = new EncryptedLogFile(newFileName, zipDir);
        newFile.writeHeader();
        zipFiles.add(newFile);

        return newFile;
    }

    /**
     * The normal directory is set first, so ready is set only after both lists exist.
     */
    public void init(String normalDir, String zipDir) {
        setNormalDir(normalDir);
        setZipDir(zipDir);
    }
}
