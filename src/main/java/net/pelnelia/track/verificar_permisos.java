/*
 * Shows whether the camera and fine-location permissions are granted, lets the user request the
 * missing ones, and checks again once a second until both are granted. Then a dialog that cannot
 * be dismissed any other way offers a button that closes the screen. The button's enabled state
 * serves as the "still missing" flag: VerificarPermisos sets it, and onResume and
 * EjecutarTimerPeriodico read it to decide whether to keep polling.
 */
package net.pelnelia.track;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

public class verificar_permisos extends AppCompatActivity {
    ImageView img_Camera;
    ImageView imgAccessFineLocation;
    Button btnConcederPermisos;

    Timer timer;
    @Override
    protected void onResume() {
        super.onResume();
        // Once both are granted the success dialog is already up and the timer is not needed.
        if (btnConcederPermisos.isEnabled()) TimerStart();
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Polling is stopped only here, not in onPause, so checks go on while the screen is only
        // partly covered.
        TimerStop();
    }
    private void TimerStart(){
        if (timer!=null){
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // First check after 100 ms, then one every 1000 ms.
        timer.schedule(myTimerTask, 100, 1000);
    }
    private void TimerStop(){
        if (timer!=null){
            timer.cancel();
            timer.purge();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verificar_permisos);
        img_Camera = (ImageView) findViewById(R.id.img_Camera);
        imgAccessFineLocation = (ImageView) findViewById(R.id.imgAccessFineLocation);

        btnConcederPermisos = (Button) findViewById(R.id.btnConcederPermisos);
        btnConcederPermisos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConcederPermisos();
            }
        });
    }
    private void ConcederPermisos(){
        // Room for 20 names, but at most two are filled; contador counts the permissions still
        // missing.
        String[] permisos = new String [20];
        int contador = 0;
        if (ActivityCompat.checkSelfPermission(verificar_permisos.this, Manifest.permission.CAMERA) !=    PackageManager.PERMISSION_GRANTED) {
            permisos[contador] = Manifest.permission.CAMERA;
            contador++;
        }

        if (ActivityCompat.checkSelfPermission(verificar_permisos.this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permisos[contador] = Manifest.permission.ACCESS_FINE_LOCATION;
            contador++;
        }
        // Copied to an array of exact size so only the missing permissions are requested.
        String[] lstPermisos = new String[contador];
        for (int i=0;i<contador;i++){
            lstPermisos[i] = permisos[i];
        }

        // The result is picked up by the next timer check in VerificarPermisos.
        ActivityCompat.requestPermissions(verificar_permisos.this,lstPermisos,1001);
    }
    private void VerificarPermisos(){
        int contador=0;
        if (ActivityCompat.checkSelfPermission(verificar_permisos.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            img_Camera.setImageResource(R.drawable.ic_close_black_24dp);
            contador++;
        }else{
            img_Camera.setImageResource(R.drawable.ic_check_black_24dp);
        }
        if (ActivityCompat.checkSelfPermission(verificar_permisos.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            imgAccessFineLocation.setImageResource(R.drawable.ic_close_black_24dp);
            contador++;
        }else{
            imgAccessFineLocation.setImageResource(R.drawable.ic_check_black_24dp);
        }
        // The button stays enabled while any permission is missing and is disabled once both are
        // granted.
        if (contador==0){
            btnConcederPermisos.setEnabled(false);
        }else{
            btnConcederPermisos.setEnabled(true);
        }
    }
    private void EjecutarTimerPeriodico(){
        VerificarPermisos();
        if (!btnConcederPermisos.isEnabled()){
            // The timer stops before the dialog is built, so the success dialog opens only once.
            TimerStop();
            AlertDialog.Builder builder = new AlertDialog.Builder(verificar_permisos.this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage("Los permisos fueron activados con exito.");
            // Cannot be cancelled, so the only way out is Continuar, which finishes the screen.
            builder.setCancelable(false);
            builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.show();
        }
    }
    MyTimerTask myTimerTask;
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Moves the check to the UI thread because it updates views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EjecutarTimerPeriodico();
                }
            });
        }
    }
}
