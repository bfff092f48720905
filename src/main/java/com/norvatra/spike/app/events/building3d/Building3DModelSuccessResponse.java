/*
 * Success response holding the String produced by a 3D model build, which getFileToShare returns
 * unchanged.
 */
package com.norvatra.spike.app.events.building3d;

import com.norvatra.spike.app.bus.events.AbstractSuccessBusResponse;

public class Building3DModelSuccessResponse implements AbstractSuccessBusResponse {

    final String mFileToShare;

    public Building3DModelSuccessResponse(String fileToShare) {
        mFileToShare = fileToShare;
    }

    public String getFileToShare() {
        return mFileToShare;
    }
}
