/*
 * Groups service calls that differ only in the fields they send. Each method fills a string map
 * from its arguments and returns the String result of a Data call, made with the held Activity and
 * an address from Constants.URL_SERVICES merged with an empty array. Five methods go through
 * Data.chamadaComSessao and one, RegistrarServicoNotificacaoNoticias, goes through
 * Data.chamadaSemSessao. Nothing but the Activity is shared between calls.
 */
package br.calvavel.services;

import android.app.Activity;

import br.calvavel.Utils.Constants;
import br.calvavel.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;

public class Notification {
    /**
     * Set once by the constructor and handed to every Data call.
     */
    final Activity activity;

    public Notification(final Activity activity) {
        this.activity = activity;
    }

    /**
     * This method, RemoverRegistroDispositivo and BuscarMensagensServidor all send an empty map,
     * so the three build identical calls.
     */
    public String ListarServicosRegistrados() throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    /**
     * servico and estado are Strings passed through unchanged; no value check is made here.
     */
    public String HabilitarDesabilitarServico(String servico, String estado) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("servico", servico);
        param.put("estado", estado);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    public String RemoverRegistroDispositivo() throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    public String BuscarMensagensServidor() throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    /**
     * The id is sent exactly as the caller gives it.
     */
    public String MarcarMensagemRecebida(String id) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("id", id);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    /**
     * Unlike the other methods here, this one calls chamadaSemSessao instead of chamadaComSessao;
     * regId and plataforma are passed as given.
     */
    public String RegistrarServicoNotificacaoNoticias(String regId, String plataforma) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("regId", regId);
        param.put("plataforma", plataforma);
        return Data.chamadaSemSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

}
