/*
 * Hosts a WebView that loads the URL from the launching Intent's "url" extra. The header title
 * follows page loads, certificate errors are reported in a dialog, and fullscreen content from the
 * page is swapped into a separate container. onCreate wires up the views, insets and both clients:
 * MyWebViewClient handles titles and SSL errors, while myWebChromeClient shares the mCustomView
 * state with inCustomView, hideCustomView and onStop. WebView history goes into the instance-state
 * bundle, and any exception during creation is passed to ErrorTratament.activityCloseMessageBox.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import br.calvavel.Utils.ErrorTratament;

public class GenericWebView extends Activity {

    /**
     * Null until onCreate finds the view; onPause and onResume guard against that.
     */
    private WebView mWebview;
    /**
     * Start page taken from the "url" extra; onActivityResult reloads it when asked for HOME.
     */
    private String urlHome = null;
    int codigoInconsistencia = 0;
    String regId = "";
    Activity activity;

    /**
     * Saves the WebView's back/forward history so it survives activity recreation, such as on
     * rotation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebview.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebview.restoreState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            // Hidden so that the layout's own header is the only title bar.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            setContentView(R.layout.activity_webview);

            activity = this;

            Intent intent = getIntent();
            if (intent != null) {
                urlHome = intent.getStringExtra("url");

                super.onCreate(savedInstanceState);

                mWebview = (WebView) findViewById(R.id.webViewGeneric);
                customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);

                // Lida com o inset da status bar.
                View headerLayout = findViewById(R.id.header_layout);
                if (headerLayout != null) {
                    // Pushes the header below the system bars: a 24px top inset gives topMargin
                    // 24. Returning CONSUMED stops the insets from being dispatched on to child
                    // views.
                    ViewCompat.setOnApplyWindowInsetsListener(headerLayout, (v, windowInsets) -> {
                        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                        // Ajusta o margin top do cabeçalho pela altura da status bar
                        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                            lp.topMargin = insets.top;
                            v.setLayoutParams(lp);
                        }

                        return WindowInsetsCompat.CONSUMED;
                    });
                }

                // Status Bar: ícones claros sobre fundo escuro.
                WindowInsetsControllerCompat windowInsetsController =
                        ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                if (windowInsetsController != null) {
                    // False asks for light status bar icons, which suit a dark header.
                    windowInsetsController.setAppearanceLightStatusBars(false);
                }

                mWebview.getSettings().setJavaScriptEnabled(true);
                mWebview.getSettings().setBuiltInZoomControls(true);
                mWebChromeClient = new myWebChromeClient();
                mWebview.setWebChromeClient(mWebChromeClient);
                mWebview.setWebViewClient(new MyWebViewClient());
                mWebview.loadUrl(urlHome);
                // Runs after the fresh load, so on recreation the restored history replaces the
                // page just requested from urlHome.
                if (savedInstanceState != null) {
                    mWebview.restoreState(savedInstanceState);
                }

            }

        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false keeps the options menu from being shown, even though it was inflated.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1 with RESULT_OK count. HOME reloads the start page and
        // CLOSE finishes the activity; if both extras are present, HOME wins.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            if (data.hasExtra("HOME")) {
                mWebview.loadUrl(urlHome);
                return;
            } else if (data.hasExtra("CLOSE")) {
                finish();
            }
        }
    }

    /**
     * Takes a String, so it is an overload of Activity.setTitle(CharSequence). String arguments,
     * including view.getTitle(), resolve here and write to the header TextView rather than to the
     * window title.
     */
    public void setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.titleGenericWebView);
        titleView.setText(title);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView mWebview, String url) {
            // Returning false lets the WebView load the URL itself; only the header changes,
            // showing loading text until onPageFinished.
            setTitle("Carregando...");
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setTitle(view.getTitle());

        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, android.net.http.SslError error) {
            // Cancelling first means the load is aborted for every SSL error; the dialog only
            // explains why. Primary error codes not listed in the switch keep the generic message.
            handler.cancel();
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String message = "Problema com o certificado do site.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "O certificado não é confiável.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "O certificado expirou.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "Hostname inválido para o certificado.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "O certificado é inválido.";
                        break;
                }
                builder.setTitle("Problema com o site");
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Any exception while building or showing the dialog is ignored, and the load
                // stays cancelled.
                final AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Its View parameter lets it serve as a click handler; it simply closes the screen.
     */
    public void fechar(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class myWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            // Delegates to the two-argument version, ignoring requestedOrientation.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Only one custom view is shown at a time; a second request is refused by telling its
            // callback right away that the view is hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // Stores the view and its callback, then swaps the WebView for the container. The
            // callback is needed later to tell the page that fullscreen has ended.
            mCustomView = view;
            mWebview.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;

        }

        @Override
        public void onHideCustomView() {

            super.onHideCustomView();
            // With no custom view showing there is nothing to undo, so repeated calls, such as
            // from onStop, do no harm.
            if (mCustomView == null)
                return;

            mWebview.setVisibility(View.VISIBLE);

            customViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);

            // The view is removed and the page notified before mCustomView is cleared; clearing it
            // last makes inCustomView false and allows a new custom view.
            customViewContainer.removeView(mCustomView);
            customViewCallback.onCustomViewHidden();

            mCustomView = null;

        }

    }

    private View mCustomView;

    /**
     * True only while fullscreen content replaces the WebView.
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    private myWebChromeClient mWebChromeClient;

    private FrameLayout customViewContainer;

    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView pauses with the activity; the null check covers
        // creation failing before the view was found.
        if (mWebview != null)
            mWebview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebview != null)
            mWebview.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaves fullscreen whenever the activity stops, so the WebView is visible again on
        // return.
        if (inCustomView()) {
            hideCustomView();
        }
    }
}
