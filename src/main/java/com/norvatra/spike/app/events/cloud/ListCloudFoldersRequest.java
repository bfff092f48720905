/*
 * Bus request that queries CloudFolderEntity objects directly through the Parse SDK instead of
 * going through RemoteStorage. It converts each result to a FolderDescriptor, keeping the order
 * the query returned them in. When a failure is a ParseException, it is first passed to
 * ParseExceptionHelper and then wrapped in a ListCloudFoldersFailureResponse.
 */
package com.norvatra.spike.app.events.cloud;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.cloud.ParseExceptionHelper;
import com.norvatra.spike.app.cloud.entities.CloudFolderEntity;
import com.norvatra.spike.app.models.FolderDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the remote folders, translated to local folder descriptors
 */
public class ListCloudFoldersRequest extends AbstractBusRequest<List<FolderDescriptor>> {
    @Override
    protected List<FolderDescriptor> executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception {
        // An empty query result yields an empty list, not null.
        List<FolderDescriptor> folders = new ArrayList<>();
        // The query has no constraints, so it covers every folder entity the current session may
        // read.
        ParseQuery<CloudFolderEntity> query = ParseQuery.getQuery(CloudFolderEntity.class);
        // find runs synchronously and throws ParseException on failure. With no limit set, Parse's
        // default result cap applies.
        List<CloudFolderEntity> remoteFolders = query.find();
        for (CloudFolderEntity cfe : remoteFolders) {
            folders.add(cfe.toFolderDescriptor());
        }
        return folders;
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(List<FolderDescriptor> result) {
        return new ListCloudFoldersSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception ex) {
        // Parse errors reach ParseExceptionHelper.handleException before the failure response is
        // built. Other exception types skip it and are wrapped directly.
        if (ex instanceof ParseException) {
            ParseExceptionHelper.handleException((ParseException) ex);
        }

        return new ListCloudFoldersFailureResponse(ex);
    }
}
