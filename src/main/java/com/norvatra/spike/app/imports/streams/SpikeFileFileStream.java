/*
 * Opens the local file named by the Uri's path as a new buffered stream on each call; the scheme
 * and the other Uri parts are ignored.
 */
package com.norvatra.spike.app.imports.streams;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpikeFileFileStream implements SpikeFileStream
{
    private Uri data;


    public SpikeFileFileStream(Uri data)
    {
        this.data = data;
    }

    @Override
    public InputStream open() throws IOException
    {
        return new BufferedInputStream(new FileInputStream(data.getPath()));
    }
}
