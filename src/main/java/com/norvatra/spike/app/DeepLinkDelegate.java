package com.norvatra.spike.app;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;

import java.util.Arrays;

/**
 * The dispatcher DeepLinkDispatch generates for {@link SpikeDeepLinkHandler}: it resolves a link
 * against the routes of {@link SpikeDeepLinkModuleLoader} and starts their activity.
 */
public final class DeepLinkDelegate extends BaseDeepLinkDelegate {

    public DeepLinkDelegate(SpikeDeepLinkModuleLoader spikeDeepLinkModuleLoader) {
        super(Arrays.asList(spikeDeepLinkModuleLoader));
    }
}
