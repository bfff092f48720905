package com.norvatra.spike.app.models;

/**
 * Kinds of image stored for a capture. Each has its name in the capture XML and a suffix appended
 * to file names.
 */
public enum ImageType {

    /**
     * The fully aligned main photo image.
     */
    ALIGNED("aligned") {
        @Override
        public String imageTypeSuffix() {
            return ALIGNED_SUFFIX;
        }
    },

    /**
     * The image selection window image.
     */
    THUMB("thumbnail") {
        @Override
        public String imageTypeSuffix() {
            return THUMB_SUFFIX;
        }
    },

    /**
     * The image used for Composite view.
     */
    COMPOSITE("composite") {
        @Override
        public String imageTypeSuffix() {
            return COMPOSITE_SUFFIX;
        }
    },

    /**
     * The original photo image.
     */
    @Deprecated PRIMARY("primary") {
        @Override
        public String imageTypeSuffix() {
            // PRIMARY files carry no suffix.
            return EMPTY_SUFFIX;
        }
    },

    /**
     * The image used in the measurement window during an active captures.
     */
    @Deprecated WORKING("working") {
        @Override
        public String imageTypeSuffix() {
            return WORKING_SUFFIX;
        }
    },

    /**
     * The image used in the capture geometry group.
     */
    @Deprecated COMPOSITE_THUMB("composite_thumbnail") {
        @Override
        public String imageTypeSuffix() {
            return "-composite-thumb";
        }
    };

    // Suffixes
    private static final String THUMB_SUFFIX     = "-thumb";
    private static final String ALIGNED_SUFFIX   = "-aligned";
    private static final String COMPOSITE_SUFFIX = "-composite";

    @Deprecated
    private static final String EMPTY_SUFFIX     = "";

    @Deprecated
    private static final String WORKING_SUFFIX   = "-working";




    private final String xmlString;

    private ImageType(String xmlString) {
        this.xmlString = xmlString;
    }

    public String toXMLString() {
        return xmlString;
    }

    /**
     * Matching ignores case. A null or unknown string throws IllegalArgumentException.
     */
    public static ImageType fromXMLString(String xml) {
        for (ImageType type : values()) {
            if (type.xmlString.equalsIgnoreCase(xml)) {
                return type;
            }
        }

        throw new IllegalArgumentException(xml);
    }

    public abstract String imageTypeSuffix();
}
