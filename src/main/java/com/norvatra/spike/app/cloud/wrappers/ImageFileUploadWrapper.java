/*
 * Pairs a file path with a key; the constructor takes the path first and the key second, and both
 * are only read afterwards.
 */
package com.norvatra.spike.app.cloud.wrappers;

public class ImageFileUploadWrapper {
    final String _key;
    final String _path;
    public ImageFileUploadWrapper(String path, String key) {
        _key = key;
        _path = path;
    }

    public String getKey()
    {
        return _key;
    }

    public String getPath()
    {
        return _path;
    }

}
