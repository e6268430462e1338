package br.calvavel.bancoDados;

/** One stored message. Apart from id, the fields hold the text as the callers give it. */
public class Mensagem {

    /** Row id in the table. */
    public long id;
    public String message_id;
    public String descricao;
    public String data;
    public String tipo;
}
