/*
 * Wraps a SQLite database of received messages: the constructor opens it writable through a nested
 * SQLiteOpenHelper, which runs the creation script when the file is first made. salvar inserts a
 * Mensagem and writes the new row id back into it, listarMensagens reads every row ordered by _id,
 * and deletar removes rows by id or by a condition. The database stays open from construction
 * until fechar closes the helper, so the other methods must be called before fechar.
 */
package br.calvavel.bancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The messages received on this device, kept in a SQLite table that the constructor creates. */
public class RepositorioMensagemScript {

    private static final String NOME_BANCO = "mensagens.db";
    /**
     * Version given to SQLiteOpenHelper; raising it makes onUpgrade run, which here does nothing.
     */
    private static final int VERSAO_BANCO = 1;
    private static final String TABELA = "mensagem";

    private static final String SCRIPT_CRIACAO = "CREATE TABLE " + TABELA + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "message_id TEXT, "
            + "descricao TEXT, "
            + "data TEXT, "
            + "tipo TEXT)";

    private final SQLiteHelper helper;
    private final SQLiteDatabase db;

    public RepositorioMensagemScript(Context context) {
        helper = new SQLiteHelper(context);
        // Opening here creates the file and runs onCreate on first use; it throws SQLiteException
        // when the database cannot be opened.
        db = helper.getWritableDatabase();
    }

    /** Inserts the message; its id becomes the new row id. */
    public void salvar(Mensagem mensagem) {
        ContentValues valores = new ContentValues();
        valores.put("message_id", mensagem.message_id);
        valores.put("descricao", mensagem.descricao);
        valores.put("data", mensagem.data);
        valores.put("tipo", mensagem.tipo);
        // insert returns -1 on failure, so the message's id is then -1.
        mensagem.id = db.insert(TABELA, null, valores);
    }

    /** All messages, in the order they were saved. */
    public List<Mensagem> listarMensagens() {
        List<Mensagem> mensagens = new ArrayList<Mensagem>();
        // The column order here fixes the indexes 0 to 4 read below.
        Cursor c = db.query(TABELA, new String[] { "_id", "message_id", "descricao", "data", "tipo" },
                null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Mensagem mensagem = new Mensagem();
                mensagem.id = c.getLong(0);
                mensagem.message_id = c.getString(1);
                mensagem.descricao = c.getString(2);
                mensagem.data = c.getString(3);
                mensagem.tipo = c.getString(4);
                mensagens.add(mensagem);
            }
        } finally {
            c.close();
        }
        return mensagens;
    }

    /** Deletes the message whose row id is codigo. */
    public void deletar(String codigo) {
        // The id goes as a bound argument, e.g. "5" deletes only row 5.
        deletar("_id = ?", new String[] { codigo });
    }

    /** Deletes the rows matching where and args; an empty where deletes every row. */
    public void deletar(String where, String[] args) {
        // The count of deleted rows that delete returns is not used.
        db.delete(TABELA, where, args);
    }

    public int obterQtdeMensagens() {
        // queryNumEntries returns a long, narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, TABELA);
    }

    public void fechar() {
        helper.close();
    }

    private static class SQLiteHelper extends SQLiteOpenHelper {

        SQLiteHelper(Context context) {
            super(context, NOME_BANCO, null, VERSAO_BANCO);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SCRIPT_CRIACAO);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
