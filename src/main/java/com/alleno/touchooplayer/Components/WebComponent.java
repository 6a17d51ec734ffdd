/*
 * Shows a web page in a positioned, scaled region. Each showComponent lays out the region from
 * posX, posY, width and height, builds and configures a fresh WebView with the touch listener and
 * page client bound to this component, and disposes of the previous view. It then loads
 * URLAndroid, or URL when that is absent. WebPageClient reads and clears showOnLoad to attach the
 * new view once its first page finishes.
 */
package com.alleno.touchooplayer.Components;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.MainEngine.PageLayoutParams;
import com.alleno.touchooplayer.util.core.AppContext;

import java.util.HashMap;

public final class WebComponent extends BaseComponent {
    private WebView webView;
    /**
     * Set on each show and cleared by WebPageClient after that WebView's first finished load.
     */
    boolean showOnLoad = true;
    public WebComponent(Context context, HashMap properties) {
        super(context, properties);
    }
    @Override
    public final void showComponent(HashMap parameters) {
        // A new WebView is built on each show, replaces the previous one and stays detached until
        // WebPageClient adds it.
        super.showComponent(parameters);
        final int posx =          ((NumericValue) getProperties().get("posX")).asInteger();
        final int posy =          ((NumericValue) getProperties().get("posY")).asInteger();
        final int width=          ((NumericValue) getProperties().get("width")).asInteger();
        final int height=          ((NumericValue) getProperties().get("height")).asInteger();
        // Only the size is scaled through AppContext; posX and posY are passed unscaled.
        this.setLayoutParams(new PageLayoutParams((int) AppContext.getInstance().scaleWidth(width),
                (int) AppContext.getInstance().scaleHeight(height), posx, posy));
        final Context context = AppContext.getInstance().getContext();
        final WebView newWebView;
        newWebView = new WebView(context);
          
        newWebView.setFocusable(true);
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.getSettings().setUseWideViewPort(true);
        newWebView.getSettings().setSupportZoom(false);
           
        newWebView.setOnTouchListener(new WebTouchListener(this));
        newWebView.setWebChromeClient(new WebChromeClient());
        newWebView.setWebViewClient(new WebPageClient(this));
        // The old view is removed and destroyed only after the new one is configured, and the
        // component stays empty until the new page finishes.
        if (webView != null) {
            removeView(webView);
            webView.destroy();
        }
        showOnLoad = true;
        webView = newWebView;
        String url = (String) getProperties().get("URLAndroid");
        if (url == null) {
            url = (String) getProperties().get("URL");
        }
        webView.loadUrl(url);
    }

}
