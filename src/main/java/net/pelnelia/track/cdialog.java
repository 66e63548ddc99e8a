/*
 * Dialog fragment that asks for one line of text and hands it to the hosting activity. The caller
 * sets the public fields before the dialog is shown, since onCreateDialog reads them when building
 * it. OK sends "code;text" through ExampleDialogListener, which onAttach takes from the host;
 * cancel sends nothing.
 */
package net.pelnelia.track;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class cdialog extends AppCompatDialogFragment {
    private EditText editTextPassword;
    private ExampleDialogListener listener;
    /**
     * Title, message, hint, process code and input-type flags are read when the dialog is built.
     */
    public String vTitulo = "";
    public String vTexto = "";
    public String vDescripcionInput = "";
    public String vCodigoProceso = "";
    public boolean vPassword = false;
    public boolean vEntero = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog, null);

        editTextPassword = view.findViewById(R.id.edit_password);
        editTextPassword.setHint(vDescripcionInput);
        if (vPassword) {
            editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Checked after vPassword, so when both flags are true the numeric input type replaces the
        // password type.
        if (vEntero) {
            editTextPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        builder.setView(view)
                .setTitle(vTitulo)
                .setMessage(vTexto)
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = editTextPassword.getText().toString();
                        // The process code prefixes the text: code "PIN" with input "42" sends
                        // "PIN;42". The typed text may itself contain ';'.
                        listener.applyTexts(vCodigoProceso+";"+password);
                    }
                });
        return builder.create();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // that names the host.
            listener = (ExampleDialogListener) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + "must implement ExampleDialogListener");
        }
    }
    public interface ExampleDialogListener{
        void applyTexts(String texto);
    }
}
