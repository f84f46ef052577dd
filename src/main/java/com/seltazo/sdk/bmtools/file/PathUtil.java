/*
 * Creates a directory, then returns a path in it whose file name is the prefix, then the name and
 * an underscore when a name is given, then random hex. The only state is one Random shared by all
 * calls.
 */
package com.seltazo.sdk.bmtools.file;

import java.io.File;
import java.util.Random;

/**
 * Builds the path of a temporary file, making its directory.
 */
public class PathUtil {
    private static final Random random = new Random();

    /**
     * Makes rootDir (plus subDir when given) and returns a file path in it: prefix, name when
     * given, then randomBytes random bytes in hex so that two calls do not meet.
     */
    public static String buildTempPath(String rootDir, String subDir, String prefix, String name, int randomBytes) {
        File dir = subDir == null ? new File(rootDir) : new File(rootDir, subDir);
        dir.mkdirs();
        StringBuilder fileName = new StringBuilder(prefix);
        if (name != null) {
            fileName.append(name).append('_');
        }
        for (int i = 0; i < randomBytes; i++) {
            // Each byte adds two lowercase hex digits. So prefix "rec", name "a" and randomBytes 3
            // give a name like "reca_0f9c2e", and randomBytes 0 leaves only the prefix and name.
            fileName.append(String.format("%02x", random.nextInt(256)));
        }
        return new File(dir, fileName.toString()).getPath();
    }
}
