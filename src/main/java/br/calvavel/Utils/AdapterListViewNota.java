/*
 * Adapts a list of String arrays into rows for a grades list, where the tipo string given at
 * construction picks one of four row layouts: graduação, pós, MBA or colégio. Each array is read
 * by fixed positions that differ per tipo, so the caller must build the arrays in the layout the
 * chosen tipo expects. getView inflates a fresh row on every call rather than reusing convertView.
 * In most branches a field holding the literal text "null" is shown as blank. The row is returned
 * from inside its branch, or from the end of the method for the colégio branch.
 */
package br.calvavel.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import br.calvavel.development.R;

import java.util.ArrayList;

public class AdapterListViewNota extends BaseAdapter {
	
	Context context;
	/**
	 * Compared in lower case against "grad", "pós", "mba" and "colégio", so "Grad" and "GRAD" pick
	 * the same layout; any other value matches no branch.
	 */
	String tipo;
	private LayoutInflater mInflater;
	private ArrayList<String[]> itens;
   
	public AdapterListViewNota(Context context, String tipo, ArrayList<String[]> itens) {
		this.itens = itens;
		this.tipo = tipo;
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}
   
	@Override
	public int getCount() {
		return itens.size();
	}   
 
	@Override
	public String[] getItem(int position) {
		return itens.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	View view;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
      	// vi starts as the recycled convertView, which may be null. It is returned unchanged when
      	// tipo matches no branch or when an exception is thrown before any layout is inflated.
      	String[] item=null;
      	View vi = convertView;
      	try {
		   view= convertView;
           
           //Esse get nos retorna o registro (linha), do model, na posição que o android está tentando exibir na tela
      	   item = itens.get(position);
      	   
      	   /* GRADUAÇÃO */
      	   if(tipo.toLowerCase().equals("grad"))
      	   {
      		   // A graduação row whose first cell is "header" is a discipline heading: item[1] is
      		   // the discipline, item[2] the absences and item[3] the maximum absences. Every
      		   // other row is a line of grades.
      		   if(item[0].equals("header")){
	      		 vi = mInflater.inflate(R.layout.component_listview_notas_grad_header, null);
	        	   	// The ".00" suffix must be stripped before ".0": "12.00" becomes "12", while
	        	   	// stripping ".0" first would turn "12.00" into "120". A value such as "10.5"
	        	   	// passes through unchanged.
	        	   	String faltas = item[3].replace(".00","");
	        	   	faltas = faltas.replace(".0", "");
	      		((TextView) vi.findViewById(R.id.txtDisciplinaNotasGrad)).setText(item[1]);
				((TextView) vi.findViewById(R.id.txtFaltasGrad)).setText(item[2]);
				((TextView) vi.findViewById(R.id.txtMaxFaltasGrad)).setText(faltas);
      		} 
      		   else{
        	   	//Infla a view do registro, ou seja, monta o form do model na Grid
        		vi = mInflater.inflate(R.layout.component_listview_notas_grad, null);
        		
        	   	// Each grade defaults to the empty string, so a cell that arrived as the text
        	   	// "null" leaves its TextView blank instead of printing the word.
        	   	String prova1 ="";
        	   	String prova2 ="";
        	   	String attPres="";
        	   	String lab = "";
        	   	String extra = "";
        	   	String teste1 = "";
        	   	String ps = "";
        	   	String pv = "";
        	   	String ex = "";
        	   	
        	   	// For graduação grade rows, positions 3 through 11 map in order to prova1, prova2,
        	   	// attPres, lab, extra, teste1, ps, pv and ex. Each array must have at least 12
        	   	// cells.
        	   	if(!item[3].equals("null")){
        	   		prova1 = item[3];
        	   	}
        	   	if(!item[4].equals("null")){
	        	   	prova2 = item[4];
        		}
        	   	if(!item[5].equals("null")){
        	   		attPres = item[5];
        	   	}
        			
        	   	if(!item[6].equals("null")){
        	   		lab = item[6];
        	   	}
        			
        	   	if(!item[7].equals("null")){
        	   		extra = item[7];
        	   	}
        	   	if(!item[8].equals("null")){
        	   		teste1 = item[8];
        	   	}
        	   	if(!item[9].equals("null")){
        	   		ps = item[9];
        	   	}
        	   	if(!item[10].equals("null")){
        	   		pv = item[10];
        	   	}
        	   	if(!item[11].equals("null")){
        	   		ex = item[11];
        	   	}
        	   		
        		//Add o label do registro selecionado ao controle de Label existente do model e adiciona ao form/grid 
        	   	
        		((TextView) vi.findViewById(R.id.txtN1Grad)).setText(prova1);
        		((TextView) vi.findViewById(R.id.txtN2Grad)).setText(prova2);
        		((TextView) vi.findViewById(R.id.txtN3Grad)).setText(attPres);
        		((TextView) vi.findViewById(R.id.txtN4Grad)).setText(lab);
        		((TextView) vi.findViewById(R.id.txtN5Grad)).setText(extra);
        		((TextView) vi.findViewById(R.id.txtPSGrad)).setText(ps);
        		((TextView) vi.findViewById(R.id.txtPVGrad)).setText(pv);
        		((TextView) vi.findViewById(R.id.txtEXGrad)).setText(ex);
      		} 
      	   	   // Returning here keeps the pós, MBA and colégio checks from running for a graduação
      	   	   // row.
      	   	   return vi;
      	   }
      	   
      	   /* PÓS GRADUAÇÃO */
      	   if(tipo.toLowerCase().equals("pós"))
      	   {
      	//Infla a view do registro, ou seja, monta o form do model na Grid
        		vi = mInflater.inflate(R.layout.component_listview_notas_pos, null);
      	   	String notaMediaFinal = "";
        	   	
        	   	// Only the row whose first cell is "0" shows the table header row of its layout.
        	   	// The calling list must therefore put that marker on the first element.
        	   	if(item[0].equals("0")){
        	   		TableRow rw = (TableRow)vi.findViewById(R.id.rowHeaderNotasPos);
        	   		rw.setVisibility(View.VISIBLE);
        	   	}
        	   	
        	   	// item[2] is the final average, which is blanked when "null". item[1] (discipline)
        	   	// and item[3] (absences) are shown exactly as given, so a "null" there appears as
        	   	// text.
        	   	if(!item[2].equals("null")){
	      	   		notaMediaFinal = item[2];
	      	   	}
	        	   	
				((TextView) vi.findViewById(R.id.txtDisciplinaNotasPos)).setText(item[1]);
				((TextView) vi.findViewById(R.id.txtNotasPos)).setText(notaMediaFinal);
				((TextView) vi.findViewById(R.id.txtFaltasNotasPos)).setText(item[3]);
				
        	   return vi;
      	   }
         
      	   /* MBA */
      	   if(tipo.toLowerCase().equals("mba"))
      	   {
      		 vi = mInflater.inflate(R.layout.component_listview_notas_mba, null);
         	   String notaMediaFinal="";
         	   String conceitoFinal="";
           	   	
         	   // As in pós, a first cell of "0" shows the header row. Here item[2] is the average,
         	   // item[3] the grade concept and item[4] the absences, so MBA arrays need five
         	   // cells.
         	   if(item[0].equals("0")){
         		   TableRow rw = (TableRow)vi.findViewById(R.id.rowHeaderNotasMba);
         		   rw.setVisibility(View.VISIBLE);
         	   }
           	   	
	           	   if(!item[2].equals("null")){
	           		   notaMediaFinal = item[2];
	           	   }
	           	   if(!item[3].equals("null")){
	           		   conceitoFinal = item[3];
	           	   }
	           	   	
				((TextView) vi.findViewById(R.id.txtDisciplinaNotasMba)).setText(item[1]);
				((TextView) vi.findViewById(R.id.txtNotasMba)).setText(notaMediaFinal);
				((TextView) vi.findViewById(R.id.txtConceitoMba)).setText(conceitoFinal);
				((TextView) vi.findViewById(R.id.txtFaltasNotasMba)).setText(item[4]);
				
           	   return vi;
      	   }
      	   
      	   /* Colégio */
		   if(tipo.toLowerCase().equals("colégio"))
      	   {
			   // A colégio heading row adds item[4] (average) and item[5] (final recovery grade)
			   // to the discipline, absences and maximum absences used by graduação. Its maximum
			   // absences are trimmed the same way, so "8.00" is shown as "8".
			   if(item[0].equals("header")){
		      		 vi = mInflater.inflate(R.layout.component_listview_notas_colegio_header, null);
		        	   	String faltas = item[3].replace(".00","");
		        	   	faltas = faltas.replace(".0", "");
		        	((TextView) vi.findViewById(R.id.txtDisciplinaNotasColegio)).setText(item[1]);
		        	((TextView) vi.findViewById(R.id.txtFaltasCol)).setText(item[2]);
		        	((TextView) vi.findViewById(R.id.txtMaxFaltasCol)).setText(faltas);
					((TextView) vi.findViewById(R.id.txtMediaCol)).setText(item[4]);
					((TextView) vi.findViewById(R.id.txtRecupFinalCol)).setText(item[5]);
					return vi;
	      		} else {
	        	   	//Infla a view do registro, ou seja, monta o form do model na Grid
	        		vi = mInflater.inflate(R.layout.component_listview_notas_colegio, null);
	        		
	        	   	// Twelve values come in groups of three per period, n, r and m. item[1] to
	        	   	// item[3] fill period one and item[10] to item[12] fill period four, so a
	        	   	// grade row needs 13 cells.
	        	   	String n1 ="";
	        	   	String r1 ="";
	        	   	String m1="";
	        	   	String n2 = "";
	        	   	String r2 = "";
	        	   	String m2 = "";
	        	   	String n3 = "";
	        	   	String r3 = "";
	        	   	String m3 = "";
	        	   	String n4 = "";
	        	   	String r4 = "";
	        	   	String m4 = "";
	        	   		
	        		//Add o label do registro selecionado ao controle de Label existente do model e adiciona ao form/grid
	        	   	if(!item[1].equals("null"))
	        	   	n1 = item[1];
	        		if(!item[2].equals("null"))
		        	r1 = item[2];
	        		if(!item[3].equals("null"))
	        		m1 = item[3];
	        		if(!item[4].equals("null"))
	        		n2 = item[4];
	        		if(!item[5].equals("null"))
	        		r2 = item[5];
	        		if(!item[6].equals("null"))
	        		m2 = item[6];
	        		if(!item[7].equals("null"))
	        		n3 = item[7];
	        		if(!item[8].equals("null"))
	        		r3 = item[8];
	        		if(!item[9].equals("null"))
	        		m3 = item[9];
	        		if(!item[10].equals("null"))
	        		n4 = item[10];
	        		if(!item[11].equals("null"))
	        		r4 = item[11];
	        		if(!item[12].equals("null"))
	        		m4 = item[12];
	        	   		
	        	   	((TextView) vi.findViewById(R.id.txtN1Col)).setText(n1);
	        	   	((TextView) vi.findViewById(R.id.txtR1Col)).setText(r1);
	        	   	((TextView) vi.findViewById(R.id.txtM1Col)).setText(m1);
	        		
	        	   	((TextView) vi.findViewById(R.id.txtN2Col)).setText(n2);
	        	   	((TextView) vi.findViewById(R.id.txtR2Col)).setText(r2);
	        	   	((TextView) vi.findViewById(R.id.txtM2Col)).setText(m2);
	        		
	        	   	((TextView) vi.findViewById(R.id.txtN3Col)).setText(n3);
	        	   	((TextView) vi.findViewById(R.id.txtR3Col)).setText(r3);
	        	   	((TextView) vi.findViewById(R.id.txtM3Col)).setText(m3);
	        		
	        	   	((TextView) vi.findViewById(R.id.txtN4Col)).setText(n4);
	        	   	((TextView) vi.findViewById(R.id.txtR4Col)).setText(r4);
	        	   	((TextView) vi.findViewById(R.id.txtM4Col)).setText(m4);
	      		} 
		   }
      	}
      	   catch(Exception e){
      	   }
      	// Reached by colégio grade rows, by unknown tipos and after any swallowed exception. In
      	// the last case vi holds whatever was last assigned, which can be a partly filled row.
      	return vi;
   }
}
