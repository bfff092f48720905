/*
 * Writes in-memory text or bytes as complete entries into a caller-owned ZipOutputStream, opening
 * and closing one entry per call while leaving the stream open.
 */
package com.norvatra.spike.app.utils;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void addStringToZip(ZipOutputStream zipOut, String data, String entryName) throws IOException {
        // getBytes() encodes with the platform default charset.
        addBytesToZip(zipOut, data.getBytes(), entryName);
    }

    public static void addBytesToZip(ZipOutputStream zipOut, byte[] data, String entryName) throws IOException {
        ZipEntry e = new ZipEntry(entryName);
        zipOut.putNextEntry(e);
        zipOut.write(data);
        zipOut.closeEntry();
    }
}
