/*
 * Describes one document a request asks for, built by AnexosActivity from the service's list, and
 * gathers the files attached to it; the attached files change only through the list getArquivos
 * returns, since there are no setters.
 */
package br.calvavel.Utils;

import java.util.ArrayList;

/**
 * A document a request asks for, with the files the student attached to it.
 */
public class DocumentoRequerimento {

    private int id;
    private String nome;
    public String observacao;
    /**
     * 0 when the reply has no QtdeMaximaArquivos or it is null.
     */
    private int qtdeMaximaArquivos;
    private ArrayList<ArquivoAnexo> arquivos = new ArrayList<ArquivoAnexo>();

    public DocumentoRequerimento(int id, String nome, String observacao, int qtdeMaximaArquivos) {
        this.id = id;
        this.nome = nome;
        this.observacao = observacao;
        this.qtdeMaximaArquivos = qtdeMaximaArquivos;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getObservacao() {
        return observacao;
    }

    public ArrayList<ArquivoAnexo> getArquivos() {
        // Returns the list itself, so adding or removing here changes this document's attachments.
        return arquivos;
    }

    public int getQtdeMaximaArquivos() {
        return qtdeMaximaArquivos;
    }
}
