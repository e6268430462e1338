/*
 * Sends two session-bound POSTs through Data.chamadaComSessao to the service URL, one fetching
 * information and one recording attendance, so both rely on a prior login having filled the app's
 * cookie store.
 */
package br.calvavel.services;

import android.app.Activity;

import br.calvavel.Utils.Constants;
import br.calvavel.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;

public class Event {
    final Activity activity;

    public Event(final Activity activity) {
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

    /**
     * Argument order differs from the field names: the last argument is sent as param1 and the
     * first three as param2 to param4, so callers must pass them in that order.
     */
    public String registrarPresenca(String param2, String param3, String param4, String param1) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("param1", param1);
        param.put("param2", param2);
        param.put("param3", param3);
        param.put("param4", param4);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

}
