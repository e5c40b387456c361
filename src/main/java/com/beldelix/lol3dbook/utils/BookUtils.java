package com.beldelix.lol3dbook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class BookUtils {
    public static final String BOOK_IDENTIFIER = "com.beldelix.lol3dbook";
    public static final String CHAMPIONS_T_SHIRTS_JSON_FILENAME = "champions_merchandise_urls.json";

    private static final int DEFAULT_VERSION = 0;
    private static final String BOOK_DIR_NAME = "bookContent";
    private static final String PREFERENCES_NAME = "bookPreferences";
    private static final String PREF_VERSION = "version";

    /**
     * Resolve "<i>file paths</i>" that start with "<code>../</code>"
     * (for going up in folder structure).
     *
     * @param parent  "<b>Parent directory</b> where file to parse lies.
     *                <b>MUST NOT BE FORM A FORMATTED FILE PATH ITSELF!</b>"
     * @param relFile "<i>File path</i>" to be normalized.
     * @return Normalized "<i>file path</i>".
     */
    public static String normalizePath(String parent, String relFile) {
        // Only leading "../" segments are resolved; each removes three characters and moves one
        // directory up, so parent "/a/b/c" with "../../x.html" gives "/a/x.html".
        File dir = new File(parent);
        if (relFile.startsWith("../")) {
            while (relFile.startsWith("../")) {
                relFile = relFile.substring(3, relFile.length());
                // Going above the root makes dir null, and the result is then relFile alone.
                dir = dir.getParentFile();
            }
        }
        return new File(dir, relFile).getPath();
    }

    /**
     * @param context Android context.
     * @return a bookcontent directory in the apps internal storage.
     */
    public static File getBookDir(Context context) {
        // Created on first use so callers can write into it directly.
        File returnFile = new File(context.getFilesDir() + File.separator + BOOK_DIR_NAME);
        if (!returnFile.exists()) {
            returnFile.mkdirs();
        }
        return returnFile;
    }

    public static File getTShirtJsonFile(Context context) {
        File bookDir = getBookDir(context);
        // Only builds the path; the file itself is neither created nor checked here.
        String path = DirUtils.buildPath(
                false,
                bookDir.getAbsolutePath(),
                "data",
                "common",
                CHAMPIONS_T_SHIRTS_JSON_FILENAME
        );
        return new File(path);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setBookVersion(Context context, int version) {
        // apply() stores asynchronously, but the new value is already visible to getBookVersion.
        getPreferences(context).edit().putInt(PREF_VERSION, version).apply();
    }

    public static int getBookVersion(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when no version has been stored yet.
        return preferences.getInt(PREF_VERSION, DEFAULT_VERSION);
    }
}
