/*
 * Formats a single fixed Date as an XML timestamp, either as a child element or as an attribute,
 * and parses timestamp strings back into Dates. asString uses the primary pattern. asDate tries
 * the primary pattern first and then the ISO 8601 "XXX" zone pattern, and only the second failure
 * is reported.
 */
package com.norvatra.spike.app.models;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class SpikeTimestamp {

    private static final String TIMESTAMP_XML_NAME = "timestamp";
    protected static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    private static final String TIMESTAMP_FORMAT_JAVA_7 = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /**
     * The instant that every write from this object reports.
     */
    private Date serializationTime;

    public SpikeTimestamp(Date serializationTime) {
        this.serializationTime = serializationTime;
    }

    /**
     * A new SimpleDateFormat is made for each call, so no formatter instance is shared between
     * threads.
     */
    protected SimpleDateFormat createSimpleDateFormat() {
        return staticCreateSimpleDateFormat();
    }

    protected static SimpleDateFormat staticCreateSimpleDateFormat() {
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
    }

    private static SimpleDateFormat createJava7SimpleDateFormat() {
        return new SimpleDateFormat(TIMESTAMP_FORMAT_JAVA_7, Locale.US);
    }

    public void writeTimestamp(XmlSerializer serializer) throws IOException {
        String ns = "";
        String formattedDateTime = asString();

        serializer.startTag(ns, TIMESTAMP_XML_NAME)
                .text(formattedDateTime)
                .endTag(ns, TIMESTAMP_XML_NAME);
    }

    public void writeTimestampAttribute(XmlSerializer serializer) throws IOException {
        String ns = "";
        String formattedDateTime = asString();

        serializer.attribute(ns, "timestamp", formattedDateTime);
    }

    public String asString() {
        return createSimpleDateFormat().format(serializationTime);
    }

    /**
     * The first ParseException is discarded; if both patterns fail, the second one is wrapped in
     * an IllegalArgumentException, so callers get an unchecked exception.
     */
    public static Date asDate(String timestamp) {
        try {
            return staticCreateSimpleDateFormat().parse(timestamp);
        } catch (ParseException e) {
            try {
                return createJava7SimpleDateFormat().parse(timestamp);
            } catch (ParseException e1) {
                throw new IllegalArgumentException(e1);
            }
        }
    }

    /**
     * Reads the timestamp from the element's "timestamp" attribute, the form
     * writeTimestampAttribute produces, not from a child element.
     */
    public static Date parse(Element tsElement) {
        return SpikeTimestamp.asDate(tsElement.getAttribute("timestamp"));
    }
}
