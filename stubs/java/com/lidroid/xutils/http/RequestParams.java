/*
 * Stand-in for xUtils 2's RequestParams (xUtils 2 is not on Maven Central): the files sent as
 * the parts of a multipart/form-data body.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
