/*
 * Reports whether a package is installed by asking the activity's PackageManager for its info; a
 * NameNotFoundException means it is not installed, and the method returns false.
 */
package br.com.m4u.recarga.vivo.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PackageHelper {
	public static boolean isExists( Activity activity, String packageName ) {
         PackageManager pm = activity.getPackageManager();
         try {
             pm.getPackageInfo( packageName, PackageManager.GET_META_DATA );
         } catch( PackageManager.NameNotFoundException e ) {
             return false;
         }
         return true;
     }
}
