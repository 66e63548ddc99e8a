/*
 * A BaseAdapter that renders iHistorico entries into item_historico rows and filters them by their
 * date text. Ubicaciones is the list currently shown, and filterList keeps the list given to the
 * constructor. getCount, getItem, getItemId and getView all read Ubicaciones, so they follow the
 * latest filter result. CustomFilter builds each result from filterList, and publishResults swaps
 * that result into Ubicaciones and asks the list to redraw.
 */
package net.pelnelia.track;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class iHistoricoAdapter extends BaseAdapter implements Filterable {

		protected String TAG;	     

	    protected Context c;
	    /**
	     * This list is replaced by each filter result.
	     */
	    protected ArrayList<iHistorico>  Ubicaciones;
		CustomFilter filter;
		/**
		 * filterList is never reassigned in this code, so every filter starts from the full list
		 * rather than narrowing the previous result.
		 */
		ArrayList<iHistorico> filterList;
	    
	    public iHistoricoAdapter(Context c, ArrayList<iHistorico> Ubicaciones){
	        this.c = c;
	        this.Ubicaciones = Ubicaciones;
	        // Both fields refer to the same list object until the first filter result replaces
	        // Ubicaciones.
	        this.filterList = Ubicaciones;
	        this.TAG = "PELNELIA iHistoricoAdapter";
			Log.i(TAG,"," + Integer.toString(Ubicaciones.size()) + "," + Integer.toString(Ubicaciones.size()));
	    }
	    
	    @Override
	    public int getCount() {
	        return Ubicaciones.size();
	    }
	
	    @Override
	    public Object getItem(int i) {
	        return Ubicaciones.get(i);
	    }
	
	    @Override
	    public long getItemId(int i) {
	        return Ubicaciones.get(i).id;
	    }
	
	    @Override
	    public View getView(final int i, View view, ViewGroup viewGroup) {
	
	    	Log.i(TAG, ".getView, " + Integer.toString(Ubicaciones.size()));

	        // A recycled row is reused and inflated only when absent. Every view below is set
	        // again, so no values from an earlier item remain.
	        if (view == null){
	            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.item_historico, null);
	        }          
	        
	        final iHistorico M = (iHistorico) this.getItem(i);
	        
			final ImageView imageViewImagen = (ImageView) view.findViewById(R.id.imageViewImagen);

            imageViewImagen.setImageDrawable(M.getImagen());
                         
            final TextView textViewFecha = (TextView) view.findViewById(R.id.textViewFecha);
            textViewFecha.setText(M. getFecha());
            final TextView textViewUbicacion = (TextView) view.findViewById(R.id.textViewUbicacion);
            textViewUbicacion.setText(M.getUbicacion());
            final TextView textViewVelocidad = (TextView) view.findViewById(R.id.textViewVelocidad);
            // Double.toString formats the speed, so 60 is shown as "60.0 km/h".
            textViewVelocidad.setText(Double.toString(M.getVelocidad()) + " km/h");
            final TextView textViewEstado = (TextView) view.findViewById(R.id.textViewEstado);
            textViewEstado.setText(M.getEstado());
            final TextView textViewDireccion = (TextView) view.findViewById(R.id.textViewDireccion);
            textViewDireccion.setText(M.getDireccion());

	        return view;
	    }
	        
	    @Override
	    public Filter getFilter() {
	        // A single filter instance is created lazily and reused on later calls.
	        if(filter==null){
	            filter = new CustomFilter();
	        }

	        return filter;
	    }
	    
	    class CustomFilter extends Filter{
	
	        /**
	         * Filter runs this method on a worker thread, while publishResults runs on the UI
	         * thread.
	         */
	        protected FilterResults  performFiltering(CharSequence constraint) {
	        	Log.i(TAG, ".performFiltering, " + Integer.toString(filterList.size()));
	        	
	            FilterResults results = new FilterResults();
	
	            // A null or empty constraint returns the whole list.
	            if(constraint !=null && constraint.length()>0){
	
	                // The constraint and each date are both uppercased before matching, so "ab"
	                // matches a date text "xAbc" as "AB" within "XABC".
	                constraint = constraint.toString().toUpperCase();
	
	                ArrayList<iHistorico> filteredUbicaciones = new ArrayList<iHistorico>();

	                for(int i = 0; i < filterList.size(); i++){
	                    
	                    // Case-insensitive match on the date text
	                    if(filterList.get(i).getFecha().toUpperCase().contains(constraint)) {
		                                    
		                        // Each match is copied into a new iHistorico with the same field
		                        // values and the same Drawable reference. Setters on the filtered
		                        // rows therefore do not touch filterList's entries.
		                        iHistorico M = new iHistorico(filterList.get(i).getImagen(),filterList.get(i).getFecha(),filterList.get(i).getUbicacion(),
		                        		filterList.get(i).getVelocidad(),filterList.get(i).getEstado(),filterList.get(i).getDireccion(),filterList.get(i).getid(),
		                        		filterList.get(i).getLatitud(),filterList.get(i).getLongitud(),filterList.get(i).getGps_Direccion());

		                        filteredUbicaciones.add(M);
	                    }		                    
	                }
	                results.count=filteredUbicaciones.size();
	                results.values=filteredUbicaciones;
	            }else{
	                // This path returns filterList itself, so Ubicaciones becomes the original
	                // list object again.
	                results.count= filterList.size();
	                results.values = filterList;
	            }
	            return results;
	        }
	
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            // The shown list is replaced with the filter's values, and notifyDataSetChanged
	            // makes the ListView query getCount and getView again.
	            Ubicaciones = (ArrayList<iHistorico>) results.values;
	            notifyDataSetChanged();
	            
	        }    	        
	    }
	    
	}
