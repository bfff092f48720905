/*
 * Defines the contract for a type that writes itself as XML through a pull-parser serializer,
 * given an output stream and a capture timestamp.
 */
package com.norvatra.spike.app.serialisers;

import com.norvatra.spike.app.models.SpikeTimestamp;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public interface XMLSerializable {
    void serializeXML(XmlSerializer serializer, OutputStream vectorOutputStream, SpikeTimestamp timestamp) throws IOException;
}
