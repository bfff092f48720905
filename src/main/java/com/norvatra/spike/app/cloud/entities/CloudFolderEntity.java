/*
 * Parse object stored under the class name Folder, holding a folder's cloud object id and its name
 * field, and convertible to a FolderDescriptor.
 */
package com.norvatra.spike.app.cloud.entities;

import com.norvatra.spike.app.models.FolderDescriptor;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Folder")
public class CloudFolderEntity extends ParseObject {

	public static final String NAME = "name";

	public CloudFolderEntity() {
		super();
	}

	/**
	 * Sets only the object id, giving a reference to an existing folder whose name stays unset
	 * until fetched.
	 */
	public CloudFolderEntity(String cloudId) {
		super();
		setObjectId(cloudId);
	}

	public CloudFolderEntity(String cloudId, String name) {
		super();
		setObjectId(cloudId);
		put(NAME, name);
	}

	public String getName() {
		return getString(NAME);
	}

    public FolderDescriptor toFolderDescriptor() {
        return new FolderDescriptor(getObjectId(), getString(NAME));
    }
}
