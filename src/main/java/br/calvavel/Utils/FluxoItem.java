/*
 * Plain holder for the fields of one step of a request's parameter flow, filled through setters
 * and read back through getters; ParametrosRequerimento keeps these steps in fluxo and fluxoAux,
 * shared by the screens of the flow.
 */
package br.calvavel.Utils;

/** One step of a request's parameter flow, as the service describes it. */
public class FluxoItem {

    /**
     * When true the step lets several choices be checked, and their keys go to
     * ParametrosRequerimento.itensSelecionados.
     */
    private boolean escolhaMultipla;
    private int mapeamentoId;
    /**
     * Has a setter but no getter in this class.
     */
    private int pagina;
    private String parametroSelecaoPersistencia;
    private String parametroSelecaoPesquisa;
    private String procedureBuscarDados;
    private String procedurePersistirDados;
    private String textoApresentacao;
    /**
     * Integer rather than int, so a step can leave the limit unset as null.
     */
    private Integer qtdeMaximaDisciplinas;

    public boolean isEscolhaMultipla() {
        return escolhaMultipla;
    }

    public void setEscolhaMultipla(boolean escolhaMultipla) {
        this.escolhaMultipla = escolhaMultipla;
    }

    public int getMapeamentoId() {
        return mapeamentoId;
    }

    public void setMapeamentoId(int mapeamentoId) {
        this.mapeamentoId = mapeamentoId;
    }

    /**
     * Only a setter exists for pagina.
     */
    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    public String getParametroSelecaoPersistencia() {
        return parametroSelecaoPersistencia;
    }

    public void setParametroSelecaoPersistencia(String parametroSelecaoPersistencia) {
        this.parametroSelecaoPersistencia = parametroSelecaoPersistencia;
    }

    public String getParametroSelecaoPesquisa() {
        return parametroSelecaoPesquisa;
    }

    public void setParametroSelecaoPesquisa(String parametroSelecaoPesquisa) {
        this.parametroSelecaoPesquisa = parametroSelecaoPesquisa;
    }

    /**
     * procedureBuscarDados and procedurePersistirDados are only set here; this class has no getter
     * for either.
     */
    public void setProcedureBuscarDados(String procedureBuscarDados) {
        this.procedureBuscarDados = procedureBuscarDados;
    }

    public void setProcedurePersistirDados(String procedurePersistirDados) {
        this.procedurePersistirDados = procedurePersistirDados;
    }

    public String getTextoApresentacao() {
        return textoApresentacao;
    }

    public void setTextoApresentacao(String textoApresentacao) {
        this.textoApresentacao = textoApresentacao;
    }

    /**
     * May return null; unboxing that into an int throws NullPointerException.
     */
    public Integer getQtdeMaximaDisciplinas() {
        return qtdeMaximaDisciplinas;
    }

    public void setQtdeMaximaDisciplinas(Integer qtdeMaximaDisciplinas) {
        this.qtdeMaximaDisciplinas = qtdeMaximaDisciplinas;
    }
}
