/*
 * A list adapter that shows ListaMenu items (an image and two texts) and filters them by primary
 * text. It keeps two lists. filterList holds the full set given to the constructor, and Menus
 * holds what is currently shown and backs getCount, getItem, getItemId and getView. CustomFilter
 * always searches filterList, then publishResults swaps Menus and refreshes the view. An empty
 * query restores the full list.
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

public class ListaMenuAdapter extends BaseAdapter implements Filterable {

	protected String TAG;
	protected Context c;
	/**
	 * Both fields start as the same list object, so the whole list is shown until a filter runs.
	 */
	protected ArrayList<ListaMenu> Menus;
	ArrayList<ListaMenu> filterList;
	CustomFilter filter;

	public ListaMenuAdapter(Context mContext, ArrayList<ListaMenu> mlistaMenu)
	{
		this.c = mContext;
		this.Menus = mlistaMenu;
		this.filterList = mlistaMenu;
		this.TAG = "PELNELIA ListaMenuAdapter";
		Log.i(this.TAG, "," + Integer.toString(mlistaMenu.size())  + "," + Integer.toString(mlistaMenu.size()));
	}

	@Override
	public int getCount()
	{
		return Menus.size();
	}

	@Override
	public Object getItem(int position) {
		return Menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the item's own id, not from its position.
		return Menus.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.i(this.TAG, ".getView, " + Integer.toString(this.Menus.size()));
		//Obtener la fuente para inflar la vista del elemento:
		if(convertView==null)
		{
			LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_listamenu, null);
		}

		ListaMenu listamenu = Menus.get(position);

		// Llenamos el contenido de la imagen
		ImageView imageView = (ImageView)convertView.findViewById(R.id.imageViewImagen);
		imageView.setImageDrawable(listamenu.getImagen());

		//Llenamos el contenido de los textViews
		TextView texto1 = (TextView) convertView.findViewById(R.id.textViewTexto1);
		texto1.setText(listamenu.getTextoPrimario());
		TextView texto2 = (TextView) convertView.findViewById(R.id.textViewTexto2);
		texto2.setText(listamenu.getTextoSecundario());

		return convertView;
	}

	@Override
	public Filter getFilter() {

		// The filter is created on first use and reused after that.
		if(filter == null)
		{
			filter=new CustomFilter();
		}

		return filter;
	}


	class CustomFilter extends Filter
	{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.i(TAG, ".performFiltering, " + Integer.toString(filterList.size()));

			FilterResults result = new FilterResults();
			// A null or empty query returns the full filterList unchanged.
			if (constraint != null && constraint.length() > 0)
			{
				// UPPER CASE ON BOTH SIDES MAKES THE FILTER CASE INSENSITIVE
				constraint = constraint.toString().toUpperCase();
				// ARRAYLIST TO STORE THE FILTERED ITEMS
				ArrayList<ListaMenu> filters = new ArrayList<ListaMenu>();

				// ITERATE THROUGH THE FILTER LIST AND ADD EACH OBJECT THAT MATCHES THE FILTER TO THE FILTERED LIST
				for (int i = 0; i < filterList.size(); i++)
				{
					if (filterList.get(i).getTextoPrimario().toUpperCase().contains(constraint))
					{
						// COPY THE ITEM INCLUDING ITS ID
						ListaMenu p = new ListaMenu(filterList.get(i).getImagen(), filterList.get(i).getTextoPrimario(), filterList.get(i).getTextoSecundario(), filterList.get(i).getClave(), filterList.get(i).getId());
						filters.add(p);
					}
				}
				result.count = filters.size();
				result.values = filters;
			}
			else
			{
				result.count = filterList.size();
				result.values = filterList;
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Filter calls publishResults on the UI thread. Only Menus is replaced, so filterList
			// stays whole for later queries.
			Menus = (ArrayList<ListaMenu>) results.values;
			notifyDataSetChanged();
		}
	}
}
