package com.norvatra.spike.app.models;

import java.util.Objects;

public class SpikeImageDescriptor {

    private final ImageType imageType;
    private final String path;
    private final String identifier;

    /**
     * @param imageType  the type of this image
     * @param identifier the identifier of this image
     * @param path       the local path of this image
     */
    public SpikeImageDescriptor(final ImageType imageType,
                                final String identifier,
                                final String path) {
        this.imageType = imageType;
        this.path = path;
        this.identifier = identifier;
    }

    /**
     * @return the identifier of this image
     */
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * The path for this image.
     *
     * @return the local path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * The type of this image.
     *
     * @return the type of this image
     */
    public ImageType getImageType() {
        return this.imageType;
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof test also rejects null, so equals(null) is false before any field is
        // read.
        if (!(o instanceof SpikeImageDescriptor)) {
            return false;
        }
        if (o == this) {
            return true;
        }

        SpikeImageDescriptor otherImageDescriptor = (SpikeImageDescriptor) o;

        // Type is an enum and compared by identity; identifier and path must be non-null on this
        // side or equals throws.
        return otherImageDescriptor.imageType == this.imageType &&
                otherImageDescriptor.identifier.equals(this.identifier) &&
                otherImageDescriptor.path.equals(this.path);
    }

    /**
     * Hashes the same three fields equals compares, keeping equal descriptors in the same bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.imageType, this.identifier, this.path);
    }
}
