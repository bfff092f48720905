/*
 * Supplies the names and versions for the Spike capture format: .spike folders holding spike.xml
 * under a spikedata root, with a spike-manifest.xml manifest.
 */
package com.norvatra.spike.app.models;

public class CaptureFileConstantsSpike implements CaptureFileConstants {
    @Override
    public String[] getSupportedXmlSchemas() {
        // Three schema versions are accepted; the schema location names V5, the last of them.
        return new String[]{ "spikeschema-V1.xsd", "spikeschema-V3.xsd", "spikeschema-V5.xsd", };
    }

    @Override
    public int[] getSupportedManifestVersions() {
        return new int[]{ 1, 2 };
    }

    @Override
    public String getCaptureFolderSuffix() {
        return ".spike";
    }

    @Override
    public String getCaptureXMLFilename() {
        return "spike.xml";
    }

    @Override
    public String getCaptureXMLRoot() {
        return "spikedata";
    }

    @Override
    public String getCaptureXMLSchemaLocation() {
        return "http://schemas.vendor.example/spikeschema-V5.xsd";
    }

    @Override
    public String getExportFileExtension() {
        return "spike";
    }

    @Override
    public String getManifestFilename() {
        return "spike-manifest.xml";
    }

    @Override
    public int getManifestVerison() {
        // Manifests are written at version 2, while version 1 stays in the supported list.
        return 2;
    }

    @Override
    public String getManifestXMLRoot() {
        return "spikemanifest";
    }
}
