/*
 * Bundles a response for serving: MIME type, text encoding, a body stream and headers, with no
 * setters to change them later. The stream is stored without being read or closed, so closing it
 * falls to whoever reads it.
 */
package com.liulishuo.lingoweb.cache;

import java.io.InputStream;
import java.util.Map;

public class WebResponse {
    private String mimeType;
    private String encoding;
    private InputStream stream;
    private Map<String, String> headers;

    public WebResponse(String mimeType, String encoding, InputStream stream, Map<String, String> headers) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.stream = stream;
        this.headers = headers;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getInputStream() {
        return stream;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
