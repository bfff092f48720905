package com.norvatra.spike.app.models.database;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norvatra.spike.app.models.DeviceCalibration;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Reads device calibrations from a JSON stream and looks up one device by model identifier.
 */
public class DeviceCalibrationParser {

    /**
     * This holder class is present as calibrations are located inside the "result" element of the
     * json file.
     * This is used internally as parsing purposes only, use DeviceCalibration class in the api.
     */
    private class DeviceCalibrations {
        @SerializedName("result")
        public DeviceCalibration[] result;

        public DeviceCalibrations() {}
    }

    public List<DeviceCalibration> loadAll(InputStream is) throws Exception {
        Gson gson = new Gson();
        // The whole stream is read into a string; this does not close the stream.
        String fileContents = IOUtils.toString(is);
        DeviceCalibrations items = gson.fromJson(fileContents, DeviceCalibrations.class);

        // Throws if "result" is missing, because items.result is null; the returned list has a
        // fixed size.
        List<DeviceCalibration> calibrations = Arrays.asList(items.result);
        return calibrations;
    }

    public DeviceCalibration getCalibrationForDevice(InputStream inputStream, String modelIdentifier) throws Exception {
        List<DeviceCalibration> deviceCalibrations = loadAll(inputStream);
        for (DeviceCalibration deviceCalibration : deviceCalibrations) {
            // A null model identifier in any entry throws a NullPointerException; the first match
            // wins and null is returned when none match.
            if (deviceCalibration.getModelIdentifier().equals(modelIdentifier)) {
                return deviceCalibration;
            }
        }
        return null;
    }
}
