package br.calvavel.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the request being filled in, shared by the screens of its flow: the choices of each
 * step (list, or listAux when a step fetches them), the steps (fluxo), the keys checked on a
 * multiple-choice step and the JSON of the parameters chosen so far.
 */
public class ParametrosRequerimento {

    public static List<List<ParameterItem>> list;
    public static List<List<ParameterItem>> listAux;
    public static List<FluxoItem> fluxo;
    public static List<FluxoItem> fluxoAux;
    public static List<String> itensSelecionados;

    private static String jsonParametros;

    public static String getJsonParametros() {
        return jsonParametros;
    }

    public static void setJsonParametros(String json) {
        jsonParametros = json;
    }

    /** Number of steps; 0 when no flow was loaded. */
    public static int getCountFluxo() {
        return fluxo == null ? 0 : fluxo.size();
    }

    /** The step at index i, or null when there is none. */
    public static FluxoItem getItemFluxo(int i) {
        if (fluxo == null || i < 0 || i >= fluxo.size())
            return null;
        return fluxo.get(i);
    }

    /** The choices of step i, or an empty list when there are none. */
    public static List<ParameterItem> getItemList(int i) {
        return item(list, i);
    }

    /** The fetched choices at index i, or an empty list when there are none. */
    public static List<ParameterItem> getItemListAux(int i) {
        return item(listAux, i);
    }

    private static List<ParameterItem> item(List<List<ParameterItem>> lista, int i) {
        if (lista == null || i < 0 || i >= lista.size())
            return new ArrayList<ParameterItem>();
        return lista.get(i);
    }
}
