/*
 * Reports HTTP failures as dialogs on the given Activity. For status -1001 it offers a retry
 * button and a USSD button that dials the code when CALL_PHONE is granted, shows a hint dialog if
 * the permission was denied before, and otherwise requests it. For other statuses it shows the
 * server's message or a default one, with a retry button that dismisses the dialog and calls the
 * ErrorHandlerClickListener. The shown dialog is kept in myDialog so the click handler can dismiss
 * it and an optional cancel listener can be attached afterwards.
 */
package br.com.m4u.recarga.vivo.error;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.bean.MessageBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.DialogUtil;
import br.com.bellalio.android.framework.util.LogUtil;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogErrorHandler implements SimpleHttpResponseStatusListener {

	private static final String TAG = "DialogErrorHandler";
	
	Activity mActivity;
	ErrorHandlerClickListener mListener;
	AlertDialog myDialog;
	DialogInterface.OnCancelListener mCancelListener;
	
	/*permissao*/
	public String USSD = "*321";
	/**
	 * Texts for the dialog shown when CALL_PHONE was denied earlier.
	 */
	private String dialogTitleNoPermission = "Atenção";
	private String dialogButtonNoPermission = "Ok";
	private String dialogTextNoPermission = "Você negou essa permissão, para ter essa funcionalidade de volta habilite a permissao Phone";

	public DialogErrorHandler( Activity activity, ErrorHandlerClickListener listener) {
		this.mActivity = activity;
		this.mListener = listener;
	}
	
	/**
	 * The cancel listener is attached to whichever dialog onGenericError shows.
	 */
	public DialogErrorHandler( Activity activity, ErrorHandlerClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		this.mActivity = activity;
		this.mListener = listener;
		this.mCancelListener = cancelListener;
	}
	
	@Override
	public void onSuccess(Object response) {
		
	}

	@Override
	public void onGenericError(Object response) {
		// A null response shows no dialog at all.
		if (response != null) {
			HttpData httpData = (HttpData) response;
			// -1001 is the status DefaultErrorHandler also treats as no connection.
			if (httpData.statusCode == -1001) {

				String message = mActivity.getString(R.string.recargaMulti_msg_dialogNoConnection);
				String title = mActivity.getString(R.string.recargaMulti_title_dialogNoConnection);
				myDialog = DialogUtils.showAlertDialogWithUSSDOption(mActivity,
						title,
						message,
						mActivity.getString(R.string.recargaMulti_buttonUSSD_dialogNoConnection),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//pressionamento do botao USSD
								//Caso usuario ja tenha negado a permissao, mostrar dialog dizendo que
								//para utilizar a permissao precisa ir nas configuracoes do android aceitar permissoes
								//Caso contrario, solicitar a permissao
								if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) ==
										PackageManager.PERMISSION_GRANTED){
									// The permission is already held, so the USSD call is placed
									// at once.
									actionCallUSSD();
								
								} else {
									// Verifique se o usuário já, anteriormente, negou essa permissão
									boolean showMessage = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CALL_PHONE);
									if (showMessage) {
										//Esse método retorna verdadeiro se o usuário tiver negado anteriormente
										//e retorna falso se o usuário selecionou a opção de nunca mais ver aquela
										//mensagem
										// Mostra um diálogo mandando o usuario ir nas configuracoes do android para habilitar permissao.
										DialogUtils.showAlertDialogWithOneButton(mActivity,
												dialogTitleNoPermission,
												dialogTextNoPermission,
												dialogButtonNoPermission,
												null);
										
									} else {
										//se for a primeira vez, não precisa exibir uma mensagem de explicacao
										ActivityCompat.requestPermissions(mActivity,
												new String[]{Manifest.permission.CALL_PHONE},
												Constants.REQUEST_CODE_PERMISSION_CALL_PHONE);
									}
								}
							}
						},
						mActivity.getString(R.string.recargaMulti_buttonRetry_dialogNoConnection));
				
			} else {
				
				String message = mActivity.getString(R.string.recargaMulti_msg_dialogGenericError);
				
				try {
					if (httpData.data != null) {
						MessageBean messageBean = new MessageBean(new JSONObject(httpData.data));
						if (messageBean != null && !TextUtils.isEmpty(messageBean.text)) {
							message = messageBean.text;
						}
					}
				} catch (JSONException e) {
					LogUtil.debug("DialogErrorHandler", "Erro ao recuperar a mensagem de erro.");
				}

				myDialog = DialogUtil.showAlertDialog(mActivity,"Atenção", message, "Tentar Novamente", true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// myDialog is read at click time, after showAlertDialog has returned and
						// the field has been set.
						myDialog.dismiss();
						// The constructors store the listener as given, so it must be non-null for
						// retry to work.
						mListener.onButtonClick();
					}
				});
			}
			// The raw body is logged in both branches, after the dialog is up.
			if(httpData.data != null && httpData.data.length() > 0) {
				LogUtil.debug(TAG, httpData.data);
			}
			
			// Set after showing, so it applies to the dialog just created in either branch.
			if(mCancelListener != null){
				myDialog.setOnCancelListener(mCancelListener);
			}
		}
	}

	@Override
	public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
		
	}
	
	/**
	 * Callers must hold CALL_PHONE, since starting ACTION_CALL without it throws the declared
	 * SecurityException.
	 */
	public void actionCallUSSD() throws SecurityException {
				// With USSD at its default the dialed URI is tel:*321%23, which reads as *321#
				// once decoded.
				final Intent intent = new Intent(Intent.ACTION_CALL);

				// "%23" is the encoded '#'
				intent.setData(Uri.parse("tel:"+USSD+"%23"));

				mActivity.startActivity(intent);
	}


	public Activity getActivity() {
		return mActivity;
	}
}
