package br.com.bellalio.android.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import br.com.bellalio.android.framework.R;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    /**
     * Filled on the first isInstalledApp call and kept until clearPackageCache. Apps installed or
     * removed afterwards are not seen until then.
     */
    private static List<ApplicationInfo> packages = null;

    /**
     * apaga o cache de pacotes
     */
    public static void clearPackageCache() {
	PackageUtils.packages = null;
    }

    /**
     * Verifica se o aplicativo está instalado
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isInstalledApp(Context context, String packageName) {

	if (packages == null) {
	    final int flags = PackageManager.GET_META_DATA;
	    // This local shadows the static field, which is assigned on the next line.
	    List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(flags);
	    PackageUtils.packages = packages;
	}
	List<ApplicationInfo> packages = PackageUtils.packages;

	// For any known SIM toolkit name, true means any of the known toolkit packages is installed,
	// not necessarily the one asked for.
	if (isKnownStkPackage(packageName)) {
	    for (ApplicationInfo packageInfo : packages) {

		for (String validPackage : getKnownStkPackages()) {
		    if (validPackage.equals(packageInfo.packageName)) {
			return true;
		    }
		}
	    }
	} else {
	    for (ApplicationInfo packageInfo : packages) {
		if (packageName.equals(packageInfo.packageName)) {
		    return true;
		}
	    }
	}

	return false;
    }

    /**
     * Executa uma ação no celular
     * 
     * @param context
     * @param action
     */
    public static void executeAction(Context context, String action) {
	if (action.startsWith("http://") || action.startsWith("https://")) {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
	    // NEW_TASK lets a non-Activity context start the activity.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	} else {
	    executeAppAction(context, action);
	}
    }

    /**
     * Executa uma ação do app da operadora no celular
     * 
     * @param context
     * @param packageName
     * @param msgChipNaoEncontrado
     * @param msgChipNaoDetectado
     * @param simCardDetected
     */
    public static void executeAppAction(Context context, String packageName, String msgChipNaoEncontrado, String msgChipNaoDetectado, boolean simCardDetected) {
	if (isInstalledApp(context, packageName)) {
	    PackageManager pm = context.getPackageManager();
	    Intent intent = pm.getLaunchIntentForPackage(packageName);

	    // The generic toolkit package may have no launch intent. Vendor variants are tried through
	    // getSimCardIntent.
	    if ((intent == null) && (packageName.equals("com.android.stk"))) {
		intent = getSimCardIntent(context);
	    }

	    if (intent != null) {
		if (packageName.equals("com.android.stk")) {
		    // The toolkit opens only when a SIM is detected. Otherwise msgChipNaoDetectado is
		    // shown.
		    if (simCardDetected) {
			context.startActivity(intent);
		    } else {
			Toast.makeText(context, msgChipNaoDetectado, Toast.LENGTH_SHORT).show();
		    }
		} else {
		    context.startActivity(intent);
		}
	    } else if (packageName.equals("com.android.stk")) {
		// msgChipNaoEncontrado is shown only for the toolkit package, when no variant has a launch
		// intent. Other packages without one do nothing.
		Toast.makeText(context, msgChipNaoEncontrado, Toast.LENGTH_SHORT).show();
	    }

	} else {
	    // An app that isn't installed sends the user to its store page.
	    openAppPageAtGooglePlay(context, packageName);
	}
    }

    /**
     * Executa uma ação
     * 
     * @param context
     * @param action
     * @param msgChipNaoEncontrado
     * @param msgChipNaoDetectado
     * @param simCardDetected
     */
    public static void executeAction(Context context, String action, String msgChipNaoEncontrado, String msgChipNaoDetectado, boolean simCardDetected) {
	if (action.startsWith("http://") || action.startsWith("https://")) {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	} else {
	    executeAppAction(context, action, msgChipNaoEncontrado, msgChipNaoDetectado, simCardDetected);
	}
    }

    /**
     * Executa uma ação do aplicativo instalado no celular
     * 
     * @param context
     * @param packageName
     */
    public static void executeAppAction(Context context, String packageName) {
	if (isInstalledApp(context, packageName)) {
	    PackageManager pm = context.getPackageManager();
	    Intent intent = pm.getLaunchIntentForPackage(packageName);
	    if (intent != null) {
		context.startActivity(intent);
	    } else {
		// This form tries no vendor variants and uses a fixed message.
		if (packageName.equals("com.android.stk")) {
		    Toast.makeText(context, "Chip não detectado", Toast.LENGTH_SHORT).show();
		}
	    }
	} else {
	    openAppPageAtGooglePlay(context, packageName);
	}
    }

    /**
     * Abre a pagina do app no Google Play
     * 
     * @param context
     * @param packageName
     */
    public static void openAppPageAtGooglePlay(Context context, String packageName) {
	// The url_google_play string must take the package name as its format argument.
	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_google_play, packageName)));
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	context.startActivity(intent);
    }

    /**
     * Recupera a versao do aplicativo
     * 
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
	// Stays empty if the lookup fails. versionName itself may also be null.
	String version = "";

	try {
	    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    version = pInfo.versionName;
	} catch (PackageManager.NameNotFoundException e) {
	    LogUtil.debug(TAG, "Erro ao recuperar a versão do aplicativo");
	}

	return version;
    }

    /**
     * Recupera a versão do aplicativo com base no código dela
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static int getVersionCode(Context context, String packageName) {
	if (isInstalledApp(context, packageName)) {
	    try {
		PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		return pInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
		LogUtil.debug(TAG, "Erro ao recuperar a versão do aplicativo");
	    }
	}
	// -1 means not installed or lookup failed.
	return -1;
    }

    /**
     * Recupera uma intent com base no pacote do chip
     * 
     * @param context
     * @return
     */
    public static Intent getSimCardIntent(Context context) {
	Intent intent;
	PackageManager pm = context.getPackageManager();
	// The try order matches getKnownStkPackages. Keep the two lists in step when adding a variant.
	intent = pm.getLaunchIntentForPackage("com.android.stk");
	if (intent == null) {
	    intent = pm.getLaunchIntentForPackage("com.sec.android.app.latin.launcher.stk");
	}

	if (intent == null) {
	    intent = pm.getLaunchIntentForPackage("com.lge.stkfake");
	}

	if (intent == null) {
	    intent = pm.getLaunchIntentForPackage("com.mediatek.StkSelection");
	}
	return intent;
    }

    /**
     * Recupera uma lista de pacotes do chip conhecidos
     * 
     * @return
     */
    public static List<String> getKnownStkPackages() {
	// A new list is built on every call, so callers may change it freely.
	List<String> packages = new ArrayList<String>();

	packages.add("com.android.stk");
	packages.add("com.sec.android.app.latin.launcher.stk");
	packages.add("com.lge.stkfake");
	packages.add("com.mediatek.StkSelection");

	return packages;
    }

    /**
     * Verifica se é um aplicativo do chip
     * 
     * @param currentPackage
     * @return
     */
    public static boolean isKnownStkPackage(String currentPackage) {
	// Null or empty names are never toolkit packages.
	if (currentPackage == null || currentPackage.equals("")) {
	    return false;
	}

	List<String> packages = getKnownStkPackages();

	if (packages.contains(currentPackage)) {
	    return true;
	} else {
	    return false;
	}
    }
}
