/*
 * SpikeDataManager calls these with refreshed SpikeData on every UI tick and on detection status
 * changes.
 */
package com.norvatra.spike.app.data;

import com.norvatra.spike.app.models.SpikeData;

public interface SpikeDataListener {
    void onSpikeDataUpdated(SpikeData spikeData);
    void detectionStatusChange(DetectionType type, SpikeDataManager.DetectionStatus status);
}
