/*
 * Bus request that checks which of the given capture entities already exist in local storage. It
 * builds one (UUID, folder name) query per entity and a map from UUID to entity. It sends the
 * queries to LocalStorage.capturesExist and maps each returned descriptor back to its entity by
 * UUID. The result pairs each entity with the Boolean that storage reported for it, in the order
 * storage returns them.
 */
package com.norvatra.spike.app.events.captures;

import android.util.Pair;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.entities.SpikeCaptureEntity;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalCapturesExistRequest extends AbstractBusRequest<List<Pair<SpikeCaptureEntity, Boolean>>> {

    private List<SpikeCaptureEntity> captureEntities;

    public LocalCapturesExistRequest(List<SpikeCaptureEntity> captureEntities) {
        this.captureEntities = captureEntities;
    }

    @Override
    protected List<Pair<SpikeCaptureEntity, Boolean>> executeOrThrow(IEventBus bus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // toSearch holds the query pairs. map lets a returned descriptor be matched back to the
        // entity it came from.
        List<Pair<String, String>> toSearch = new ArrayList<>();
        Map<String, SpikeCaptureEntity> map = new HashMap<>();

        for (SpikeCaptureEntity captureEntity : captureEntities) {
            // Setup search map for captures to search for
            map.put(captureEntity.getCaptureUUID(), captureEntity);

            // Setup request parameters
            toSearch.add(new Pair<>(captureEntity.getCaptureUUID(), captureEntity.getFolderName()));
        }

        // Compose result list
        List<Pair<SpikeCaptureEntity, Boolean>> result = new ArrayList<>();
        // The result has one pair per returned pair, not per input entity. If entities A (u1, F)
        // and B (u2, G) are queried and storage returns only (descriptor with u1, true), the
        // result is [(A, true)].
        for (Pair<SpikeCaptureDescriptor, Boolean> pair : localStorage.capturesExist(toSearch)) {
            // Entities that share a UUID keep only the last one in the map. A returned UUID
            // missing from the map gives a null entity in its pair.
            result.add(new Pair<>(map.get(pair.first.getUuid()), pair.second));
        }
        return result;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(List<Pair<SpikeCaptureEntity, Boolean>> data) {
        return new LocalCapturesExistSuccessResponse(data);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception e) {
        return new LocalCapturesExistFailureResponse(e);
    }
}
