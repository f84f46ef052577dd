/*
 * Base for log files named by a directory and a file name: subclasses supply a Codec, and
 * writeRecord encodes each byte array and appends it to the file, so the file is a sequence of
 * encoded records. The codec is created on the first write and kept for the instance. Files
 * compare and test equal by file name alone.
 */
package com.seltazo.sdk.bmtools.logfile;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.file.FileUtil;
import com.seltazo.sdk.bmtools.codec.Codec;

/**
 * 日志文件
 * <p>附带写入头部信息功能,{@link #writeHeader()}</p>
 * 
 */
public abstract class LogFile implements LogWriter ,Comparable {

    public  static final String ZIP_FORMAT = "zip";

    private String fileName;
    private String dirPath;

    private Codec codec;

    public LogFile(String name, String path) {
        super();
        fileName = name;
        dirPath = path;
    }

    /**
     * 比较文件名
     * 
     * @param another
     *            保存的文件
     */
    public int compareByName(LogFile another) {
        // A null own name sorts first, even against another null name; a null other or a nameless
        // other sorts after this one; otherwise names compare lexicographically, so "a" against
        // "b" gives a negative result.
        if (fileName == null) {
            return -1;
        } else if ((another == null) || (another.fileName == null)) {
            return 1;
        } else {
            return fileName.compareTo(another.fileName);
        }
    }

    @Override
    public int compareTo(Object o) {
        // A non-LogFile argument throws ClassCastException here.
        return this.compareByName((LogFile) o);
    }

    public String getDirPath() {
        return dirPath;
    }

    public boolean delete() {
        // The path is dirPath concatenated with fileName, with no separator added.
        return FileUtil.deleteFile(dirPath + fileName);
    }

    /**
     * 写入日志文件头部信息（日期与基础信息）
     */
    public void writeHeader() {
        StringBuilder sb = new StringBuilder();
        String logfileInfos = Util.getLogFileInfoDate();
        String baseInfos = Util.getBaseInfo();

        sb.append(logfileInfos).append("\n");
        sb.append(baseInfos).append("\n");
        // The header goes through writeRecord, so it is encoded into a record like any log line.
        writeRecord(sb.toString().getBytes());
    }

    /**
     * 创建编码器
     */
    protected abstract Codec createCodec();

    /**
     * 将字节数组按照编码方式进行编码，然后添加到文件尾部
     * 
     * @param log
     *            原始字节数组
     */
    @Override
    public void writeRecord(byte[] log) {
        if (null == codec) {
            codec = createCodec();
        }
        FileUtil.appendToDirFile(dirPath, fileName, codec.encode(log));
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null) {
            if (this == o) {
                result = true;
            } else {
                try {
                    LogFile nextFile = (LogFile) o;
                    // The catch turns a non-LogFile argument or a null own fileName into false.
                    result = this.fileName.equals(nextFile.fileName);
                } catch (Exception e) {
                    result = false;
                }
            }
        }

        return result;
    }

    public String getFileName() {
        return fileName;
    }

}
