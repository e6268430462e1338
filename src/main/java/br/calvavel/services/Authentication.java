/*
 * Sends login, password-recovery, version-check and menu requests as form POSTs through Data, each
 * to a URL built from Constants.URL_SERVICES and a method byte array. FaapLogin uses the
 * sessionless call with the URL that Data treats as the login one, so the Set-Cookie headers it
 * returns fill the app's cookie store. ObterMenu then sends those cookies through
 * chamadaComSessao, so it needs a successful login first.
 */
package br.calvavel.services;

import android.app.Activity;

import br.calvavel.Utils.Constants;
import br.calvavel.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;

public class Authentication {

    /**
     * Static so that Data can rebuild the login URL from it and decide which sessionless response
     * to take cookies from.
     */
    static byte[] metodoAuth = {};
    final Activity activity;
    byte[] host = Constants.URL_SERVICES;

    public Authentication(final Activity activity) {
        this.activity = activity;
    }

    public String FaapLogin(String param1, String param2,String param3,String param4,String param5,String param6,String param7,String param8) throws Exception, IOException {
        HashMap<String, String> param = new HashMap();
        param.put("userId", param1);
        param.put("password", param2);
        param.put("param3", param3);
        param.put("param4", param4);
        param.put("param5", param5);
        param.put("param6", param6);
        param.put("param7", param8);
        param.put("param8", param7);
        return Data.chamadaSemSessao(
                activity,
                Utils.mergeArrays(host, metodoAuth),
                param);
    }

    public String RecuperarSenha(final String varUserId) throws Exception, IOException {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        // The userId is reread as ISO-8859-1 before Data encodes it as UTF-8, so é goes out as
        // %C3%83%C2%A9, while ASCII ids are unaffected.
        param.put("userId", new String(varUserId.getBytes("UTF-8"), "ISO-8859-1"));
        return Data.chamadaSemSessao(
                activity,
                Utils.mergeArrays(host, metodo),
                param);
    }

    public String VerificarVersao(String versionNumber, String plataform) throws IOException, Exception {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("versionNumber", versionNumber);
        param.put("plataform", plataform);
        return Data.chamadaSemSessao(
                activity,
                Utils.mergeArrays(host, metodo),
                param);
    }

    public String ObterMenu() throws Exception, IOException {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(host, metodo),
                param);
    }

}
