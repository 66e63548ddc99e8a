/*
 * Sign-in runs from the button to Ingresar, which checks the fields and starts an AsyncCallWS. The
 * call runs on a background thread, and its reply comes back on the UI thread to onPostExecute and
 * then to RespuestaWS. An empty reply is treated as a failed call, and a reply that does not split
 * into six parts is shown as a message. On start, a missing camera or location permission opens
 * verificar_permisos on top of this screen.
 */
package net.pelnelia.track;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Start screen. Signs the user in with AndroidLogin, saves usuario and pass in the "PELNELIA
 * TRACK" preferences and opens Opciones with the six values of the reply.
 */
public class Login extends AppCompatActivity {

    private TextView txtUsuario;
    private TextView txtClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtUsuario = (TextView) findViewById(R.id.txtUsuario);
        txtClave = (TextView) findViewById(R.id.txtClave);

        Button cmdIngresar = (Button) findViewById(R.id.cmdIngresar);
        cmdIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ingresar();
            }
        });

        // The camera and the location are asked for once, before the first sign-in.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, verificar_permisos.class));
        }
    }

    /**
     * The user name is trimmed but the key is not, so a name made only of spaces fails the empty
     * check while a key made only of spaces passes it.
     */
    private void Ingresar() {
        String usuario = txtUsuario.getText().toString().trim();
        String clave = txtClave.getText().toString();

        if (usuario.equals("") || clave.equals("")) {
            Toast.makeText(getApplicationContext(), "Ingrese usuario y clave.", Toast.LENGTH_LONG).show();
            return;
        }

        // Each tap builds a new task, since one AsyncTask instance can be executed only once.
        AsyncCallWS llamada = new AsyncCallWS();
        // Names and values are '#'-joined lists that Parametros splits and pairs by position, so
        // the first value goes with usuario and the second with clave.
        llamada.Parametros("AndroidLogin", "http://localhost/Track/",
                getString(R.string.url_web_service), "usuario#clave", usuario + "#" + clave);
        llamada.execute();
    }

    private void RespuestaWS(String Resultado) {
        // tipo#tipo_usuario#codigo#usuario_permisos#tipo_menu#codigo_parametro; anything else is a message.
        String[] Respuesta = Resultado.split("#", -1);
        // The -1 limit above keeps trailing empty fields: "A#B#C#D#E#" gives six parts with the
        // last one empty, while a plain split would return five and the sign-in would be shown as
        // a message.
        if (Respuesta.length != 6) {
            Toast.makeText(getApplicationContext(), Resultado, Toast.LENGTH_LONG).show();
            return;
        }

        // commit writes synchronously, so both values are stored before Opciones starts. They are
        // read from the fields as they stand when the reply arrives.
        SharedPreferences settings = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        settings.edit()
                .putString("usuario", txtUsuario.getText().toString().trim())
                .putString("pass", txtClave.getText().toString())
                .commit();

        // Each part becomes its own string extra, in the order of the reply.
        Intent opciones = new Intent(this, Opciones.class);
        opciones.putExtra("tipo", Respuesta[0]);
        opciones.putExtra("tipo_usuario", Respuesta[1]);
        opciones.putExtra("codigo", Respuesta[2]);
        opciones.putExtra("usuario_permisos", Respuesta[3]);
        opciones.putExtra("tipo_menu", Respuesta[4]);
        opciones.putExtra("codigo_parametro", Respuesta[5]);
        startActivity(opciones);
    }

    /**
     * Runs one SOAP call off the UI thread. An empty result string stands for a failed call.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        /**
         * Set by Parametros, which must run before execute; while Nombres is null the loop in
         * consumingWS throws, and the call returns "".
         */
        String Metodo;
        String Namespace;
        String URL;
        String[] Nombres;
        String[] Valores;

        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(final String result) {
            // A failed call and a reply that is itself empty both arrive as "", so both show the
            // connection message.
            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
            } else {
                RespuestaWS(result);
            }
        }

        public void Parametros(String _Metodo, String _Namespace, String _URL, String _ParametroNombres,
                               String _ParametroValores) {
            Metodo = _Metodo;
            Namespace = _Namespace;
            URL = _URL;
            Nombres = _ParametroNombres.split("#");
            Valores = _ParametroValores.split("#");
        }

        public String consumingWS() {
            String Log_Prefix = "PELNELIA TRACK";
            try {
                SoapObject Request = new SoapObject(Namespace, Metodo);
                // Values are paired with names by index, so Valores needs at least as many entries
                // as Nombres, or the loop throws and the call returns "".
                for (int i = 0; i < Nombres.length; i++) {
                    Request.addProperty(Nombres[i], Valores[i]);
                }

                // Uses a SOAP 1.2 envelope, and the dotNet flag switches ksoap2 to the .NET style
                // of encoding the request.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // The SOAPAction is the namespace with the method name appended.
                androidHttpTransport.call(Namespace + Metodo, envelope);

                // A reply that is not a single primitive throws ClassCastException here, and the
                // catch below turns that into "".
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Log.i(Log_Prefix, "WEB SERVICE RESPONSE: " + response);
                return response.toString();
            } catch (Exception e) {
                // Every exception, including network and parse errors, is logged and ends in the
                // same empty result.
                Log.e(Log_Prefix, "WEB SERVICE ERROR !!! " + e);
            }
            return "";
        }
    }
}
