package net.pelnelia.track;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Adds no behaviour; exists only as a separate activity for manifest orientation settings.
 */
public class CaptureActivityPortrait extends CaptureActivity {

    //ACTIVIDAD DEL LECTOR DE CODIGOS DE BARRA PARA USARLA EN MODO VERTICAL
    //LA ORIENTACION SE CONFIGURA EN EL MANIFIESTO CON android:screenOrientation

}
