package com.liulishuo.lingoweb;

import java.io.InputStream;

/**
 * A fetched page: its status and its body, which the reader closes.
 */
public interface HttpResponse {

    int getStatusCode();

    InputStream getInputStream();
}
