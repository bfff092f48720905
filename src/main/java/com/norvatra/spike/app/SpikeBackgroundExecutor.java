/*
 * Routes work requests from the event bus to the requests themselves. After onCreate subscribes
 * this object, each handler receives one request type and calls that request's execute with the
 * bus, local storage and remote storage given to the constructor. The class keeps no per-request
 * state. Every handler gets the same three collaborators, so any request can read local data, call
 * the remote store and post its outcome on the same bus. Every body is the same single call, so
 * handlers differ only in parameter type and in their onEventBackgroundThread, onEventAsync or
 * onEventMainThread prefix.
 */
package com.norvatra.spike.app;

import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.events.building3d.Building3DModelRequest;
import com.norvatra.spike.app.events.captures.DeleteCapturesRequest;
import com.norvatra.spike.app.events.captures.GetLastCaptureRequest;
import com.norvatra.spike.app.events.captures.ListAllCapturesRequest;
import com.norvatra.spike.app.events.captures.ListCapturesInFolderRequest;
import com.norvatra.spike.app.events.captures.LocalCapturesExistRequest;
import com.norvatra.spike.app.events.captures.OverwriteLocalCapturesRequest;
import com.norvatra.spike.app.events.captures.PartnerSaveCaptureForMeasureRequest;
import com.norvatra.spike.app.events.captures.PartnerSaveCaptureManyRequest;
import com.norvatra.spike.app.events.captures.PartnerSaveCaptureSingleRequest;
import com.norvatra.spike.app.events.captures.PartnerSavePhotoMeasureRequest;
import com.norvatra.spike.app.events.captures.SaveNewCaptureRequest;
import com.norvatra.spike.app.events.captures.SavePhotoMeasureCaptureRequest;
import com.norvatra.spike.app.events.cloud.CloudCapturesExistRequest;
import com.norvatra.spike.app.events.cloud.CloudLocaleUpdateRequest;
import com.norvatra.spike.app.events.cloud.CloudLoginRequest;
import com.norvatra.spike.app.events.cloud.CloudSignupRequest;
import com.norvatra.spike.app.events.cloud.DeleteCaptureRequest;
import com.norvatra.spike.app.events.cloud.DeviceCalibrationOverrideRequest;
import com.norvatra.spike.app.events.cloud.DownloadCaptureEntityRequest;
import com.norvatra.spike.app.events.cloud.ListCloudFoldersRequest;
import com.norvatra.spike.app.events.cloud.OverwriteCloudCapturesRequest;
import com.norvatra.spike.app.events.cloud.UpdateCalibrationForDeviceRequest;
import com.norvatra.spike.app.events.cloud.UpdateMaterialDataRequest;
import com.norvatra.spike.app.events.cloud.UpdateSubscriptionRequest;
import com.norvatra.spike.app.events.cloud.UploadCaptureRequest;
import com.norvatra.spike.app.events.folders.DeleteFolderRequest;
import com.norvatra.spike.app.events.folders.GetCurrentFolderRequest;
import com.norvatra.spike.app.events.folders.ListAllFoldersRequest;
import com.norvatra.spike.app.events.folders.MoveToFolderRequest;
import com.norvatra.spike.app.events.folders.RenameFolderRequest;
import com.norvatra.spike.app.events.folders.SaveNewFolderRequest;
import com.norvatra.spike.app.events.folders.SetCurrentFolderRequest;
import com.norvatra.spike.app.events.images.DecodeBitmapRequest;
import com.norvatra.spike.app.events.images.DeleteImagesRequest;
import com.norvatra.spike.app.events.images.GenerateCompositeImagesRequest;
import com.norvatra.spike.app.events.images.GenerateThumbnailImagesForCaptureRequest;
import com.norvatra.spike.app.events.images.OptimisticProcessCaptureImageRequest;
import com.norvatra.spike.app.events.images.ProcessCaptureImageRequest;
import com.norvatra.spike.app.events.images.WriteExifToImageRequest;
import com.norvatra.spike.app.imports.events.ImportSpikeCaptureRequest;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.RemoteStorage;

public class SpikeBackgroundExecutor {

    /**
     * Remote store handed unchanged to every request's execute; it is assigned once in the
     * constructor and never replaced.
     */
    private RemoteStorage remoteStorage;
    /**
     * Local store passed to every request alongside the remote one; the executor itself never
     * reads or writes it.
     */
    private LocalStorage localStorage;

    /**
     * The bus is used in two ways: to subscribe this object in onCreate, and as the channel each
     * request receives for publishing its result.
     */
    private IEventBus eventBus;

    /**
     * Only stores the collaborators and subscribes nothing, so requests posted before onCreate do
     * not reach these handlers. Null arguments are not checked and would only fail once a request
     * uses them.
     */
    public SpikeBackgroundExecutor(IEventBus bus, LocalStorage local, RemoteStorage remote) {
        this.eventBus = bus;
        this.localStorage = local;
        this.remoteStorage = remote;
    }

    /**
     * Subscribes this object so the bus can find the onEvent handlers below. It must run once
     * before any request is expected, and nothing in this class unregisters it.
     */
    public void onCreate(){
        eventBus.register(this);
    }

    /*******************************************
     * Captures (event handling)
     *******************************************/

    public void onEventBackgroundThread(ListAllCapturesRequest request) {
        // Each handler only forwards the request; exceptions thrown by execute are not caught here
        // and pass back to whatever invoked the handler.
        request.execute(eventBus,localStorage,remoteStorage);
    }

    public void onEventBackgroundThread(ListCapturesInFolderRequest request) {
        request.execute(eventBus,localStorage,remoteStorage);
    }

    /**
     * This is the only handler with the onEventMainThread prefix; its counterpart
     * ProcessCaptureImageRequest, just below, uses the BackgroundThread prefix.
     */
    public void onEventMainThread(OptimisticProcessCaptureImageRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(ProcessCaptureImageRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /**
     * SaveNewCaptureRequest and the four Partner save variants below share one form, so which save
     * path runs depends only on the posted request type.
     */
    public void onEventBackgroundThread(SaveNewCaptureRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(PartnerSaveCaptureSingleRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(PartnerSaveCaptureManyRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(PartnerSaveCaptureForMeasureRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(PartnerSavePhotoMeasureRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(GetLastCaptureRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(DeleteCapturesRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /**
     * Capture downloads use the Async prefix, unlike the other handlers in this captures section.
     */
    public void onEventAsync(DownloadCaptureEntityRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /*******************************************
     * Import Captures (event handling)
     *******************************************/

    public void onEventBackgroundThread(ImportSpikeCaptureRequest request) {
        // Import requests come from a separate imports package but are dispatched exactly like the
        // capture handlers.
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /*******************************************
     * Folders (event handling)
     *******************************************/

    public void onEventBackgroundThread(ListAllFoldersRequest request) {
        // Every folder operation, from listing to reading the current folder, uses the
        // BackgroundThread prefix; none of them is Async.
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(SaveNewFolderRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(RenameFolderRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(DeleteFolderRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(MoveToFolderRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(SetCurrentFolderRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(GetCurrentFolderRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /*******************************************
     * Captures-Cloud (event handling)
     *******************************************/

    public void onEventBackgroundThread(LocalCapturesExistRequest request){
        // Although listed under Captures-Cloud, this handler uses BackgroundThread like the local
        // capture handlers, while the cloud-side check CloudCapturesExistRequest is handled with
        // Async below.
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /*******************************************
     * App 3D building (event handling)
     *******************************************/

    public void onEventBackgroundThread(Building3DModelRequest request) {
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /*******************************************
     * Cloud (event handling)
     *******************************************/

    public void onEventBackgroundThread(CloudLoginRequest request) {
        // Login and signup use the BackgroundThread prefix, while the remaining handlers in this
        // cloud section use Async.
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(CloudSignupRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventAsync(ListCloudFoldersRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /**
     * OverwriteLocalCapturesRequest is imported from the captures package but is handled here in
     * the cloud group with the Async prefix.
     */
    public void onEventAsync(OverwriteLocalCapturesRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventAsync(CloudCapturesExistRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventAsync(UploadCaptureRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventAsync(DeleteCaptureRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventAsync(OverwriteCloudCapturesRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventAsync(UpdateCalibrationForDeviceRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventAsync(DeviceCalibrationOverrideRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /**
     * DecodeBitmapRequest comes from the images events package yet sits in the Cloud section with
     * the Async prefix.
     */
    public void onEventAsync(DecodeBitmapRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    public void onEventAsync(UpdateSubscriptionRequest request){
        request.execute(eventBus, localStorage, remoteStorage);
    }

    /*******************************************
     * Images (event handling)
     *******************************************/

    public void onEventBackgroundThread(GenerateThumbnailImagesForCaptureRequest request) {
        // Thumbnail, EXIF, photo-measure save, composite and delete image requests all use the
        // BackgroundThread prefix.
        request.execute(eventBus,localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(WriteExifToImageRequest request) {
        request.execute(eventBus,localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(SavePhotoMeasureCaptureRequest request) {
        request.execute(eventBus,localStorage, remoteStorage);
    }

    public void onEventBackgroundThread(GenerateCompositeImagesRequest request){
        request.execute(eventBus,localStorage,remoteStorage);
    }

    public void onEventBackgroundThread(DeleteImagesRequest request){
        request.execute(eventBus,localStorage,remoteStorage);
    }

    /**
     * The last two handlers take cloud-package requests with the Async prefix, although they are
     * listed under Images.
     */
    public void onEventAsync(CloudLocaleUpdateRequest request){
        request.execute(eventBus,localStorage,remoteStorage);
    }

    public void onEventAsync(UpdateMaterialDataRequest request){
        request.execute(eventBus,localStorage,remoteStorage);
    }
}
