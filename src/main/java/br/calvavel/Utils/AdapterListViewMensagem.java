/*
 * Lists stored messages whose description, type and date are kept encrypted and are decrypted with
 * Seguranca.Decrypt as each row is built. A row shows the message id, full text, type, send date
 * and a preview. The preview's length and its height cap depend on whether the type is "Notas" or
 * "Faltas". Every call inflates a fresh row, and an exception leaves that row partly filled.
 */
package br.calvavel.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.calvavel.bancoDados.Mensagem;
import br.calvavel.development.R;
import br.calvavel.development.Seguranca;

import java.util.List;

public class AdapterListViewMensagem extends BaseAdapter {

    private List<Mensagem> itens;
    private LayoutInflater mInflater;

    public AdapterListViewMensagem(Context context, List<Mensagem> itens) {
        this.itens = itens;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Mensagem getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        try {

            final Mensagem mensagem = itens.get(position);

            convertView = mInflater.inflate(R.layout.component_listview_item_mensagem, null);

            // A new Seguranca is created for each row, and all three fields are decrypted before
            // any view is filled. If a decrypt fails, the row is returned with no text set.
            Seguranca seguranca = new Seguranca();

            String mensagemDecrypt = seguranca.Decrypt(mensagem.descricao);
            String tipoMensagemDecrypt = seguranca.Decrypt(mensagem.tipo);
            String dataMensagemDecrypt = seguranca.Decrypt(mensagem.data);

            TextView txtCodigo = (TextView) convertView.findViewById(R.id.textViewCodigoMensagem);
            // The id is not encrypted and is shown as a plain number.
            txtCodigo.setText(String.valueOf(mensagem.id));

            TextView txtMensagem =(TextView) convertView.findViewById(R.id.txtMensagem);
            txtMensagem.setText(mensagemDecrypt);

            TextView txtTipo =(TextView) convertView.findViewById(R.id.txtTipoMensagem);
            txtTipo.setText(tipoMensagemDecrypt);

            TextView txtDataEnvio =(TextView) convertView.findViewById(R.id.txtDataEnvioMensagem);
            txtDataEnvio.setText(dataMensagemDecrypt);

            TextView txtAbrev =(TextView) convertView.findViewById(R.id.txtMensagemAbrev);
            // Text longer than 120 characters is cut to its first 120 characters followed by
            // "...", unless the type is "Notas" or "Faltas", which always show the full text. For
            // example, a 150-character message of another type shows 123 characters.
            txtAbrev.setText(mensagemDecrypt.length() > 120 && !tipoMensagemDecrypt.equals("Notas") && !tipoMensagemDecrypt.equals("Faltas") ? mensagemDecrypt.substring(0,120) + "..." : mensagemDecrypt);

            // The height cap of 80 is in pixels. It applies to the same types that get truncated,
            // so previews of "Notas" and "Faltas" may grow to their full height.
            if(!tipoMensagemDecrypt.equals("Notas") && !tipoMensagemDecrypt.equals("Faltas")) {
                txtAbrev.setMaxHeight(80);
            }

        }
        catch(Exception ex){
        }

        return convertView;

    }

}
