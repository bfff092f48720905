/*
 * Static helpers for file IO: recursive deletion, copying a stream or a string into a file, and
 * closing streams while ignoring errors. The write helpers report failure by returning false
 * instead of throwing.
 */
package com.norvatra.spike.app.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Simple Helper class for IO operations
 */
public final class FileHelper {

    /**
     * Deletes children depth-first and ignores their results. The return value only says whether
     * root itself was deleted, which fails if any child remained. A null or missing root gives
     * false, and a plain file is deleted directly because listFiles returns null for it.
     */
    public static boolean deleteDirectory(File root) {
        if (root == null || !root.exists()) {
            return false;
        }

        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        return root.delete();
    }

    public static boolean writeFileFromInputStream(InputStream inputStream, File file) {
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(file);
            byte data[] = new byte[4096];
            int count;

            while ((count = inputStream.read(data)) != -1) {
                os.write(data, 0, count);
            }
            os.flush();
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed in every case, including the caller's input stream.
            close(inputStream);
            close(os);
        }

        return true;
    }

    public static boolean writeStringToFile(String data, File outFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            // getBytes encodes with the platform default charset.
            fos.write(data.getBytes());
        } catch (IOException e) {
            return false;
        } finally {
            close(fos);
        }

        return true;
    }

    public static void close(Closeable is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // nothing to do here
            }
        }
    }
}
