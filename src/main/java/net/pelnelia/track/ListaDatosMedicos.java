/*
 * Shows the records returned by a SOAP web service for the employee id received in the intent
 * extra "id_personal", with a search box that filters the list. onCreate shows a loading
 * placeholder, wires the row click and search listeners, and calls Cargar. Cargar runs AsyncCallWS
 * in the background. Its onPostExecute either shows a toast or passes the text to RespuestaWS,
 * which splits it into the parallel arrays Nombres and Codigos and rebuilds the adapter. A row
 * click maps the shown name back to its index in Nombres to pick the matching code for Siguiente.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ListaDatosMedicos extends AppCompatActivity
{
	SharedPreferences settings;

	private ListView lv;
	private SearchView sv;
	ArrayAdapter<String> adapter;
	/**
	 * Nombres and Codigos are parallel arrays: index i in both describes the same record.
	 */
	private String[] Nombres;
	/**
	 * Codigos stays null until the first response arrives, so clicks on the loading placeholder
	 * are ignored.
	 */
	private String[] Codigos;
	private Activity thisActivity;

	String PAR_Id_Personal = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_datos_medicos);

		settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);

		Nombres = new String[1];
		Nombres[0] = "Cargando...";

		// Recibir el empleado a consultar:
		PAR_Id_Personal = getIntent().getExtras().getString("id_personal").toString();

		lv = (ListView)findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
		lv.setAdapter(adapter);
		thisActivity = this;

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Once the list is filtered, the row position no longer matches the Nombres index,
				// so the index is found by text. Example: Nombres {"Luis","Ana"} filtered to "Ana"
				// at position 0 gives i=1 and code Codigos[1]. With duplicate names the first one
				// wins.
				String valor = (String)parent.getItemAtPosition(position);
				int i = 0;
				while ((i<Nombres.length) && !Nombres[i].equals(valor)) i++;

				// Mientras se cargan los datos no hay codigos asociados:
				if (Codigos == null || i >= Codigos.length) return;

				Siguiente(Codigos[i]);
			}
		});

		sv = (SearchView)findViewById(R.id.searchView1);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Filters through the adapter field, so it works only on the adapter last stored
				// there. Returning false leaves the SearchView's default handling in place.
				adapter.getFilter().filter(newText);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return false;
			}
		});

		Cargar();
	}

	public void Cargar()
	{
		// Replaces the current list with the placeholder while the request runs.
		Nombres = new String[1];
		Nombres[0] = "Cargando...";
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
		lv.setAdapter(adapter);

		// Realizar el llamado al WS Asíncrono:
		AsyncCallWS task = new AsyncCallWS();

			/* Se lanza el WS en segundo plano */
		task.Parametros("Android_personal_lecturas_detalle",
				"http://localhost/Track/",
				getString(R.string.url_web_service),
				"id_personal",
				PAR_Id_Personal);

		// doInBackground runs off the UI thread; onPostExecute runs back on it and calls
		// RespuestaWS.
		task.execute();
	}

	private void RespuestaWS(String Resultado) {
		Log.i("PELNELIA TRACK", "Empresas:" + Resultado);

		// Codificar en los datos que se cargan en la lista con el string #:
		if (Resultado.replace("#","").isEmpty()) {
			// No hay datos
			Nombres = new String[1];
			Nombres[0] = "Sin Registros...";
			Codigos = new String[1];
			Codigos[0] = "0";
		} else {
			// Codes come before the first '#' and names after it. Example: "7;9#Ana;Luis" gives
			// Codigos {"7","9"} and Nombres {"Ana","Luis"}.
			String [] Items = Resultado.split("#");
			Nombres = Items[1].split(";");
			Codigos = Items[0].split(";");
		}
		// A new adapter is needed because Nombres now refers to a new array. It is stored in the
		// field so the search listener filters the new data.
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
		lv.setAdapter(adapter);
	}

	private void Siguiente(String Codigo)
	{
		Log.i("PELNELIA TRACK","Siguiente():" + Codigo);
	}

	private class AsyncCallWS extends AsyncTask<Void, Integer, String>
	{
		String Metodo;
		String Namespace;
		String URL;
		String ParametroNombres;
		String ParametroValores;

		/**
		 * These hide the activity's Nombres. They hold the request parameter names and values,
		 * paired by index.
		 */
		String Nombres [];
		String Valores [];

		@Override
		protected String doInBackground(Void... arg0) {
			String Resultado = consumingWS();
			return Resultado;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// consumingWS returns "" after any exception, so an empty result means the call
			// failed. An empty reply from the service also ends up here.
			if (result.equals("")) {
				Toast.makeText(getBaseContext(),"No se pudo conectar.", Toast.LENGTH_LONG).show();
			} else {
				RespuestaWS(result);
			}
		}

		public void Parametros(String pMetodo, String pNamespace, String pURL, String pParametrosNombres, String pParametrosValores) {
			Metodo = pMetodo;
			Namespace = pNamespace;
			URL = pURL;
			ParametroNombres = pParametrosNombres;
			ParametroValores = pParametrosValores;

			// Several parameters can be passed as '#'-joined strings. Example: names "a#b" with
			// values "1#2" send a=1 and b=2.
			Nombres = pParametrosNombres.split("#");
			Valores = pParametrosValores.split("#");
		}

		public String consumingWS() {
			String Respuesta = "";
			// The SOAP action is the namespace followed directly by the method name.
			String SOAP_ACTION = Namespace + Metodo;

			try {
				//Crear solicitud
				SoapObject paquete = new SoapObject(Namespace, Metodo);

				//Propiedades que se envían al WSDL
				Log.i("PELNELIA TRACK","PARAMETROS Nombre[]:" + ParametroNombres);
				Log.i("PELNELIA TRACK","PARAMETROS Valores[]:" + ParametroValores);
				int i = 0;
				while (i < Nombres.length) {
					paquete.addProperty(Nombres[i], Valores[i]);
					Log.i("PELNELIA TRACK","PARAMETRO " + Nombres[i] + "=" + Valores[i]);
					i++;
				}

				//Crear sobre
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
				//Envolver paquete en sobre Dotnet
				envelope.dotNet = true;
				//Asignando solicitud al cuerpo del Sobre
				envelope.setOutputSoapObject(paquete);
				//Crear transporte
				HttpTransportSE transporte = new HttpTransportSE(URL);
				//Llamar al WS
				transporte.call(SOAP_ACTION, envelope);

				//Obtener respuesta:
				SoapPrimitive resultado_xml =(SoapPrimitive)envelope.getResponse();
				Respuesta =resultado_xml.toString();
				Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + Respuesta);
			} catch (Exception e) {
				// Errors are only logged. The empty Respuesta tells onPostExecute that the call
				// failed.
				Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
			}
			return Respuesta;
		}
	}
}
