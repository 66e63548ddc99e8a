package net.pelnelia.track;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started from the main menu with no extras; it only inflates its layout.
 */
public class RegistroDatosMedicos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_datos_medicos);
    }
}
