/*
 * Wraps six service calls, each returning the String from Data.chamadaComSessao. Every call uses
 * the held Activity, an address from Constants.URL_SERVICES merged with an empty array, and a
 * string map of fields. Only GradeHorario and Historico add a field, mes and semestre
 * respectively; the other four send an empty map. The methods share no state but the Activity, so
 * call order does not matter here.
 */
package br.calvavel.services;

import android.app.Activity;

import br.calvavel.Utils.Constants;
import br.calvavel.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;

public class Student {
    /**
     * Set once by the constructor and passed to every call.
     */
    final Activity activity;

    public Student(final Activity activity) {
        this.activity = activity;
    }

    public String Boletim() throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    /**
     * mes is put as given; matching whatever format the server expects is left to the caller.
     */
    public String GradeHorario(String mes) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("mes", mes);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    /**
     * Sends no fields, like Boletim, Carteira and QrCodeCarteira, so the call it makes is the same
     * as theirs.
     */
    public String SemstresHistorico() throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    /**
     * semestre is passed through unchanged as the only field.
     */
    public String Historico(String semestre) throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("semestre", semestre);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    public String Carteira() throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

    public String QrCodeCarteira() throws Exception, IOException {
        byte[] url = Constants.URL_SERVICES;
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(url, metodo),
                param);
    }

}
