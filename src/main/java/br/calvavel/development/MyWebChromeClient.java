package br.calvavel.development;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the start screen's web view.
 */
public class MyWebChromeClient extends WebChromeClient {

    private final Activity activity;

    public MyWebChromeClient(Activity activity) {
        this.activity = activity;
    }
}
