// Stand-in for the X5 browser engine (Tencent TBS, com.tencent.smtt), not served. X5's WebView is a
// FrameLayout around the engine's view; here that view is the system android.webkit.WebView, which
// loads the pages, runs the scripts and the JS interfaces, and whose client calls are handed on to
// the X5 WebViewClient.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

public class WebView extends FrameLayout {

    private final android.webkit.WebView view;
    private final WebSettings settings;

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = new android.webkit.WebView(context);
        settings = new WebSettings(view.getSettings());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        // Only the callbacks that SystemClient overrides reach the X5 client. X5's own client is
        // also asked shouldOverrideUrlLoading, but here that call falls to the system
        // WebViewClient default, which returns false, so the view loads the URL itself.
        view.setWebViewClient(client == null ? null : new SystemClient(this, client));
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void loadData(String data, String mimeType, String encoding) {
        view.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        view.evaluateJavascript(script, callback == null ? null : callback::onReceiveValue);
    }

    public void addJavascriptInterface(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void goBack() {
        view.goBack();
    }

    public WebBackForwardList copyBackForwardList() {
        return new WebBackForwardList(view.copyBackForwardList());
    }

    public void reload() {
        view.reload();
    }

    public void clearHistory() {
        view.clearHistory();
    }

    public void stopLoading() {
        view.stopLoading();
    }

    public void destroy() {
        view.destroy();
    }

    /** Hands the system WebView's client calls to the X5 client, in X5's types. */
    private static final class SystemClient extends android.webkit.WebViewClient {
        private final WebView owner;
        private final WebViewClient client;

        SystemClient(WebView owner, WebViewClient client) {
            this.owner = owner;
            this.client = client;
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            client.onPageStarted(owner, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            client.onPageFinished(owner, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            client.onLoadResource(owner, url);
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                        android.webkit.WebResourceRequest request) {
            WebResourceResponse response = client.shouldInterceptRequest(owner, request(request));
            if (response == null) {
                return null;
            }
            // The three-argument system response is used here, so a status code, reason phrase or
            // other non-default fields set on the X5 response are not passed on.
            android.webkit.WebResourceResponse system = new android.webkit.WebResourceResponse(
                    response.getMimeType(), response.getEncoding(), response.getData());
            if (response.getResponseHeaders() != null) {
                system.setResponseHeaders(response.getResponseHeaders());
            }
            return system;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(owner, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                    final android.webkit.WebResourceError error) {
            client.onReceivedError(owner, request(request), new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return error.getErrorCode();
                }

                @Override
                public CharSequence getDescription() {
                    return error.getDescription();
                }
            });
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceResponse response) {
            Map<String, String> headers = response.getResponseHeaders();
            client.onReceivedHttpError(owner, request(request), new WebResourceResponse(response.getMimeType(),
                    response.getEncoding(), response.getStatusCode(), response.getReasonPhrase(), headers,
                    response.getData()));
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler,
                                       final android.net.http.SslError error) {
            client.onReceivedSslError(owner, new SslErrorHandler() {
                @Override
                public void proceed() {
                    handler.proceed();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, new SslError() {
                @Override
                public int getPrimaryError() {
                    return error.getPrimaryError();
                }

                @Override
                public String toString() {
                    return error.toString();
                }
            });
        }

        private static WebResourceRequest request(final android.webkit.WebResourceRequest request) {
            return new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return request.getUrl();
                }

                @Override
                public String getMethod() {
                    return request.getMethod();
                }

                @Override
                public boolean isForMainFrame() {
                    return request.isForMainFrame();
                }
            };
        }
    }
}
