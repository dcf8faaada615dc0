/*
 * Fetches a URL with the given request headers and returns its response, or throws.
 */
package com.liulishuo.lingoweb;

import java.util.Map;

public interface HttpFetcher {

    HttpResponse fetch(String url, Map<String, String> headers) throws Exception;

}
