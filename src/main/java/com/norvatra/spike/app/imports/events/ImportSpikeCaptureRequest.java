/*
 * Bus request that imports a spike capture. It reads the given stream through a new
 * SpikeFileImporter and passes the loaded SpikeCapture to local storage under the folder name. The
 * returned descriptor is wrapped in a success response. The create methods turn the result or the
 * thrown exception into the reply, and a failure reply always carries a SpikeImportException.
 */
package com.norvatra.spike.app.imports.events;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.bus.events.AbstractFailureBusResponse;
import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;
import com.norvatra.spike.app.imports.SpikeFileImporter;
import com.norvatra.spike.app.imports.SpikeFileImporterResult;
import com.norvatra.spike.app.imports.SpikeImportException;
import com.norvatra.spike.app.imports.streams.SpikeFileStream;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class ImportSpikeCaptureRequest extends AbstractBusRequest<SpikeCaptureDescriptor>
{
    private SpikeFileStream spikeFileStream;
    private String mFolderName;


    public ImportSpikeCaptureRequest(SpikeFileStream spikeFileStream, String folderName)
    {
        this.spikeFileStream = spikeFileStream;
        mFolderName = folderName;
    }
    
    @Override
    protected SpikeCaptureDescriptor executeOrThrow(IEventBus eventBus, LocalStorage localStorage, RemoteStorage remoteStorage) throws Exception
    {
        SpikeFileImporter spikeFileImporter = new SpikeFileImporter();
        SpikeCapture capture = spikeFileImporter.loadCaptureFromStream(spikeFileStream);
        // The descriptor returned here is what createSuccessResponse receives; the bus and remote
        // storage go unused.
        return localStorage.importCapture(capture,mFolderName);
    }

    @Override
    protected AbstractSuccessBusResponse createSuccessResponse(SpikeCaptureDescriptor result)
    {
        return new ImportSpikeCaptureSuccessResponse(result);
    }

    @Override
    protected AbstractFailureBusResponse createFailureResponse(Exception exception)
    {
        // An exception of any other type becomes an ERROR_UNKNOWN import exception, so listeners
        // always get a SpikeImportException but lose the original cause.
        if (!(exception instanceof SpikeImportException))
            return new ImportSpikeCaptureFailureResponse(new SpikeImportException(SpikeFileImporterResult.ERROR_UNKNOWN));
        else
            return new ImportSpikeCaptureFailureResponse((SpikeImportException)exception);
    }
}
