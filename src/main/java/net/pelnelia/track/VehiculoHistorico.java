/*
 * Lets the user pick a start and end date-time for a vehicle's history, defaulting to today from
 * 00:00 to 23:59, and then opens the Historico activity for that range. Each picker button opens a
 * date dialog whose callback opens a time dialog for the same Calendar, and the matching text
 * field is refreshed from the Calendar once a time is set. Consultar checks that the range runs
 * forward and spans at most 24 hours, formats both ends as text and passes them on with the plate,
 * code and permissions it received.
 */
package net.pelnelia.track;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

public class VehiculoHistorico extends AppCompatActivity {
    private String PAR_Placa;
    private String PAR_codigo;
    private String Par_Usuario_Permisos;

    /**
     * Helper used to turn each Calendar into the text shown in the date fields.
     */
    private clsUtiles cUtil = new clsUtiles();

    ////FECHAHORA
    Calendar FechaInicio;
    Calendar FechaFin;
    Button btnFechaInicio;
    Button btnFechaFin;
    Button btnConsultar;
    EditText txtFechaInicio;
    EditText txtFechaFin;

    /**
     * Scratch values reused by both date dialogs and both time dialogs to seed their initial
     * values.
     */
    private int dia, mes, ano;
    private int hora, minuto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiculo_historico);
        Log.i("PELNELIA TRACK", "Iniciando Activity");

        // LEE PARAMETROS DE CONFIGURACION GUARDADOS EN LA CONFIGURACION
        SharedPreferences P = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);

        // ORIENTACION DE LA PANTALLA  - POR DEFECTO SE COLOCA PORTRAIT PARA TODAS LAS PANTALLAS
        String KTrackScreenRotation = P.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT") ;
        // Only these four exact stored values change the orientation; anything else leaves the
        // default.
        if (KTrackScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")) { setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        if (KTrackScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")) { setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
        if (KTrackScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) { setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); }
        if (KTrackScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) { setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); }


        Bundle extras = getIntent().getExtras();
        // Extras placa, codigo and usuario_permisos must all be present, since toString is called
        // on each.
        PAR_Placa             = extras.getString("placa").toString();
        PAR_codigo            = extras.getString("codigo").toString();
        Par_Usuario_Permisos  = extras.getString("usuario_permisos").toString();

        TextView lblDetalle = (TextView) findViewById(R.id.lblDetalle);
        lblDetalle.setText(PAR_Placa);


        // The button only starts Consultar; all range checks happen there.
        final Button button = (Button) findViewById(R.id.btnConsultar);
        button.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // SE COLOCA EL CODIGO A REALIZAR CUANDO SE PRECIONE EL BOTON
                                Consultar();
                            }
                        }
                );

        ///////////    FECHA Y HORA /////////////////
        btnConsultar = (Button) findViewById(R.id.btnConsultar);
        btnFechaInicio = (Button) findViewById(R.id.btnFechaInicio);
        btnFechaFin = (Button) findViewById(R.id.btnFechaFin);
        btnFechaInicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CambiaFechaInicial();
            }
        });

        btnFechaFin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CambiaFechaFinal();
            }
        });

        txtFechaInicio = (EditText) findViewById(R.id.txtFechaInicio);
        txtFechaFin = (EditText) findViewById(R.id.txtFechaFin);

        // BUSCA LA FECHA DEL DIA EN QUE SE ESTA HACIENDO LA CONSULTA
        FechaInicio = Calendar.getInstance();
        // The start of the default range is today at 00:00:00 in the device's time zone.
        FechaInicio.set(Calendar.HOUR_OF_DAY, 0);   // LA HORA DE INICIO ES A LA MEDIA NOCHE
        FechaInicio.set(Calendar.MINUTE, 0);       // LOS MINUTOS
        FechaInicio.set(Calendar.SECOND, 0);       // SE COLOCAN LOS SEGUNDOS A CERO
        txtFechaInicio.setText(cUtil.FechaString(FechaInicio));
        Log.i("PELNELIA TRACK", "FechaInicio " +  FechaInicio.getTime().toString() + "-> " + FechaInicio.get(Calendar.DAY_OF_MONTH)  + "/"  + (FechaInicio.get(Calendar.MONTH)) + "/" + FechaInicio.get(Calendar.YEAR) + " " + (FechaInicio.get(Calendar.HOUR_OF_DAY)) + ":" + FechaInicio.get(Calendar.MINUTE)  );

        FechaFin = Calendar.getInstance();
        // The end of the default range is today at 23:59:00, so the default span is 1439 minutes.
        FechaFin.set(Calendar.HOUR_OF_DAY, 23);    // LA HORA DE FIN 23:59
        FechaFin.set(Calendar.MINUTE, 59);        // LOS MINUTOS
        FechaFin.set(Calendar.SECOND, 0);       // SE COLOCAN LOS SEGUNDOS A CERO
        txtFechaFin.setText(cUtil.FechaString(FechaFin));
        Log.i("PELNELIA TRACK", "FechaFin " +  FechaFin.getTime().toString() + "-> " + FechaFin.get(Calendar.DAY_OF_MONTH)  + "/"  + (FechaFin.get(Calendar.MONTH)) + "/" + FechaFin.get(Calendar.YEAR) + " " + (FechaFin.get(Calendar.HOUR_OF_DAY)) + ":" + FechaFin.get(Calendar.MINUTE)  );


    }


     ///////////    FECHA Y HORA /////////////////


    /** INICIALIZA EL DIALOGO PARA SELECCIONAR LA FECHA INICIAL **/
    @SuppressWarnings("deprecation")
    private void CambiaFechaInicial() {
        // The dialog opens on the start date already held, not on today.
        dia = FechaInicio.get(Calendar.DAY_OF_MONTH);
        mes = FechaInicio.get(Calendar.MONTH);
        ano = FechaInicio.get(Calendar.YEAR);
        Log.i("PELNELIA TRACK", "DatePickerDialog " + dia + "/" + (mes+1) + "/" + ano ) ;

        DatePickerDialog Fecha = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                FechaInicio.set(Calendar.YEAR, year);
                FechaInicio.set(Calendar.MONTH, monthOfYear);
                FechaInicio.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Picking a date goes straight on to the time dialog; the text field is written
                // only in the time callback, so if that dialog is dismissed the Calendar holds the
                // new date while the field still shows the old one.
                ColocaHoraInicial();
            }
        },dia,mes,ano);

        // EL DIALOGO MUESTRA LA FECHA YA ESTABLECIDA
        Fecha.updateDate( FechaInicio.get(Calendar.YEAR), FechaInicio.get(Calendar.MONTH), FechaInicio.get(Calendar.DAY_OF_MONTH));
        Fecha.show();


    }

    /** INICIALIZA EL DIALOGO PARA SELECCIONAR LA HORA INICIAL **/
    @SuppressWarnings("deprecation")
    private void ColocaHoraInicial() {
        // Seeds the time dialog with the start Calendar's current hour (0 to 23) and minute.
        hora = FechaInicio.get(Calendar.HOUR_OF_DAY); //24 HORAS
        minuto = FechaInicio.get(Calendar.MINUTE);

        TimePickerDialog nuevaHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                FechaInicio.set(Calendar.HOUR_OF_DAY, hourOfDay);
                FechaInicio.set(Calendar.MINUTE, minute);
                txtFechaInicio.setText(cUtil.FechaString(FechaInicio));
            }
        },hora,minuto,true);   // FORMATO 24 HORAS

        // EL DIALOGO MUESTRA LA HORA YA ESTABLECIDA
        nuevaHora.updateTime( FechaInicio.get(Calendar.HOUR_OF_DAY), FechaInicio.get(Calendar.MINUTE));
        nuevaHora.show();

    }


    /** INICIALIZA EL DIALOGO PARA SELECCIONAR LA FECHA FINAL **/
    @SuppressWarnings("deprecation")
    private void CambiaFechaFinal() {

        // Same flow as CambiaFechaInicial, applied to FechaFin.
        dia = FechaFin.get(Calendar.DAY_OF_MONTH);
        mes = FechaFin.get(Calendar.MONTH);
        ano = FechaFin.get(Calendar.YEAR);
        Log.i("PELNELIA TRACK", "DatePickerDialog " + dia + "/" + (mes+1) + "/" + ano ) ;

        DatePickerDialog Fecha = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                FechaFin.set(Calendar.YEAR, year);
                FechaFin.set(Calendar.MONTH, monthOfYear);
                FechaFin.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                ColocaHoraFinal();
            }
        },dia,mes,ano);

        // EL DIALOGO MUESTRA LA FECHA YA ESTABLECIDA
        Fecha.updateDate( FechaFin.get(Calendar.YEAR), FechaFin.get(Calendar.MONTH), FechaFin.get(Calendar.DAY_OF_MONTH));
        Fecha.show();

    }

    /** INICIALIZA EL DIALOGO PARA SELECCIONAR LA HORA FINAL **/
    @SuppressWarnings("deprecation")
    private void ColocaHoraFinal() {
        hora    = FechaFin.get(Calendar.HOUR_OF_DAY); //24 HORAS
        minuto  = FechaFin.get(Calendar.MINUTE);

        TimePickerDialog nuevaHora = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Seconds stay at the zero set in onCreate; only hour and minute change here.
                FechaFin.set(Calendar.HOUR_OF_DAY, hourOfDay);
                FechaFin.set(Calendar.MINUTE, minute);
                txtFechaFin.setText(cUtil.FechaString(FechaFin));
            }
        },hora,minuto,true);   // FORMATO 24 HORAS

        // EL DIALOGO MUESTRA LA HORA YA ESTABLECIDA
        nuevaHora.updateTime( FechaFin.get(Calendar.HOUR_OF_DAY), FechaFin.get(Calendar.MINUTE));
        nuevaHora.show();
    }



    /** VERIFICA LOS DATOS Y SE VAN AL LA ACTIVIDAD DE HISTORICO **/
    private void Consultar( ) {

        // DIFERENCIA EN MINUTOS
        long diff = (FechaFin.getTimeInMillis() - FechaInicio.getTimeInMillis()) / 1000 / 60;
        // diff is whole minutes: the millisecond gap divided by 1000 and then 60 with integer
        // division, which drops any remainder, e.g. a 90-second gap gives 1.
        Log.i("PELNELIA TRACK", "diff :" + diff) ;

        // MAXIMO 1440 = 24 HORAS
        if (diff > 1440 ) {
            // 1440 itself passes, so a range of exactly 24 hours is accepted; e.g. 00:00 to 00:00
            // the next day gives 1440, while 00:00 to 00:01 the next day gives 1441 and is
            // rejected.
            Snackbar.make(findViewById(R.id.btnConsultar), "El tiempo maximo para obtener el histórico es de 24 horas.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
        else if (diff < 0) {
            // Reached when the end is earlier than the start by a full minute or more; a smaller
            // negative gap truncates to 0 and passes.
            Snackbar.make(findViewById(R.id.btnConsultar), "La fecha final debe ser mayor a la fecha inicial.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
        else {

            // Builds the start as yyyyMMdd HH:mm, zero-padding month, day, hour and minute to two
            // digits; Calendar months are 0-based, hence the +1. E.g. month index 2, day 5, hour 8
            // and minute 7 become 03, 05, 08 and 07.
            String aaaaMMddHHmm  = "";
            aaaaMMddHHmm  = aaaaMMddHHmm + FechaInicio.get(Calendar.YEAR);
            aaaaMMddHHmm  = aaaaMMddHHmm + ((FechaInicio.get(Calendar.MONTH)+1) < 10 ? "0" + (FechaInicio.get(Calendar.MONTH)+1) : (FechaInicio.get(Calendar.MONTH)+1));
            aaaaMMddHHmm  = aaaaMMddHHmm + (FechaInicio.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + (FechaInicio.get(Calendar.DAY_OF_MONTH)) : (FechaInicio.get(Calendar.DAY_OF_MONTH)));
            aaaaMMddHHmm  = aaaaMMddHHmm + " ";
            aaaaMMddHHmm  = aaaaMMddHHmm + (FechaInicio.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + (FechaInicio.get(Calendar.HOUR_OF_DAY)) : (FechaInicio.get(Calendar.HOUR_OF_DAY)));
            aaaaMMddHHmm  = aaaaMMddHHmm + ":";
            aaaaMMddHHmm  = aaaaMMddHHmm + (FechaInicio.get(Calendar.MINUTE) < 10 ? "0" + (FechaInicio.get(Calendar.MINUTE)) : (FechaInicio.get(Calendar.MINUTE)));


            // Same layout for the end of the range.
            String aaaaMMddHHmm2  = "";
            aaaaMMddHHmm2  = aaaaMMddHHmm2 + FechaFin.get(Calendar.YEAR);
            aaaaMMddHHmm2  = aaaaMMddHHmm2 + ((FechaFin.get(Calendar.MONTH)+1) < 10 ? "0" + (FechaFin.get(Calendar.MONTH)+1) : (FechaFin.get(Calendar.MONTH)+1));
            aaaaMMddHHmm2  = aaaaMMddHHmm2 + (FechaFin.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + (FechaFin.get(Calendar.DAY_OF_MONTH)) : (FechaFin.get(Calendar.DAY_OF_MONTH)));
            aaaaMMddHHmm2  = aaaaMMddHHmm2 + " ";
            aaaaMMddHHmm2  = aaaaMMddHHmm2 + (FechaFin.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + (FechaFin.get(Calendar.HOUR_OF_DAY)) : (FechaFin.get(Calendar.HOUR_OF_DAY)));
            aaaaMMddHHmm2  = aaaaMMddHHmm2 + ":";
            aaaaMMddHHmm2  = aaaaMMddHHmm2 + (FechaFin.get(Calendar.MINUTE) < 10 ? "0" + (FechaFin.get(Calendar.MINUTE)) : (FechaFin.get(Calendar.MINUTE)));


            Log.i("PELNELIA TRACK", "FechaInicio :" + aaaaMMddHHmm + ", " + "FechaFin :" + aaaaMMddHHmm2 );


            // Historico gets the plate under the key Placa (received here as placa), the code, the
            // permissions and both formatted bounds.
            Intent intent = new Intent(this, Historico.class);
            intent.putExtra("Placa",    PAR_Placa);
            intent.putExtra("usuario_permisos",     Par_Usuario_Permisos);
            intent.putExtra("codigo",   PAR_codigo);
            intent.putExtra("fecha_inicio",    aaaaMMddHHmm);
            intent.putExtra("fecha_fin",    aaaaMMddHHmm2);

            startActivity(intent);
        }
    }




}   //  public class VehiculoHistorico extends AppCompatActivity {
