package br.com.bellalio.android.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * Every helper skips show() while the activity is finishing. The dialog is still created, and it
 * is returned where the method has a return value.
 */
public class DialogUtil {

    /**
     * Exibe uma dialog contendo uma Lista de Strings
     * 
     * @param activity
     * @param title
     * @param items
     * @param listener
     */
    public static void showDialogList(Activity activity, String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	builder.setTitle(title);
	// The listener receives the index of the tapped item in items.
	builder.setItems(items, listener);

	final AlertDialog dialog = builder.create();
	if (!activity.isFinishing()) {
	    dialog.show();
	}
    }

    /**
     * Exibe uma dialog
     * 
     * @param activity
     * @param texto
     * @param txtBotao
     * @param listener
     * @return AlertDialog
     */
    public static AlertDialog showDialog(Activity activity, String texto, String txtBotao, DialogInterface.OnClickListener listener) {
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	builder.setMessage(texto);
	builder.setPositiveButton(txtBotao, listener);

	// Not cancelable: the back button does nothing, and only the button closes the dialog.
	builder.setCancelable(false);

	final AlertDialog dialog = builder.create();
	if (!activity.isFinishing()) {
	    dialog.show();
	}
	return dialog;
    }

    /**
     * Exibe uma dialog com titulo, mensagem e um único botão como botão
     * positivo, fechando a dialog ao clicar
     * 
     * @param activity
     * @param title
     * @param message
     * @param labelPositiveButton
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialogWithButtonDismiss(
	    Activity activity, String title, String message, String labelPositiveButton) {
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	builder.setTitle(title);
	builder.setMessage(message);
	// The button's only action is to dismiss the dialog.
	builder.setPositiveButton(labelPositiveButton,
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		});

	final AlertDialog dialog = builder.create();
	if (!activity.isFinishing()) {
	    dialog.show();
	}
	return dialog;
    }

    /**
     * Chama uma AlertDialog com titulo, mensagem e um único botão como botão
     * positivo
     * 
     * @param activity
     * @param title
     * @param message
     * @param labelPositiveButton
     * @param listenerPositiveButton
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialog(Activity activity, String title, String message, String labelPositiveButton, boolean cancelable, DialogInterface.OnClickListener listenerPositiveButton) {
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	builder.setTitle(title);
	builder.setMessage(message);
	builder.setPositiveButton(labelPositiveButton, listenerPositiveButton);

	builder.setCancelable(cancelable);

	final AlertDialog dialog = builder.create();
	if (!activity.isFinishing()) {
	    dialog.show();
	}
	return dialog;
    }

    /**
     * Chama uma Aler Dialog Com 2 Botões
     * 
     * @param activity
     * @param title
     * @param message
     * @param labelPositiveButton
     * @param listenerPositiveButton
     * @param labelNegativeButton
     * @return AlertDialog
     */
    public static AlertDialog showAlertDialogWithTwoButtons(Activity activity, String title, String message, String labelPositiveButton, DialogInterface.OnClickListener listenerPositiveButton, String labelNegativeButton) {
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	builder.setTitle(title);
	builder.setMessage(message);
	builder.setPositiveButton(labelPositiveButton, listenerPositiveButton);
	// The negative button only dismisses. Any action belongs to the positive listener.
	builder.setNegativeButton(labelNegativeButton,
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		});

	final AlertDialog dialog = builder.create();
	if (!activity.isFinishing()) {
	    dialog.show();
	}
	return dialog;
    }

    /**
     * Chama uma AlertDialog exibindo uma View por dentro
     * 
     * @param activity
     * @param title
     * @param layout
     * @param labelPositiveButton
     * @param listenerPositiveButton
     */
    public static void showAlertDialogWithView(Activity activity, String title, View layout, String labelPositiveButton, DialogInterface.OnClickListener listenerPositiveButton) {
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	builder.setTitle(title);

	AlertDialog dialog = builder.create();
	// View and button are set on the created dialog, not the builder, so both must come before
	// show().
	dialog.setView(layout);
	// This setButton form fills the positive button slot.
	dialog.setButton(labelPositiveButton, listenerPositiveButton);
	if (!activity.isFinishing()) {
	    dialog.show();
	}

    }

    /**
     * Chama uma AlertDialog exibindo uma View por dentro
     * 
     * @param title
     * @param layout
     */
    public static void showAlertDialogWithView(Activity activity, String title, View layout) {
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	builder.setTitle(title);

	AlertDialog dialog = builder.create();
	dialog.setView(layout);
	// Back closes this dialog, since it has no buttons.
	dialog.setCancelable(true);
	if (!activity.isFinishing()) {
	    dialog.show();
	}
    }

    /**
     * Chama uma Dialog que aceita um Layout inflado e atribui o listener do
     * botão de acordo com o ID
     * 
     * @param activity
     * @param layoutId
     * @param id_button
     * @param listener
     * @return Dialog
     */
    public static Dialog showDialogUpsel(Activity activity, int layoutId, int id_button, View.OnClickListener listener) {
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	AlertDialog alert = builder.create();
	alert.show();
	Dialog window = new Dialog(activity);
	// Must run before setContentView, or the window rejects the feature request.
	window.requestWindowFeature(Window.FEATURE_NO_TITLE);
	window.setContentView(layoutId);

	// id_button must exist in layoutId. Otherwise findViewById returns null and the next line
	// throws.
	View btnPositive = window.findViewById(id_button);
	btnPositive.setOnClickListener(listener);

	if (!activity.isFinishing()) {
	    window.show();
	}
	return window;
    }

    /**
     * Chama uma Dialog que aceita um Layout inflado e atribui o listener do
     * botão de acordo com o ID
     * 
     * @param activity
     * @param layoutId
     * @param id_button
     * @param listener
     * @return Dialog
     */
    public static Dialog showDialogWithView(Activity activity, int layoutId, int id_button, View.OnClickListener listener) {
	Dialog window = new Dialog(activity);
	// Must precede setContentView, as above.
	window.requestWindowFeature(Window.FEATURE_NO_TITLE);
	window.setContentView(layoutId);

	// id_button must belong to layoutId, or setOnClickListener is called on null.
	View btnPositive = window.findViewById(id_button);
	btnPositive.setOnClickListener(listener);

	if (!activity.isFinishing()) {
	    window.show();
	}
	return window;
    }

}
