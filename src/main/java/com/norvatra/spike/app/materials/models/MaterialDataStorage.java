/*
 * Contract for the material store: region lists, the current region, and materials by category.
 * The data is refreshed by load for a region code, or by update from a Gson JsonArray.
 */
package com.norvatra.spike.app.materials.models;

import com.google.gson.JsonArray;

import java.util.List;
import java.util.Map;

public interface MaterialDataStorage {

    String[] getRegionCodes();

    String[] getRegionNames();

    String getCurrentRegionCode();

    Map<String, List<Material>> getMaterialCategories();


    void load(String regionCode);

    void update(JsonArray jsonArray);
}
