/*
 * Supplies the names and versions for the SMPro capture format: .smpro folders holding smpro.xml
 * under an smprodata root, exported with the smpro extension.
 */
package com.norvatra.spike.app.models;

public class CaptureFileConstantsSMPro implements CaptureFileConstants {
    @Override
    public String[] getSupportedXmlSchemas() {
        // Returns a new array on every call, so a caller can change it without affecting later
        // calls.
        return new String[] {"smproschema-V4.xsd", "smproschema-V5.xsd", };
    }

    @Override
    public String getCaptureFolderSuffix() {
        return ".smpro";
    }

    @Override
    public String getCaptureXMLFilename() {
        return "smpro.xml";
    }

    @Override
    public String getCaptureXMLRoot() {
        return "smprodata";
    }

    @Override
    public String getCaptureXMLSchemaLocation() {
        return "http://schemas.vendor.example/smproschema-V5.xsd";
    }

    @Override
    public String getExportFileExtension() {
        return "smpro";
    }

    @Override
    public String getManifestFilename() {
        return "smpro-manifest.xml";
    }

    @Override
    public int getManifestVerison() {
        // Manifests are written at version 1, the only version listed as supported.
        return 1;
    }

    @Override
    public String getManifestXMLRoot() {
        return "smpromanifest";
    }

    @Override
    public int[] getSupportedManifestVersions() {
        return new int[] { 1 };
    }
}
