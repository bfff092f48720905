/*
 * Receives the capture entities found by a cloud query, or the Parse error it failed with.
 */
package com.norvatra.spike.app.cloud;

import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.parse.ParseException;

public interface AsyncResponseAssignEntities {
    void processFinishAssignEntities(SpikeCaptureEntity[] spikeCaptures);
    void processErrorAssignEntities(ParseException e);
}
