/*
 * Feeds ListaCombustible records to a ListView, one item_combustible row each, and filters them by
 * load date. Combustibles is the list being shown, and filterList keeps the list passed to the
 * constructor. The filter always searches filterList, and publishResults swaps Combustibles for
 * the matching subset, or for the full list when the constraint is empty. getView cuts odometer
 * and distance to whole kilometres and cost to one decimal.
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
import android.widget.TextView;

import java.util.ArrayList;

//---- ADAPTADOR ------------------------------------------------------------------------------------------------------
public class ListaCombustibleAdapter extends BaseAdapter implements Filterable {
    protected Context c;
    /**
     * Records now shown; starts as the constructor's list and is replaced by each filter result.
     */
    protected ArrayList<ListaCombustible> Combustibles;

    CustomFilter filter;
    /**
     * Full list the filter searches; it is not reassigned after the constructor.
     */
    ArrayList<ListaCombustible> filterList;
    protected String TAG;

    public ListaCombustibleAdapter(Context ctx, ArrayList<ListaCombustible> Cmbx)
    {
        this.c = ctx;
        this.Combustibles = Cmbx;
        // Both fields point to the same list object until a filter result is published.
        this.filterList = Cmbx;
        TAG="PELNELIA ListaCombustibleAdapter";
        Log.i(TAG, "," + Integer.toString(Cmbx.size()) + "," + Integer.toString(Combustibles.size()));
    }

    @Override
    public int getCount() {
        return Combustibles.size();
    }

    @Override
    public Object getItem(int i) {
        return Combustibles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the record's own id, not its position.
        return Combustibles.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Log.i(TAG, ".getView, " + Integer.toString(Combustibles.size()));
        // Inflates only when the ListView has no recycled row to reuse; a reused row has all its
        // fields overwritten below.
        if (view==null)
        {
            //CONVERTIR XML A VISTA
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_combustible,null);
        }
        ListaCombustible cmbx = (ListaCombustible) this.getItem(i);

        // Muestra item personalizado
        TextView Fecha = (TextView) view.findViewById(R.id.txtCargaFecha);
        Fecha.setText(cmbx.getCargaFecha());
        TextView CargaOdometro = (TextView) view.findViewById(R.id.txtCargaOdometro);
        // An odometer with a dot is cut at the dot and given a unit, e.g. "12345.67" becomes
        // "12345 km"; one without a dot is shown unchanged, with no unit.
        String Odometro=cmbx.getCargaOdometro();
        //Si el odometro tiene decimales
        if (cmbx.getCargaOdometro().indexOf(".")>=0)
        {
            //Agrega la medida
            CargaOdometro.setText(Odometro.substring(0,Odometro.indexOf("."))+" km");
        }
        else
        {
            CargaOdometro.setText(cmbx.getCargaOdometro());
        }
        TextView CargaCosto = (TextView) view.findViewById(R.id.txtCargaCosto);
        // A dot keeps one digit after it, by cutting rather than rounding, e.g. "45.678" becomes
        // "45.6".
        String Costo=cmbx.getCargaCosto();
        //Obtiene hasta 1 decimal
        if (Costo.indexOf(".")>=0)
        {
            CargaCosto.setText(Costo.substring(0,Costo.indexOf(".")+2));
        }
        else
        {
            CargaCosto.setText(Costo);
        }

        TextView CargaGalones = (TextView) view.findViewById(R.id.txtCargaGalones);
        CargaGalones.setText(cmbx.getCargaGalones());

        TextView CalculoRendimiento = (TextView) view.findViewById(R.id.txtCalculoRendimiento);
        CalculoRendimiento.setText(cmbx.getCCalculoRendimiento());

        TextView CalculoConsumidoGalones = (TextView) view.findViewById(R.id.txtCalculoConsumidoGalones);
        CalculoConsumidoGalones.setText(cmbx.getCalculoConsumidoGalones());

        TextView CalculoRecorrido = (TextView) view.findViewById(R.id.txtCalculoRecorrido);
        // Handled like the odometer: "310.9" becomes "310 km", and a value without a dot is shown
        // as is.
        String Distancia=cmbx.getCalculoRecorrido();
        if (Distancia.indexOf(".")>=0)
        {
            //Agrega la medida
            CalculoRecorrido.setText(Distancia.substring(0,Distancia.indexOf("."))+" km");
        }
        else
        {
            CalculoRecorrido.setText(cmbx.getCalculoRecorrido());
        }

        TextView CalculoDuracion = (TextView) view.findViewById(R.id.txtCalculoDuracion);
        CalculoDuracion.setText(cmbx.getCalculoDuracion());

        return view;
    }

    //------------------- FILTRO ------------------------------
    @Override
    public Filter getFilter() {
        // Created on the first call and reused afterwards.
        if (filter==null)
        {
            filter=new CustomFilter();
        }
        return filter;
    }

    class CustomFilter extends Filter
    {
        /**
         * Runs on a worker thread and only builds the result; the shown list changes later in
         * publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.i(TAG, ".performFiltering, " + Integer.toString(filterList.size()));
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list, which resets any earlier filter.
            if (constraint != null && constraint.length() > 0) //CHECK
            {
                //CONSTRAINT TO UPPER
                constraint = constraint.toString().toUpperCase();
                // Both sides are upper-cased, so the match ignores case, and contains matches
                // anywhere in the date, e.g. "ab" matches a date holding "AB".
                ArrayList<ListaCombustible> filters = new ArrayList<ListaCombustible>();
                //GET SPECIFIC Combustible
                for (int i=0; i < filterList.size(); i++) {
                    //CHECK
                    if (filterList.get(i).getCargaFecha().toUpperCase().contains(constraint)) {
                        //ADD Combustible TO FILTERED
                        filters.add(filterList.get(i));
                    }
                }
                results.count =filters.size();
                results.values=filters;
            }
            else
            {
                results.count =filterList.size();
                results.values=filterList;
            }

            return results;
        }

        /**
         * Runs on the UI thread; it swaps the shown list and redraws, so getCount and getView then
         * use the filtered list.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) { Combustibles =(ArrayList<ListaCombustible>)results.values; notifyDataSetChanged(); }
    }

}
