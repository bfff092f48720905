/*
 * Describes one capture file format: folder suffix, XML filename, root and schema location, export
 * extension, manifest naming and version, and the schema names and manifest versions it accepts.
 */
package com.norvatra.spike.app.models;

public interface CaptureFileConstants {
    public String[] getSupportedXmlSchemas();
    public int[] getSupportedManifestVersions();

    public String getCaptureFolderSuffix();
    public String getCaptureXMLFilename();
    public String getCaptureXMLRoot();
    public String getCaptureXMLSchemaLocation();

    public String getExportFileExtension();
    public String getManifestFilename();
    public String getManifestXMLRoot();
    public int getManifestVerison();
}
