/*
 * A list adapter for Vehiculo rows that can be filtered by plate. filterList keeps the list given
 * to the constructor, and Unidades is the list currently shown. At the start both refer to the
 * same ArrayList. CustomFilter always builds its matches from filterList, then publishResults
 * swaps Unidades and notifies the ListView, so clearing the query brings every vehicle back.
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

public class VehiculosAdapter extends BaseAdapter implements Filterable {
// Atributos del adaptador
protected Context c;
protected ArrayList<Vehiculo> Unidades;
CustomFilter filter;
ArrayList<Vehiculo> filterList;
protected String TAG;;
    /**
     * Both fields refer to the caller's list, so changes the caller makes to it show up here until
     * a filter result replaces Unidades.
     */
    public VehiculosAdapter(Context c, ArrayList<Vehiculo> ListaUnidades) {
        this.c=c;
        this.Unidades =ListaUnidades;
        this.filterList=ListaUnidades;
        TAG="PELNELIA VehiculosAdapter";
    Log.i(TAG, ","+Integer.toString(ListaUnidades.size())+","+Integer.toString(ListaUnidades.size()));
    }
    @Override
public int getCount() {
        return Unidades.size();
    }
    @Override
public Object getItem(int position) {
        return Unidades.get(position);
    }
    @Override
public long getItemId(int position) {
        // Uses the vehicle's own id rather than the row position, so ids stay the same when
        // filtering reorders or drops rows.
        return Unidades.get(position).id;
    }
    @Override
public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, ".getView, " + Integer.toString(Unidades.size()));
        // Convertir View a vista personalizada
        View view=convertView;
        // Inflates a row only when the ListView has no recycled view to pass in. Otherwise every
        // field below is overwritten on the reused view.
        if (view==null){
        LayoutInflater inflater=(LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view=inflater.inflate(R.layout.item_vehiculo, null);
        }
        // Settear vista personalizada
        Vehiculo vehiculo=Unidades.get(position);
        // Obteniendo icono
        ImageView icono=(ImageView) view.findViewById(R.id.imageViewImagen);
        icono.setImageDrawable(vehiculo.getImagen());
        //Obteniendo Placa
        TextView placa=(TextView) view.findViewById(R.id.textViewFecha);
        placa.setText(vehiculo.getPlaca());
        //Obteniendo Info
        TextView info=(TextView)view.findViewById(R.id.textViewInfo);
        info.setText(vehiculo.getInfo());
        //Obteniendo Velocidad
        TextView velocidad=(TextView)view.findViewById(R.id.textViewVelocidad);
        int iVelocidad=vehiculo.Velocidad;
        // A speed of zero shows an empty label instead of "0 km/h".
        if (iVelocidad==0){
            velocidad.setText("");
        }else{
            velocidad.setText(Integer.toString(vehiculo.getVelocidad())+" km/h");
        }
        return view;
    }
    @Override
public Filter getFilter() {
        // Created on first use and reused afterwards, so all filter requests go through one
        // CustomFilter.
        if (filter==null){
        filter=new CustomFilter();
        }
        return filter;
        }
    class CustomFilter extends Filter{
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Log.i(TAG, ".performFiltering, " + Integer.toString(filterList.size()));
        FilterResults results=new FilterResults();
        // Matching is a case-insensitive substring test on the plate. For example, "ab1" becomes
        // "AB1" and matches both "AB1-234" and "ZAB1".
        if (constraint!=null && constraint.length()>0){
            constraint=constraint.toString().toUpperCase();
            ArrayList<Vehiculo>filteredUnidades=new ArrayList<>();
            for (int i=0;i<filterList.size();i++){
                if (filterList.get(i).getPlaca().toUpperCase().contains(constraint)){
                    // Matches are copied into new Vehiculo objects, so the filtered list does not
                    // share element objects with filterList.
                    Vehiculo unidad=new Vehiculo(filterList.get(i).getImagen(),filterList.get(i).getPlaca(),filterList.get(i).getInfo(),filterList.get(i).getVelocidad(),filterList.get(i).getid());
                    filteredUnidades.add(unidad);
                }
            }
            results.count=filteredUnidades.size();
            results.values=filteredUnidades;
        }else{
            // An empty or null query returns filterList itself, which restores the full list.
            results.count=filterList.size();
            results.values=filterList;
        }
        return results;
    }
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread after performFiltering has finished, so swapping the shown list
        // here is visible to getView.
        Unidades =(ArrayList<Vehiculo>)results.values;
        notifyDataSetChanged();
    }
}

}
