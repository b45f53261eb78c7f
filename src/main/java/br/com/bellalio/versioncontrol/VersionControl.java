package br.com.bellalio.versioncontrol;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import br.com.bellalio.versioncontrol.activity.MCVersionControlActivity;
import br.com.bellalio.versioncontrol.api.BehaviourConfig;
import br.com.bellalio.versioncontrol.model.VersionData;
import br.com.bellalio.versioncontrol.notification.NotificationUtil;
import br.com.bellalio.versioncontrol.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe utilizada para realizar as validações e atualização referente ao apontamento da necessidade de uma atualização do app
 * (versão mínima permitida) através dos headers de resposta do REST API.<br>
 */
public class VersionControl {

	// ---------------------------------------
	// Fields
	// ---------------------------------------

	private final static String TAG = "VersionControl"; //$NON-NLS-1$
	/**
	 * Null only with the constructor that takes just a BehaviourConfig. validate then only reads the
	 * headers: it neither stores them nor shows the block screen or the update notification.
	 */
	private Activity activity;
	private BehaviourConfig behaviourConfig;
	/**
	 * Null unless a headers constructor is used. It is forwarded unchanged as an extra of the
	 * update notification.
	 */
	private HashMap<String, String> clientHeaders;

	// ---------------------------------------
	// Constructors
	// ---------------------------------------

	/**
	 * 
	 * @param behaviourConfig {@link BehaviourConfig}} the behaviourConfig to set
	 */
	public VersionControl(BehaviourConfig behaviourConfig) {
		// A null config falls back to the defaults, so behaviourConfig is never null.
		if (behaviourConfig == null) {
			this.behaviourConfig = new BehaviourConfig();
		} else {
			this.behaviourConfig = behaviourConfig;
		}
	}

	/**
	 * 
	 * @param activity
	 * @param behaviourConfig
	 */
	public VersionControl(Activity activity, BehaviourConfig behaviourConfig) {
		this.activity = activity;
		if (behaviourConfig == null) {
			this.behaviourConfig = new BehaviourConfig();
		} else {
			this.behaviourConfig = behaviourConfig;
		}
	}

	/**
	 * 
	 * @param activity
	 * @param behaviourConfig
	 * @param headers
	 */
	public VersionControl(Activity activity, BehaviourConfig behaviourConfig, HashMap<String, String> headers) {
		this.activity = activity;
		if (behaviourConfig == null) {
			this.behaviourConfig = new BehaviourConfig();
		} else {
			this.behaviourConfig = behaviourConfig;
		}
		this.clientHeaders = headers;
	}

	/**
	 * 
	 * @param activity Activity
	 */
	public VersionControl(Activity activity) {
		this.activity = activity;
		this.behaviourConfig = new BehaviourConfig();
	}

	/**
	 * 
	 * @param headers
	 */
	public VersionControl(Activity activity, HashMap<String, String> headers) {
		this.activity = activity;
		this.behaviourConfig = new BehaviourConfig();
		this.clientHeaders = headers;
	}

	// ---------------------------------------
	// Methods
	// ---------------------------------------

	/**
	 * Valida o código de retorno e os response headers de controle de versão. Com código 403 e status BLOCKED, o app é
	 * bloqueado e pode ser redirecionado para a tela de bloqueio; com status NEED_UPDATE, pode ser exibida uma notificação
	 * para ATUALIZAR APP.
	 * 
	 * @param statusCode código de retorno da resposta
	 * @param responseHeaders do response header
	 * @return {@link VersionData} o objeto com valores de cada um dos headers referente ao controle de versão
	 */
	public VersionData validate(int statusCode, Map<String, String> responseHeaders) {
		// removendo dados de controle de versão salvos nas shared preferences
		this.removeVersionData();

		// verifica se a lista de headers de resposta não é nulo
		if (responseHeaders == null || statusCode < 200) {
			// Stored version data has already been cleared above, so this exit leaves the
			// preferences empty, as does every path that does not persist. Codes below 200 return
			// here too, not only null headers.
			Log.w(TAG, "O parâmetro 'responseHeaders' não pode ser nulo. Validação de versão não realizada."); //$NON-NLS-1$
			return new VersionData();
		}

		// retorna uma instancia de um objeto VersionData com os respectivos valores do response header
		final VersionData versionData = VersionData.getFrom(responseHeaders);

		// verifica se o header referente a liberação ou bloquio está sendo acionado no response
		if (responseHeaders.containsKey("X-MIP-VC-STATUS")) { //$NON-NLS-1$

			// caso o status de retorna seja 403, então é validado com o valor BLOCKED. Informação sobre o
			// bloqueio do app. Quando o código de retorno for 403, isso sinaliza que o aplicativo não pode ser utilizado.
			if (statusCode == 403) {

				// BLOCKED counts only with a 403. A 403 with any other status drops the parsed
				// headers and returns an empty VersionData.
				if (!TextUtils.isEmpty(versionData.status) && versionData.status.equals("BLOCKED")) { //$NON-NLS-1$
					// persistindo informações de controle de versão nas shared preferences
					this.persistVersionData(versionData);

					// Para os aplicativos clientes, definiremos se os mesmos ficaram com a responsabilidade de ter uma tela
					// para validar os bloqueios do app para apresentar uma mensagem, ou não.
					if (behaviourConfig.isShowBlockScreen() && activity != null) {
						// Started before finish() so that the block screen replaces the current
						// activity.
						Intent intent = new Intent(activity.getApplicationContext(), MCVersionControlActivity.class);
						intent.putExtra("extraVersionData", versionData); //$NON-NLS-1$
						activity.startActivity(intent);

						// encerra a activity
						activity.finish();
					}
				} else {
					return new VersionData();
				}
			} else {

				// Any code other than 403 reaches here, including error codes. Statuses other than
				// NEED_UPDATE return the parsed data without persisting it.
				if (!TextUtils.isEmpty(versionData.status) && versionData.status.equals("NEED_UPDATE")) { //$NON-NLS-1$

					if (TextUtils.isEmpty(versionData.status) || TextUtils.isEmpty(versionData.updateUrl)) {
						// An update without a URL is discarded entirely and an empty VersionData
						// is returned.
						return new VersionData();
					} else {
						// persistindo informações de controle de versão nas shared preferences
						this.persistVersionData(versionData);

						if (behaviourConfig.isShowUpdateNotification() && activity != null) {

							// Unlike the block screen, this intent is not started here. It only
							// runs when the user taps the notification.
							Intent intent = new Intent(activity, MCVersionControlActivity.class);
							intent.putExtra("extraNeedUpdateNotification", 1); //$NON-NLS-1$
							intent.putExtra("extraVersionData", versionData); //$NON-NLS-1$
							intent.putExtra("extraClientHeaders", clientHeaders); //$NON-NLS-1$

							// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
							// across calls and overwrites its extras with the latest versionData
							// and headers.
							PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);

							String notification_updateapp_title = activity.getString(R.string.VersionControl_Notification_UpdateApp_title);
							String notification_updateapp_message = activity.getString(R.string.VersionControl_Notification_UpdateApp_description);

							NotificationUtil notificationUtil = new NotificationUtil(activity);
							notificationUtil.makeNotificationWithAction(3000, notification_updateapp_title,
									notification_updateapp_message, pendingIntent);
						}
					}

				}
			}
		}
		// Returned even when the status header is absent. Nothing is persisted in that case.
		return versionData;
	}

	// ---------------------------------------
	// Methods control of version data
	// ---------------------------------------

	/**
	 * Persisti informações sobre o controle de versão nas shared preferences.
	 * 
	 * @param versionData {@link VersionData}
	 */
	private void persistVersionData(VersionData versionData) {
		if (activity == null) {
			return;
		}
		// The keys are the header names and must stay identical to those in removeVersionData and
		// getVersionData.
		PreferenceUtils.savePreference(activity, "X-MIP-VC-STATUS", versionData.status); //$NON-NLS-1$
		PreferenceUtils.savePreference(activity, "X-MIP-VC-MESSAGE", versionData.message); //$NON-NLS-1$
		PreferenceUtils.savePreference(activity, "X-MIP-VC-UPDATE-URL", versionData.updateUrl); //$NON-NLS-1$
		PreferenceUtils.savePreference(activity, "X-MIP-VC-VERSION-CODE", versionData.versionCode); //$NON-NLS-1$
		PreferenceUtils.savePreference(activity, "X-MIP-VC-CONTENT-LENGTH", versionData.contentLength); //$NON-NLS-1$
	}

	/**
	 * Limpando os dados de controle de versão nas shared preferences.
	 */
	private void removeVersionData() {
		if (activity == null) {
			return;
		}
		PreferenceUtils.removePreference(activity, "X-MIP-VC-STATUS"); //$NON-NLS-1$
		PreferenceUtils.removePreference(activity, "X-MIP-VC-MESSAGE"); //$NON-NLS-1$
		PreferenceUtils.removePreference(activity, "X-MIP-VC-UPDATE-URL"); //$NON-NLS-1$
		PreferenceUtils.removePreference(activity, "X-MIP-VC-VERSION-CODE"); //$NON-NLS-1$
		PreferenceUtils.removePreference(activity, "X-MIP-VC-CONTENT-LENGTH"); //$NON-NLS-1$
	}

	/**
	 * Retorna as informações sobre o controle de versão nas shared preferences.
	 * 
	 * @param {@link Context} context
	 * @return versionData {@link VersionData}
	 */
	public static VersionData getVersionData(Context context) {
		// Empty strings and -1 mean nothing is stored, as after the clear at the start of validate
		// or after a response that was not persisted.
		String status = PreferenceUtils.getStringPreference(context, "X-MIP-VC-STATUS", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String message = PreferenceUtils.getStringPreference(context, "X-MIP-VC-MESSAGE", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String updateUrl = PreferenceUtils.getStringPreference(context, "X-MIP-VC-UPDATE-URL", ""); //$NON-NLS-1$ //$NON-NLS-2$
		int versionCode = PreferenceUtils.getIntPreference(context, "X-MIP-VC-VERSION-CODE", -1); //$NON-NLS-1$
		int contentLength = PreferenceUtils.getIntPreference(context, "X-MIP-VC-CONTENT-LENGTH", -1); //$NON-NLS-1$
		return new VersionData(message, status, updateUrl, versionCode, contentLength);
	}

}
