package br.com.bellalio.android.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogUtil {

    /**
     * Chama um AlertDialog
     * 
     * @param activity
     * @param title
     * @param message
     * @param labelNegativeButton
     * @param listenerNegativeButton
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(Activity activity, String title, String message, String labelNegativeButton, DialogInterface.OnClickListener listenerNegativeButton) {
	// inicializa a variavel
	AlertDialog alertDialog = null;

	// With a null activity nothing is built and null is returned.
	if (activity != null) {
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

	    // usa "OK" se o listener foi passado
	    // ou se o rotulo do botão não foi passado
	    if (listenerNegativeButton != null || (labelNegativeButton == null || labelNegativeButton.equals(""))) {
		// A custom label is kept only when no listener is given and the label is non-empty. A
		// listener always gets "OK", even if a label was passed.
		labelNegativeButton = "OK";
	    }

	    // implementa o comportamento do botão negativo
	    alertDialogBuilder.setNegativeButton(labelNegativeButton, listenerNegativeButton);

	    // constroi um objeto alert dialog
	    alertDialog = alertDialogBuilder.create();

	    // adiciona o titulo
	    alertDialog.setTitle(title);

	    // adiciona a mensagem
	    alertDialog.setMessage(message);

	    // define se o botão voltar deve funcionar
	    alertDialog.setCancelable(true);

	    // exibe o dialog
	    if (!activity.isFinishing()) {
		// A finishing activity skips show(), but the built dialog is still returned.
		alertDialog.show();
	    }
	}
	return alertDialog;
    }

}
