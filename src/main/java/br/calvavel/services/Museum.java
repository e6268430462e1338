/*
 * obterInfo puts its two arguments under the keys param1 and param2 and returns the String from
 * Data.chamadaComSessao. The call is made with the held Activity and an address from
 * Constants.URL_SERVICES merged with an empty array.
 */
package br.calvavel.services;

import android.app.Activity;

import br.calvavel.Utils.Constants;
import br.calvavel.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;

public class Museum {
    final Activity activity;

    public Museum(final Activity activity) {
        this.activity = activity;
    }

    public String obterInfo(String param1, String param2) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("param1", param1);
        param.put("param2", param2);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

}
