package br.calvavel.Utils;

import android.app.Application;

import java.net.CookieManager;

/**
 * The application: keeps the session cookie that Data receives at login and sends afterwards, and
 * the logged-in student's values.
 */
public class Faap extends Application {

    public CookieManager msCookieManager = new CookieManager();

    private String tipo;
    private String req;
    private String aluno;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getReq() {
        return req;
    }

    public void setReq(String req) {
        this.req = req;
    }

    public String getAluno() {
        return aluno;
    }

    public void setAluno(String aluno) {
        this.aluno = aluno;
    }
}
