package br.calvavel.development;

/** A semester of the student's history: its code (Id) and the text the spinner shows. */
public class Semestre {

    public String Id;
    public String Descricao;

    public String getId() {
        return Id;
    }

    @Override
    public String toString() {
        return Descricao;
    }
}
