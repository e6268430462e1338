/*
 * Wraps library requests as service calls. Each method puts its arguments into a string map and
 * hands it to Data.chamadaComSessao, together with the held Activity and a byte address that
 * Utils.mergeArrays builds from Constants.URL_SERVICES. The String result is returned unchanged.
 * The methods share no state besides the Activity, so they can be called in any order, and
 * exceptions from Data pass straight to the caller.
 */
package br.calvavel.services;

import android.app.Activity;

import br.calvavel.Utils.Constants;
import br.calvavel.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;

public class Library {
    /**
     * Set once in the constructor and passed to every Data call.
     */
    final Activity activity;

    public Library(final Activity activity) {
        this.activity = activity;
    }

    /**
     * The int tipo is stored as its decimal text, so 3 becomes "3"; texto is put as given.
     */
    public String Pesquisar(String texto, int tipo) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        // Empty, so mergeArrays receives URL_SERVICES and a zero-length array; every method here
        // builds the address the same way.
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("texto", texto);
        param.put("tipo", String.valueOf(tipo));
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    public String DetalheMaterial(String codigo) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("codigo", codigo);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    /**
     * No fields are added, so the map reaches Data empty.
     */
    public String PesquisarEmprestimos() throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    /**
     * codigos travels as one single field; any joining of several codes into that String is left
     * to the caller.
     */
    public String renovarMateriais(String codigos) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("codigos", codigos);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    public String renovarMaterial(String codigo) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("codigo", codigo);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

}
