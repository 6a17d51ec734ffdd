/*
 * Attaches a component's WebView when its first page finishes loading, and posts the component's
 * configured notifications when a load fails.
 */
package com.alleno.touchooplayer.Components;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alleno.touchooplayer.MainEngine.EventManager;

import java.util.ArrayList;

final class WebPageClient extends WebViewClient {
    final WebComponent owner;

    WebPageClient(final WebComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // the web view is attached only after the first page has loaded
        if (owner.showOnLoad) {
            owner.showOnLoad = false;
            owner.addView(view);
            owner.setBackgroundColor(
                    android.graphics.Color.WHITE);
            view.requestFocus(View.FOCUS_DOWN);
        }

    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String url) {
        ArrayList<Object> notifications = (ArrayList<Object>) owner.getProperties().get(
                "FailedLoadingPageNotification");
        // Without a FailedLoadingPageNotification property a load error is ignored.
        if (notifications != null) {
            EventManager.getInstance().postNotifications(notifications);
        }
    }
}
