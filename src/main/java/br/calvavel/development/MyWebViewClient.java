package br.calvavel.development;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the start screen: the student area opens the login, pages of the two sites
 * stay in the web view and any other address opens in the browser. A finished page runs the start
 * screen's badge script.
 */
public class MyWebViewClient extends WebViewClient {

    private final FaapWebActivity activity;
    private final ProgressDialog loadingDialog;
    private final String urlAluno;
    private final String urlAlunoDomain;
    private final String urlHomeDomain;

    public MyWebViewClient(FaapWebActivity activity, ProgressDialog loadingDialog, String urlAluno, String urlHome, String urlAlunoDomain, String urlHomeDomain) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.urlAluno = urlAluno;
        this.urlAlunoDomain = urlAlunoDomain;
        this.urlHomeDomain = urlHomeDomain;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The student area is checked first, since it lies inside one of the two sites. A non-empty
        // tipoAcesso makes AutenticacaoActivity open the services menu after the login.
        if (url.startsWith(urlAluno)) {
            Intent intent = new Intent(activity, AutenticacaoActivity.class);
            intent.putExtra("tipoAcesso", "servicos");
            activity.startActivityForResult(intent, 1);
            return true;
        }

        if (url.contains(urlAlunoDomain) || url.contains(urlHomeDomain)) {
            return false;
        }

        activity.OpenURLInBrowser(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        loadingDialog.dismiss();
        if (!activity.jsComplemento.isEmpty()) {
            view.loadUrl("javascript:" + activity.jsComplemento);
        }
    }
}
