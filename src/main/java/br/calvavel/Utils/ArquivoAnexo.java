/*
 * Holds one attached file in memory: the id given on the attachments screen, the name as picked,
 * the upload name, the MIME type and the whole content; the constructor sets every value and only
 * getters follow.
 */
package br.calvavel.Utils;

/**
 * A file picked on the device and attached to a DocumentoRequerimento.
 */
public class ArquivoAnexo {

    private int id;
    private String nome;
    /**
     * Upload name, which AnexosActivity builds as id, underscore and picked name, e.g. id 3 and
     * "a.pdf" give "3_a.pdf".
     */
    private String nomeArquivo;
    private String contentType;
    private byte[] arquivo;

    public ArquivoAnexo(int id, String nome, String nomeArquivo, String contentType, byte[] arquivo) {
        this.id = id;
        this.nome = nome;
        this.nomeArquivo = nomeArquivo;
        this.contentType = contentType;
        this.arquivo = arquivo;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getArquivo() {
        return arquivo;
    }
}
