/*
 * Lists ParameterItem key/value pairs, either as plain rows or, in multiple-choice mode, with a
 * checkbox per row. The checked keys are kept in a list that is published to
 * ParametrosRequerimento.itensSelecionados on every getView.
 */
package br.calvavel.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.calvavel.development.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListViewParam extends BaseAdapter {
	
   private LayoutInflater mInflater;
   private List<ParameterItem> itens;
   private boolean escolhaMultipla;
   /**
    * Holds the keys of the checked items, with no duplicates. It survives row re-inflation, so
    * checks persist while the list scrolls.
    */
   private List<String> selecionados = new ArrayList<String>();
   
   public AdapterListViewParam(Context context, boolean escolhaMultipla, List<ParameterItem> itens) {
      this.itens = itens;
      this.escolhaMultipla = escolhaMultipla;
      mInflater = LayoutInflater.from(context);
   }
   
   @Override     
   public int getCount() {
      return itens.size();
   }   
 
   @Override
   public ParameterItem getItem(int position) {
      return itens.get(position);
   }
 
   @Override
   public long getItemId(int position) {
      return position;
   }
 
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       //Esse get nos retorna o registro (linha), do model, na posição que o android está tentando exibir na tela
       ParameterItem item = itens.get(position);
       
       View vi = null;
       if(escolhaMultipla){
           vi = mInflater.inflate(R.layout.component_listview_item_param_mult, null);
           CheckBox chk = (CheckBox)vi.findViewById(R.id.chkSelecionarParam);
           // The key goes on the checkbox tag so the shared click logic knows which item was
           // toggled without capturing position.
           chk.setTag(item.key);
           chk.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CheckBox chk = (CheckBox)v;
					String itemKey = (String) chk.getTag();
					if(chk.isChecked())
					{
						// The contains checks keep each key at most once and make unchecking a
						// missing key a no-op.
						if(!selecionados.contains(itemKey))
						selecionados.add(itemKey);
					}
					else
					{
						if(selecionados.contains(itemKey))
						selecionados.remove(itemKey);
					}
				}
           });
           
           // Checked state is restored from selecionados because every call inflates a new,
           // unchecked row.
           if(selecionados.contains(item.key)){
        	   chk.setChecked(true);
           }
           else{
        	   chk.setChecked(false);
           }
       }
       else{
    	   vi = mInflater.inflate(R.layout.component_listview_item_param, null);
       }
       
       //Add o label do registro selecionado ao controle de Label existente do model e adiciona ao form
       ((TextView) vi.findViewById(R.id.textViewCodigoParam)).setText(item.key);
       ((TextView) vi.findViewById(R.id.textViewItemParam)).setText(item.value);
       
       // Reassigned on each getView, so the static field refers to this adapter's live list once
       // any row has been drawn.
       ParametrosRequerimento.itensSelecionados = selecionados;
       return vi;
   } 
}
