// Replacement for xUtils (stubs/): query and body parameters of an HttpUtils request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    // {name, value}; a null value is left out of the request.
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    // {name, file path, mime type}
    private final List<String[]> fileParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        if (value != null) {
            queryParams.add(new String[] { name, value });
        }
    }

    public void addBodyParameter(String name, String value) {
        if (value != null) {
            bodyParams.add(new String[] { name, value });
        }
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.add(new String[] { name, file.getPath(), mimeType });
    }

    public List<String[]> getQueryParams() {
        return queryParams;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    public List<String[]> getFileParams() {
        return fileParams;
    }
}
