/*
 * Copies an authentication-type marker from an Intent into a Bundle, then uses that marker to
 * decide how an activity closes: by returning a result, or by opening another screen.
 */
package br.com.m4u.recarga.vivo.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthenticationManagerActivityHelper {
    public static final String AUTENTICATION_TYPE = "AUTENTICATION_TYPE";
    public static final Integer SIGNUP = 0;


    /**
     * Returns an empty Bundle when the extra is absent. The intent must not be null.
     */
    public static Bundle buildBundle(Intent intent) {
        Bundle bundle = new Bundle();

        if (intent.getStringExtra(AUTENTICATION_TYPE) != null) {
            bundle.putString(AUTENTICATION_TYPE, intent.getStringExtra(AUTENTICATION_TYPE));
        }

        return bundle;
    }

    public static boolean hasAuthenticationParameter(Bundle bundle) {
        return bundle != null && bundle.getString(AUTENTICATION_TYPE) != null;
    }

    /**
     * With the marker, the activity finishes with RESULT_OK and an empty result Intent. Without
     * it, klass is started first; the activity finishes in both cases.
     */
    public static void ProceedRedirectInAuthenticateActivity(Activity activity,
                                                             Class klass,
                                                             Bundle bundle) {
        if (hasAuthenticationParameter(bundle)) {
            Intent newIntent = new Intent();
            activity.setResult(Activity.RESULT_OK, newIntent);
            activity.finish();
        } else {
            activity.startActivity(new Intent(activity, klass));
            activity.finish();
        }
    }
}
