// Stand-in for JsBridge's BridgeWebView (not the real library): the app only uses it as a plain
// WebView placed by its layouts, so it is exactly android.webkit.WebView.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {
    /**
     * Unlike JsBridge's, this constructor installs no bridge WebViewClient.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
