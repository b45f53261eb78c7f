/*
 * Builds AlertDialogs for the app's screens, shows them at once and returns them so callers can
 * dismiss or inspect them. Standard dialogs go to customizeDialog after show, which restyles the
 * built-in title, divider and message views with bundled fonts and app colours. Several dialogs
 * built from inflated layouts skip that step. Buttons are wired either to the caller's listeners
 * or to local listeners that only dismiss.
 */
package br.com.m4u.recarga.vivo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.adapter.DialogWithListAdapter;

public class DialogUtils {

	/**
	 * Cancelling with the back key or an outside touch is routed to the negative listener with
	 * which set to 0. Pressing the button passes BUTTON_NEGATIVE (-2), so the listener can tell
	 * the two apart.
	 */
	public static AlertDialog showAlertDialogWithTwoButtons(final Activity activity, CharSequence title, CharSequence message, CharSequence positiveButtonText, CharSequence negativeButtonText, DialogInterface.OnClickListener btnPositiveClickListener, final DialogInterface.OnClickListener btnNegativeClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(title);
    	builder.setMessage(message);
    	
    	builder.setPositiveButton(positiveButtonText, btnPositiveClickListener);
    	builder.setNegativeButton(negativeButtonText, btnNegativeClickListener);
    	
    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				/* simula o clique no botão NO */
				btnNegativeClickListener.onClick(dialog, 0);
			}
		});
    	
		AlertDialog dialog = builder.create();
		dialog.show();
		// customizeDialog runs after show because the dialog's built-in views only exist once it
		// has been shown; before that, its lookups find nothing.
		customizeDialog(activity, dialog);
		return dialog;
	}
	
	@SuppressLint("InflateParams") 
	public static AlertDialog showCustomAlertDialogWithList(Activity activity, String title, String[] array, AdapterView.OnItemClickListener itemClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_list_without_buttons, null);
		
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		ListView listView = (ListView) view.findViewById(R.id.dialogListView);

		listView.setAdapter(new DialogWithListAdapter(activity, 0, array));
		listView.setOnItemClickListener(itemClickListener);

		// The title is set on the inflated layout's own TextView rather than through setTitle.
		dialogTitle.setText(title);
		builder.setView(view);

		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Dialog com dois botões, sendo um como Recusar e outro como Aceitar
	 * @param activity
	 * @param positiveClickListener
	 * @param negativeClickListener
	 * @return AlertDialog
	 */
	@SuppressLint("InflateParams") 
	public static AlertDialog showAlertDialogUpsel(Activity activity, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.recargamulti_dialog_upsel, null);

		builder.setPositiveButton(activity.getString(R.string.recargaMulti_home_button_accept_dialog_upsell), positiveClickListener);
		builder.setNegativeButton(activity.getString(R.string.recargaMulti_home_button_refuse_dialog_upsell), negativeClickListener);

		builder.setView(view);

		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	@SuppressLint("InflateParams") 
	public static AlertDialog showSelectServerDialog(Activity activity, View.OnClickListener mockClickListener, View.OnClickListener devClickListener, View.OnClickListener stgClickListener, View.OnClickListener customServerListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_select_server, null);

		view.findViewById(R.id.button_mock_server).setOnClickListener(mockClickListener);
		view.findViewById(R.id.button_server_dev).setOnClickListener(devClickListener);
		view.findViewById(R.id.button_server_stg).setOnClickListener(stgClickListener);
		view.findViewById(R.id.button_other_server).setOnClickListener(customServerListener);

		builder.setView(view);

		AlertDialog dialog = builder.create();
		dialog.show();

		return dialog;
	}

	public static AlertDialog showAlertDialogWithList(Activity activity, String title, String[] array, DialogInterface.OnClickListener itemClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// setItems closes the dialog after the item listener runs and passes the tapped index as
		// which.
		builder.setTitle(title).setItems(array, itemClickListener);

		AlertDialog dialog = builder.create();
		dialog.show();
		customizeDialog(activity, dialog);
		return dialog;
	}
		
	/**
	 * Does nothing below Honeycomb. Platform title and divider views are looked up by name at
	 * runtime, and when a view is not found the null checks leave that part unstyled instead of
	 * failing.
	 */
	public static void customizeDialog(Context context, AlertDialog alertDialog) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Resources resources = context.getResources();

			// Both fonts are read from the app's assets again on every call.
			Typeface tfBold = Typeface.createFromAsset(
					context.getAssets(),
					"OFFICINASERIFSTD-BOLD.OTF");
			
			Typeface tfBook = Typeface.createFromAsset(
					context.getAssets(),
					"OFFICINASERIFSTD-BOOK.OTF");

			int dividerId = resources.getIdentifier("titleDivider", "id","android");
			View divider = alertDialog.findViewById(dividerId);

			if (divider != null) {
				divider.setBackgroundColor(context.getResources().getColor(
						R.color.accent));
			}

			int textViewId = resources.getIdentifier("alertTitle", "id", "android");
			TextView tv = (TextView) alertDialog.findViewById(textViewId);

			if (tv != null) {
				tv.setTypeface(tfBold);
				tv.setTextColor(context.getResources().getColor(R.color.recargaMulti_color_primary));
			}

			TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);

			if (textView != null) {
				textView.setTextColor(context.getResources().getColor(R.color.recargaMulti_color_gray_medium));
				textView.setTypeface(tfBook);
			}
		}
	}
	
	@SuppressLint("InflateParams") 
	public static AlertDialog showAlertDialogWithTwoButtons(final Activity activity, String title, String message, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener btnPositiveClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(title);
    	builder.setMessage(message);
    	builder.setPositiveButton(positiveButtonText, btnPositiveClickListener);
    	// In this overload the negative button only dismisses, so the caller hears of a choice
    	// only through the positive listener.
    	builder.setNegativeButton(negativeButtonText,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
    	
		AlertDialog dialog = builder.create();
		dialog.show();
		customizeDialog(activity, dialog);
		return dialog;
	}
	
	
	/**
	 * Without a listener, the single button goes in the negative slot and only dismisses. With a
	 * listener it becomes the positive button, so its position in the button row changes.
	 */
	public static AlertDialog showAlertDialogWithOneButton(final Activity activity, String title, String message, String btnTitle, DialogInterface.OnClickListener positiveClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(title);
    	builder.setMessage(message);
    	
    	if(positiveClickListener != null){
    		builder.setPositiveButton(btnTitle, positiveClickListener);
    	}else{
    		builder.setNegativeButton(btnTitle,new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();	
    			}
    		});
    	}
    	
		AlertDialog dialog = builder.create();
		dialog.show();
		customizeDialog(activity, dialog);
		return dialog;
	}

	/**
	 * Dialog personalizado com um botão
	 * @param activity
	 * @param warningLayout
	 * @param btnTitle
	 * @param listener
	 * @return
	 */
	public static AlertDialog showCustomAlertDialogWithOneButton(final Activity activity, int warningLayout, String btnTitle, DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(warningLayout, null);

		if(listener != null){
			builder.setPositiveButton(btnTitle, listener);
		}else{
			builder.setNegativeButton(btnTitle,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}
			});
		}

		builder.setView(view);

		AlertDialog dialog = builder.create();
		dialog.show();
		customizeDialog(activity, dialog);

		return dialog;
	}

	/* Alert Dialog para realizar a chamada de USSD de um número em grande destaque */
	@SuppressLint("InflateParams") 
	public static AlertDialog showAlertDialogWithUSSDOption(final Activity activity, String title, String message, String btnCancelTitle, DialogInterface.OnClickListener cancelListener, String btnCallTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(btnCancelTitle, cancelListener);
		builder.setPositiveButton(btnCallTitle,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();

		// Showing is skipped while the activity is finishing, because attaching a window then can
		// fail; the dialog is still returned, unshown.
		if (!activity.isFinishing()) {
			dialog.show();
		}

		// getButton returns null if the dialog was never shown, as in the finishing case, hence
		// the null checks. The size 12 is in scaled pixels, and three fixed lines give long labels
		// room.
		Button btnCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		
		if(btnCancel != null){
			btnCancel.setTextSize(12);
			btnCancel.setLines(3);
		}

		if(btnPositive  != null){
			btnPositive.setTextSize(12);
			btnPositive.setLines(3);
		}

		return dialog;
	}

	/**
	 * A null neutral listener still closes the dialog when tapped, because AlertDialog buttons
	 * dismiss by default. This dialog is neither returned nor restyled.
	 */
	public static void showAlerUserUnauthorized(Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.alert_user_unauthorized_msg));
		builder.setNeutralButton(activity.getString(R.string.alert_user_unauthorized_button_close),null);
		builder.create().show();
	}
}
