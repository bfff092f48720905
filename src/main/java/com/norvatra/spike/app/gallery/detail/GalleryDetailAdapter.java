package com.norvatra.spike.app.gallery.detail;

import android.content.Context;

import com.norvatra.spike.app.p2p.stepslist.P2PStepsListAdapter;

/**
 * Header and label/value rows of a capture's detail list. They are the rows of the steps list
 * adapter, which this adapter reuses under the name its callers give it.
 */
public class GalleryDetailAdapter extends P2PStepsListAdapter {

    public GalleryDetailAdapter(Context context) {
        super(context);
    }

    public static class HeaderRow extends P2PStepsListAdapter.HeaderRow {
        public HeaderRow(String title) {
            super(title);
        }
    }

    public static class ValueRow extends P2PStepsListAdapter.ValueRow {
        public ValueRow(String label, String value) {
            super(label, value);
        }
    }
}
