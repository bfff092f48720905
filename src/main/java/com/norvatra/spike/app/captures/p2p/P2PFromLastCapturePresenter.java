/*
 * Drives the review screen through a weak reference to its UI. On creation it asks the UI to show
 * the steps list for the given descriptor and to set the review title. On back it asks the UI to
 * finish.
 */
package com.norvatra.spike.app.captures.p2p;

import android.os.Bundle;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;

import java.lang.ref.WeakReference;

public class P2PFromLastCapturePresenter {
    private WeakReference<P2PFromLastCaptureUI> ui;

    public P2PFromLastCapturePresenter(P2PFromLastCaptureUI ui){
        this.ui = new WeakReference<>(ui);
    }

    public void onCreate(Bundle savedInstanceState, SpikeCaptureDescriptor captureDescriptor){
        P2PFromLastCaptureUI ui = null;
        if (this.ui != null){
            ui = this.ui.get();
            ui.showPointToPointListForCaptureDescriptor(captureDescriptor);
            ui.setTitle(R.string.title_review_p2p);
        }
    }

    public void onBackButtonPressed(){
        if (ui!=null){
            ui.get().finishWithoutResult();
        }
    }
}
