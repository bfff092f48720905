/*
 * Builds an ACTION_SEND intent that carries the file Uri as EXTRA_STREAM, grants the receiving app
 * read access to it, and uses the file name without its extension as the subject.
 */
package com.norvatra.spike.app.gallery;

import android.content.Intent;
import android.net.Uri;

/**
 * Returns a shareable intent that can be used to send a file to another app
 */
public class ShareFileIntentFactory {


    public static Intent getShareableIntent(Uri fileUri, String mimeType) {
        Intent reportShareIntent = new Intent();
        reportShareIntent.setAction(Intent.ACTION_SEND);
        reportShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        reportShareIntent.setType(mimeType);
        reportShareIntent.putExtra(Intent.EXTRA_SUBJECT, filenameWithoutExtension(fileUri));
        reportShareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        return reportShareIntent;
    }

    private static String filenameWithoutExtension(Uri fileUri) {
        // Removes everything from the first dot onward, so "site.model.zip" becomes "site"; a name
        // without a dot is returned unchanged.
        return fileUri.getLastPathSegment().replaceAll("\\.(.*)", "");
    }
}
