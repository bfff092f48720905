/*
 * Pairs a Parse file object with a key; the constructor takes the file first and the key second,
 * and neither changes afterwards.
 */
package com.norvatra.spike.app.cloud.wrappers;

import com.parse.ParseFile;

public class ImageFileWrapper {
    final String _key;
    final ParseFile _parseFile;

    public ImageFileWrapper(ParseFile parseFile, String key) {
        _key = key;
        _parseFile = parseFile;
    }

    public ParseFile getParseFile() {
        return _parseFile;
    }

    public String getKey()
    {
        return _key;
    }
}
