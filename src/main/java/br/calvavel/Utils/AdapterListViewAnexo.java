/*
 * Builds one list row per required document, showing its id, its name, an optional note and the
 * files already attached to it. Each getView call inflates a fresh row and fills the fixed text
 * views. It then tags both add controls with the document id and appends one horizontal line, with
 * a delete button, for each attached file. The Context given to the constructor is used to build
 * the file lines in code and to route delete clicks to AnexosActivity.removerArquivo. An exception
 * while building a row is caught, and the row built so far is returned.
 */
package br.calvavel.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.calvavel.development.AnexosActivity;
import br.calvavel.development.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListViewAnexo extends BaseAdapter{

    private List<DocumentoRequerimento> itens;
    private LayoutInflater mInflater;
    /**
     * Kept for creating the per-file views and for the instanceof check in each delete button's
     * listener.
     */
    Context context;

    public AdapterListViewAnexo(Context context, List<DocumentoRequerimento> itens) {
        this.itens = itens;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public DocumentoRequerimento getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final DocumentoRequerimento documento = itens.get(position);

        try {

            // A recycled row is never reused. File lines are appended with addView, so reusing a
            // row would stack the previous document's files under this one.
            convertView = mInflater.inflate(R.layout.component_listview_item_anexo, null);
            TextView txtCodigo = (TextView) convertView.findViewById(R.id.textViewIdDocumento);
            txtCodigo.setText(String.valueOf(documento.getId()));

            TextView txtNome = (TextView) convertView.findViewById(R.id.textViewNomeAnexo);
            txtNome.setText(String.valueOf(documento.getNome()));

            // String.valueOf turns a null observacao into the text "null". This check therefore
            // skips both a missing note and a note stored literally as "null", and in either case
            // the note view keeps its layout default.
            if(!"null".equals(String.valueOf(documento.observacao))) {
                TextView TextViewObsAnexo = (TextView) convertView.findViewById(R.id.textViewObsAnexo);
                TextViewObsAnexo.setText(String.valueOf(documento.getObservacao()));
            }

            ImageButton btnAdicionarAnexo = (ImageButton) convertView.findViewById(R.id.btnAdicionarAnexo);
            // Both add controls carry the document id as their tag, so whatever handles their
            // clicks can read which document the new file belongs to.
            btnAdicionarAnexo.setTag(documento.getId());

            TextView txtbtnadicionar = (TextView) convertView.findViewById(R.id.txtbtnAdicionarAnexo);
            txtbtnadicionar.setTag(documento.getId());

            // A document with no attached files skips this whole block, so its add section stays
            // visible and its file list stays empty.
            if (documento.getArquivos().size() > 0) {

                ArrayList<ArquivoAnexo> at = documento.getArquivos();

                // A maximum of zero or less sets no limit. Otherwise the add section is hidden
                // when the file count equals the maximum: a maximum of 2 with 2 files hides it,
                // while 1 file keeps it shown.
                if (documento.getQtdeMaximaArquivos() > 0) {
                    if (documento.getQtdeMaximaArquivos() == documento.getArquivos().size()) {
                        LinearLayout arquivos = (LinearLayout) convertView.findViewById(R.id.linearAddArquivo);
                        arquivos.setVisibility(View.GONE);
                    }
                }

                LinearLayout linearArquivos = (LinearLayout) convertView.findViewById(R.id.linearArquivos);

                // Each file line holds, in order, a delete button, a hidden id text and the file
                // name, and it is appended to linearArquivos.
                for (ArquivoAnexo anexo : at) {

                    LinearLayout linearArquivo = new LinearLayout(context);
                    linearArquivo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearArquivo.setOrientation(LinearLayout.HORIZONTAL);

                    ImageButton btnRemoverArquivo = new ImageButton(context);
                    btnRemoverArquivo.setImageResource(android.R.drawable.ic_delete);
                    // The tag is the file id. A click passes this button to removerArquivo, but
                    // only when the context is an AnexosActivity.
                    btnRemoverArquivo.setTag(anexo.getId());
                    btnRemoverArquivo.setBackground(null);
                    btnRemoverArquivo.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View view) {

                            if (context instanceof AnexosActivity){
                                AnexosActivity anexos = (AnexosActivity)context;
                                anexos.removerArquivo(view);
                            }

                        }
                    });

                    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    buttonLayoutParams.gravity = Gravity.CENTER;
                    btnRemoverArquivo.setLayoutParams(buttonLayoutParams);

                    linearArquivo.addView(btnRemoverArquivo);

                    TextView txtIdArquivo = new TextView(context);
                    txtIdArquivo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    txtIdArquivo.setText(String.valueOf(anexo.getId()));
                    // The id view is GONE, so it takes up no space but keeps the file id in the
                    // line's view tree next to the button's tag.
                    txtIdArquivo.setVisibility(View.GONE);

                    TextView txtNomeArquivo = new TextView(context);
                    LinearLayout.LayoutParams nomeArquivoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    nomeArquivoLayoutParams.gravity = Gravity.CENTER;
                    // LayoutParams margins are in pixels, so this gap does not scale with screen
                    // density.
                    nomeArquivoLayoutParams.rightMargin = 10;
                    txtNomeArquivo.setLayoutParams(nomeArquivoLayoutParams);
                    txtNomeArquivo.setText(anexo.getNome());

                    linearArquivo.addView(txtIdArquivo);
                    linearArquivo.addView(txtNomeArquivo);

                    linearArquivos.addView(linearArquivo);

                }

            }

        }
        catch(Exception ex){
            // The exception is swallowed. The caller receives the partly filled new row, or the
            // recycled view if inflation itself threw.
            ex.getMessage();
        }

        return convertView;

    }

}
