// Stand-in for the Egret engine's web view: a plain WebView that runs the game's page.
package org.egret.launcher.egretwebview;

import android.content.Context;
import android.webkit.WebView;

public class EgretWebView extends WebView {
    public EgretWebView(Context context) {
        super(context);
    }
}
