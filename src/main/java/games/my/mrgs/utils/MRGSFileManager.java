/*
 * Reads and writes whole files as byte arrays. Failures are logged, not thrown, so readFile
 * signals them with null and writeFile gives no signal at all.
 */
package games.my.mrgs.utils;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The SDK's files, in a folder of the app's private storage.
 */
public final class MRGSFileManager {
    private MRGSFileManager() {
    }

    /**
     * The SDK's folder, ending with a separator.
     */
    public static String getPastboardPath() {
        // Callers append a bare file name, because the path already ends with a slash.
        return MRGService.getAppContext().getFilesDir().getAbsolutePath() + "/MRGSPastboard/";
    }

    /**
     * The file's bytes; null when it is missing or can't be read.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, and both give null.
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't read " + path, e);
            return null;
        }
    }

    public static void writeFile(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // Missing parent folders are created first, because FileOutputStream cannot create a
            // file in a folder that does not exist.
            parent.mkdirs();
        }
        // Opening the stream truncates an existing file, so a write replaces the old content.
        // try-with-resources closes the stream even when the write fails.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't write " + path, e);
        }
    }
}
