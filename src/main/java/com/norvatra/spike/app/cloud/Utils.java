/*
 * Returns the last path segment via File.getName, or null for a null path.
 */
package com.norvatra.spike.app.cloud;

import java.io.File;

public class Utils {
    public static String getFilenameFromPath(String imagePath) {
        String imageFilename = null;

        if (imagePath != null) {
            imageFilename = new File(imagePath).getName();
        }
        return imageFilename;
    }
}
