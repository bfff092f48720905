package com.norvatra.spike.app.models.folders;

/**
 * Default ordering of folders, which is by name
 */
public class FolderDescriptorDefaultComparator extends FolderDescriptorNameComparator {
}
