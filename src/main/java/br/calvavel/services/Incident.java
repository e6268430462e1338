/*
 * Wraps the requests that list request types, look up flows and their parameters, submit a new
 * request with attached files, and fetch a request's details. Every call except
 * incluirRequerimento is a session POST through Data.chamadaComSessao. incluirRequerimento sends a
 * multipart upload through Data.requisicaoArquivo that carries both the file contents and a JSON
 * index of them. Several string arguments are reread from their UTF-8 bytes as ISO-8859-1 before
 * Data URL-encodes them as UTF-8, which double-encodes any non-ASCII character.
 */
package br.calvavel.services;

import android.app.Activity;

import br.calvavel.Utils.ArquivoAnexo;
import br.calvavel.Utils.Constants;
import br.calvavel.Utils.DocumentoRequerimento;
import br.calvavel.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Incident {
    byte[] host = Constants.URL_SERVICES;
    final Activity activity;

    public Incident(final Activity activity) {
        this.activity = activity;
    }



    public String pesquisarTiposRequerimentos() throws Exception, IOException {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(host, metodo),
                param);
    }

    public String pesquisarRequerimentosPorTipo(final String typeId) throws Exception, IOException {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        // For example, a typeId of ç becomes the characters Ã§ here and then %C3%83%C2%A7 in the
        // body, while ASCII values pass through unchanged.
        param.put("typeId", new String(typeId.getBytes("UTF-8"), "ISO-8859-1"));
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(host, metodo),
                param);
    }

    public String pesquisarFluxoParametros(final String guid) throws Exception, IOException {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("guid", new String(guid.getBytes("UTF-8"), "ISO-8859-1"));
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(host, metodo),
                param);
    }

    public String setarParametros(final String jsonParameters) throws Exception, IOException {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("jsonParameters", new String(jsonParameters.getBytes("UTF-8"), "ISO-8859-1"));
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(host, metodo),
                param);
    }

    public String pesquisarDadosParametroEspecifico(final String guid, final String mapId, final String paramName, final String paramValue) throws Exception, IOException {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        // guid and mapId skip the byte rereading applied to the optional fields. An empty
        // paramName or paramValue is left out of the request instead of being sent blank, and a
        // null one throws NullPointerException from isEmpty.
        param.put("guid", guid);
        param.put("mapId", mapId);
        if(!paramName.isEmpty()) {
            param.put("paramName", new String(paramName.getBytes("UTF-8"), "ISO-8859-1"));
        }
        if(!paramValue.isEmpty()) {
            param.put("paramValue", new String(paramValue.getBytes("UTF-8"), "ISO-8859-1"));
        }
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(host, metodo),
                param);
    }

    public String incluirRequerimento(String guid, String observation, ArrayList<DocumentoRequerimento> documentos) throws Exception, IOException {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        param.put("guid", guid);
        param.put("observation", observation);
        // The anexos index is built only when there are documents. It holds one JSON object per
        // attachment across all documents, with the document's id, the file name and the
        // document's name, so two documents with two files and one file give three entries.
        if (documentos.size() > 0) {
            JSONArray arrayRetorno = new JSONArray();
            for (DocumentoRequerimento documento : documentos) {
                for (ArquivoAnexo anexo : documento.getArquivos()) {
                    JSONObject objetoLinha = new JSONObject();
                    objetoLinha.put("", documento.getId());
                    objetoLinha.put("Nome", anexo.getNomeArquivo());
                    objetoLinha.put("TipoDocumento", documento.getNome());
                    arrayRetorno.put(objetoLinha);
                }
            }
            param.put("anexos", arrayRetorno.toString());
        }
        // The same documents list is passed on so that Data.requisicaoArquivo uploads each file as
        // its own part alongside these fields.
        return Data.requisicaoArquivo(
                activity,
                Utils.mergeArrays(host, metodo),
                param,
                documentos);
    }
    public String pesquisarDetalhes(final String id) throws Exception, IOException {
        byte[] metodo = {};
        HashMap<String, String> param = new HashMap();
        // The id is sent under the guid field name.
        param.put("guid", id);
        return Data.chamadaComSessao(
                activity,
                Utils.mergeArrays(host, metodo),
                param);
    }


}
