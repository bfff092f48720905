/*
 * A package-private, mutable holder for loaded material data. It keeps materials grouped by
 * category, separate lists of region codes and region names, and the selected region code. It is
 * filled only through the add and set methods. Nothing links a region code to a region name except
 * the order in which each was added, so matching indices depend on callers adding both lists in
 * the same order.
 */
package com.norvatra.spike.app.materials.models;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MaterialData {
    /**
     * A shared instance with no materials, no regions and a null current region code.
     */
    static final MaterialData EMPTY = new MaterialData();

    private final Map<String, List<Material>> materials = new HashMap<>();
    private final List<String> regionCodes = new LinkedList<>();
    private final List<String> regionNames = new LinkedList<>();
    private String currentRegionCode = null;

    Map<String, List<Material>> getMaterials() {
        // Returns the internal map itself, not a copy, so changes made through it alter this data.
        return materials;
    }

    String[] getRegionCodes() {
        return toArray(regionCodes);
    }

    String[] getRegionNames() {
        return toArray(regionNames);
    }

    String getCurrentRegionCode() {
        return currentRegionCode;
    }
    
    private static String[] toArray(List<String> list) {
        // The array is sized to the list, so toArray fills and returns it, and each call gives a
        // new array.
        return list.toArray(new String[list.size()]);
    }

    void addMaterial(Material material) {
        // A null material is ignored without error.
        if (material == null) {
            return;
        }
        final String category = material.getCategory();
        // A category's list is created on first use. For example, two materials with the same
        // category end up in one list, in the order they were added.
        List<Material> materials = this.materials.get(category);
        if (materials == null) {
            materials = new LinkedList<>();
            this.materials.put(category, materials);
        }
        materials.add(material);
    }

    void addRegionCode(String code) {
        regionCodes.add(code);
    }

    void addRegionName(String name) {
        regionNames.add(name);
    }

    void setCurrentRegionCode(String currentRegionCode) {
        this.currentRegionCode = currentRegionCode;
    }
    
}
