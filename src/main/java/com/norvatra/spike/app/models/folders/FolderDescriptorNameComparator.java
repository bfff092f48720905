package com.norvatra.spike.app.models.folders;

import com.norvatra.spike.app.models.FolderDescriptor;

import java.util.Comparator;

/**
 * Used to compare {@link FolderDescriptor}'s Name values to sort the folders by name
 */
public class FolderDescriptorNameComparator implements Comparator<FolderDescriptor> {

    @Override
    public int compare(FolderDescriptor firstFolderDescriptor, FolderDescriptor secondFolderDescriptor) {
        // Comparison is case-insensitive via lower-casing, so "alpha" and "Alpha" compare equal
        // and their relative order is left to the sort; a null name throws.
        return firstFolderDescriptor.getName().toLowerCase().compareTo(
                secondFolderDescriptor.getName().toLowerCase()
        );
    }
}
