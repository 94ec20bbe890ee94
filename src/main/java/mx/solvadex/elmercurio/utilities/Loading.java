/*
 * Blocking progress dialog in the app's alert style, showing either 'Por favor espere' or a given
 * message.
 */
package mx.solvadex.elmercurio.utilities;

import android.app.ProgressDialog;
import android.content.Context;

import mx.solvadex.elmercurio.R;

/**
 * Clase que extiende de ProgressDialog, con esto manejamos el diálogo de carga.
 */
public class Loading extends ProgressDialog {

    String message="Por favor espere";

    public Loading(Context context) {
        super(context, R.style.AppCompatAlertDialogStyle);
        this.setMessage(message);
        // Not cancelable, so back and outside taps do not close it; the caller has to dismiss it.
        this.setCancelable(false);
        this.setInverseBackgroundForced(false);
    }

    public Loading(Context context, String message) {
        super(context, R.style.AppCompatAlertDialogStyle);
        this.message=message;
        this.setMessage(message);
        this.setCancelable(false);
        this.setInverseBackgroundForced(false);
    }
}
