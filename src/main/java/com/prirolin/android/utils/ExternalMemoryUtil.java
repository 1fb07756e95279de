package com.prirolin.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Util for external memory directories
 * !!!!!!!!!!!!!!!!!!!!!!!!!!
 * CHECK IF EXTERNAL MEMORY IS WRITABLE FIRST USING METHOD isExternalStorageWritable()
 */
public class ExternalMemoryUtil {

    /**
     * @param directoryName null for main, for other values see Enviroment class
     * @return file or null if external storage is not available
     */
    public static File getDirectory(Context context, String directoryName) {
        // getExternalFilesDir points into app-specific storage that is removed with the app. The
        // system creates the directory when needed.
        return context.getExternalFilesDir(directoryName);
    }

    /**
     * @param directoryName null for main, for other values see Enviroment class
     * @return absolute path of directory or null if external storage is not available
     */
    public static String getDirectoryPath(Context context, String directoryName) {
        File directory = getDirectory(context, directoryName);
        return directory != null ? directory.getAbsolutePath() : null;
    }

    /**
     * This method does not create the file. It just create instance of the file.
     *
     * @param fileName      name of file
     * @param directoryName null for main, for other values see Enviroment class
     * @return file or return null if external storage is not available
     */
    public static File getFile(Context context, String directoryName, String fileName) {
        File directory = getDirectory(context, directoryName);
        // Only builds a path, so nothing on disk changes. fileName is resolved inside the
        // directory.
        return directory != null ? new File(directory, fileName) : null;
    }

    /**
     * This method does not create the file. It just create instance of the file.
     *
     * @param fileName      name of file
     * @param directoryName null for main, for other values see Enviroment class
     * @return absolute path of file or null if external storage is not available
     */
    public static String getFilePath(Context context, String directoryName, String fileName) {
        File file = getFile(context, directoryName, fileName);
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * @param fileName      name of file
     * @param directoryName null for main, for other values see Enviroment class
     * @return true only if the directory is available and file exists
     */
    public static boolean existFile(Context context, String directoryName, String fileName) {
        File file = getFile(context, directoryName, fileName);
        return file != null && file.exists();
    }

    /**
     * @param fileName      name of file
     * @param directoryName null for main, for other values see Enviroment class
     * @return true only if the directory is available and file was deleted
     */
    public static boolean deleteFile(Context context, String directoryName, String fileName) {
        File file = getFile(context, directoryName, fileName);
        // Also returns false when the file did not exist.
        return file != null && file.delete();
    }

    /**
     * IMPORTANT METHOD -> use it before any save or delete
     *
     * @return if external memory is writeable
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. A read-only mount, a removed card or any other state returns
        // false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
