/*
 * Abstract base for materials that estimate how many of their units a SpikeCapture needs. It holds
 * four descriptive strings, and subclasses supply calculateQuantityRequiredFor. Subclasses can
 * call getMainAreaForCapture to find the capture's main measurement. It is Serializable, and every
 * field it declares is a String.
 */
package com.norvatra.spike.app.materials.models;

import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeMeasurement;
import com.norvatra.spike.app.models.SpikeMeasurementType;

import java.io.Serializable;
import java.util.List;

public abstract class Material implements Serializable {

    protected String category;
    protected String shortName;
    protected String longName;
    protected String unitDescription;

    public Material(String category, String shortName, String longName, String unitDescription) {
        this.category = category;
        this.shortName = shortName;
        this.longName = longName;
        this.unitDescription = unitDescription;
    }

    public String getCategory() {
        return category;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getUnitDescription() {
        return unitDescription;
    }

    /**
     * Each shown subclass sets only the MaterialQuantity fields that fit its model, and the rest
     * stay at 0.0.
     */
    public abstract MaterialQuantity calculateQuantityRequiredFor(SpikeCapture capture);

    // Returns the main measurement only when the capture has exactly one, otherwise null.
    protected static SpikeMeasurement getMainAreaForCapture(SpikeCapture capture) {
        List<SpikeMeasurement> spikeMeasurementsOfType = capture.getSpikeMeasurementsOfType(SpikeMeasurementType.MAIN);
        // A capture with zero or several main measurements is treated alike.
        // SpacedMaterial.getWidthOf turns that null into a width of 0.
        if (spikeMeasurementsOfType.size() != 1) {
            return null;
        }
        return spikeMeasurementsOfType.get(0);
    }
}
