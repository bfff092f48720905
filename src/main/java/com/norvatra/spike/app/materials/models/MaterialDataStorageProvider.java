/*
 * Hands out one process-wide MaterialDataStorage, a CachedMaterialDataStorage. It is created when
 * getInstance first triggers initialization of the Holder class.
 */
package com.norvatra.spike.app.materials.models;

public final class MaterialDataStorageProvider {

    public static MaterialDataStorage getInstance() {
        return Holder.INSTANCE;
    }

    // Lazily initialised singleton holder.
    private static class Holder {
        private static final MaterialDataStorage INSTANCE = new CachedMaterialDataStorage();
    }
    
}
