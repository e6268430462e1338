/*
 * Requests payment and statement listings over the logged-in session, each as a POST through
 * Data.chamadaComSessao to the service URL.
 */
package br.calvavel.services;

import android.app.Activity;

import br.calvavel.Utils.Constants;
import br.calvavel.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;

public class Financial {
    final Activity activity;

    public Financial(final Activity activity) {
        this.activity = activity;
    }

    public String obterPagamentos(String qtde) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        // A non-empty qtde becomes the only form field, an empty one sends an empty body, and a
        // null one throws NullPointerException from isEmpty.
        if (!qtde.isEmpty()) {
            param.put("", qtde);
        }
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    public String obterExtrato(String qtde) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        // qtde follows the same rule as in obterPagamentos.
        if (!qtde.isEmpty()) {
            param.put("", qtde);
        }
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

}
