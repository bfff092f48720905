/*
 * Source of capture bytes, which the importer opens as an InputStream.
 */
package com.norvatra.spike.app.imports.streams;

import java.io.IOException;
import java.io.InputStream;

public interface SpikeFileStream
{
    public InputStream open() throws IOException;
}
