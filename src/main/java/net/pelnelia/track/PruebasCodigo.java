/*
 * Activity that only shows its layout, with no further behaviour.
 */
package net.pelnelia.track;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PruebasCodigo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pruebas_codigo);


    }
}
