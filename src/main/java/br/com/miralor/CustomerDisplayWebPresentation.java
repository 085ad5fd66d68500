package br.com.miralor;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows a WebView filling a secondary Display. The WebView exists only after onCreate has run, so
 * loadURL needs the presentation shown first.
 */
public class CustomerDisplayWebPresentation extends Presentation {
    private FrameLayout frameLayout;
    private WebView webView;

    public CustomerDisplayWebPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create a new FrameLayout
        frameLayout = new FrameLayout(getContext());
        // set LayoutParams
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // create a new WebView
        webView = new WebView(getContext());
        // set LayoutParams
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // add the View to the FrameLayout
        frameLayout.addView(webView);
        // show the FrameLayout on the presentation display
        setContentView(frameLayout);
    }

    /**
     * With autoSmoothScroll set, pageDown(true) jumps straight to the bottom instead of moving one
     * page, once the new page has finished loading.
     */
    public void loadURL(String url, final boolean autoSmoothScroll) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                if (autoSmoothScroll) {
                    view.pageDown(true);
                }
            }
        });
        webView.loadUrl(url);
    }
}
