/*
 * Maps incoming URIs to DeepLinkDispatch entries. A static block builds a fixed registry of five
 * spike-partner routes (align-only, capture-many, capture-p2p, capture-single, full-measure), each
 * a CLASS entry that opens PartnerActivity. parseUri returns the first entry whose pattern matches
 * the URI.
 */
package com.norvatra.spike.app;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpikeDeepLinkModuleLoader implements Parser {

    public static final List<DeepLinkEntry> REGISTRY;

    static {
        List<DeepLinkEntry> registryMutable = new ArrayList<>();
        registryMutable.add(
                new DeepLinkEntry(
                        "spike-partner://align-only",
                        DeepLinkEntry.Type.CLASS,
                        PartnerActivity.class,
                        null
                )
        );
        registryMutable.add(
                new DeepLinkEntry(
                        "spike-partner://capture-many",
                        DeepLinkEntry.Type.CLASS,
                        PartnerActivity.class,
                        null
                )
        );
        registryMutable.add(
                new DeepLinkEntry(
                        "spike-partner://capture-p2p",
                        DeepLinkEntry.Type.CLASS,
                        PartnerActivity.class,
                        null
                )
        );
        registryMutable.add(
                new DeepLinkEntry(
                        "spike-partner://capture-single",
                        DeepLinkEntry.Type.CLASS,
                        PartnerActivity.class,
                        null
                )
        );
        registryMutable.add(
                new DeepLinkEntry(
                        "spike-partner://full-measure",
                        DeepLinkEntry.Type.CLASS,
                        PartnerActivity.class,
                        null
                )
        );
        // The list is wrapped read-only because REGISTRY is public; its insertion order is the
        // order in which parseUri tries the entries.
        REGISTRY = Collections.unmodifiableList(registryMutable);
    }

    @Override
    public DeepLinkEntry parseUri(String uri) {
        // Linear scan in which the first match wins, so a later entry with the same pattern would
        // never be reached.
        for (DeepLinkEntry entry: REGISTRY) {
            if (entry.matches(uri)) {
                return entry;
            }
        }
        return null;
    }
}
