package com.beldelix.lol3dbook.utils;

import java.io.File;

/**
 * Small static helpers which handle directories.
 * Independent from any context, version, book format or file type.
 */
public final class DirUtils {

    // It does not make sense to instantiate this utility class, therefore
    // constructor is private (no one else can call it) and has no implementation)
    private DirUtils() {
    }

    /**
     * Attach absolute or relative path to directory or filename.
     *
     * @param endSlash End path with '/'.
     * @param elements Full or partial path to be extended with new directory or filename.
     * @return Full path with new directory or filename appended.
     */
    public static String buildPath(boolean endSlash, String... elements) {
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < elements.length; i++) {
            // A separator is skipped only when both the path so far and the element start with
            // one, so the result always begins with a separator: ("a", "b") gives "/a/b", and an
            // empty element still adds "/".
            if (!(path.toString().startsWith(File.separator) && elements[i].startsWith(File.separator))) {
                path.append(File.separator);
            }
            path.append(elements[i]);
        }
        // With no elements the result is "" or, with endSlash, "/".
        if (endSlash && !path.toString().endsWith(File.separator)) {
            path.append(File.separator);
        }
        return path.toString();
    }
}
