package com.norvatra.spike.app.imports.streams;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the Uri through the ContentResolver, so content Uris handed over by other apps can be read
 * as well as files.
 */
public class SpikeFileIntentStream implements SpikeFileStream
{
    private Uri data;
    private Context context;


    public SpikeFileIntentStream(Context context, Uri data)
    {
        this.context = context;
        this.data = data;
    }

    @Override
    public InputStream open() throws IOException
    {
        // The caller owns and closes the stream. The Context is held for as long as this object
        // lives.
        return new BufferedInputStream(context.getContentResolver().openInputStream(data));
    }
}
