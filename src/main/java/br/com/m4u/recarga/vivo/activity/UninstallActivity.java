/*
 * Shows two buttons that lead to recharging outside the app. One opens the SMS composer addressed
 * to 321 with the body "recarga". The other dials the USSD code, which requires the CALL_PHONE
 * runtime permission. When the permission is missing, proceedToUssd asks for it, and
 * onRequestPermissionsResult dials once it has been granted.
 */
package br.com.m4u.recarga.vivo.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.util.DialogUtils;

public class UninstallActivity extends BaseActivity implements View.OnClickListener{

    public UninstallActivity() { }

    /**
     * Public and mutable, so callers can change the code that actionCallUSSD dials.
     */
    public String USSD = "*321";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recargamulti_uninstall_activity);

        View mBtnCallUSSD = findViewById(R.id.compFragBg_btnCallUSSD);
        View mBtnCallSMS = findViewById(R.id.compFragBg_btnCallSMS);

        mBtnCallUSSD.setOnClickListener(this);
        mBtnCallSMS.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons fall through without any action.
        switch (v.getId()) {
            case R.id.compFragBg_btnCallSMS:
                proceedToSms(v);
                break;
            case R.id.compFragBg_btnCallUSSD:
                proceedToUssd(v);
                break;
        }
    }

    private void proceedToSms(View v) {
        // ACTION_SENDTO with a smsto URI only opens a composer; the user still has to send the
        // message.
        Uri uri = Uri.parse("smsto:321");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", "recarga");
        startActivity(it);
    }

    private void proceedToUssd(View v) {

        // Dials only with CALL_PHONE granted; otherwise asks for it with request code 2, after an
        // explanation when the system says one is due.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            actionCallUSSD();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {

                String dialogTitle = getString(R.string.dialog_title_no_permission_contacts);
                String dialogButtonText = getString(R.string.dialog_button_no_permission_contacts);
                String dialogText = getString(R.string.dialog_text_no_permission_contacts);
                DialogUtils.showAlertDialogWithOneButton(this, dialogTitle, dialogText, dialogButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(UninstallActivity.this, new String[]{Manifest.permission.CALL_PHONE}, Constants.REQUEST_CODE_PERMISSION_CALL_PHONE);
                    }
                });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, Constants.REQUEST_CODE_PERMISSION_CALL_PHONE);
            }
        }

    }

    /**
     * Handles only the CALL_PHONE request code. An empty result array, as from a cancelled dialog,
     * or a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        if (requestCode == Constants.REQUEST_CODE_PERMISSION_CALL_PHONE) {

            // Only one permission is requested, so index 0 holds its result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                actionCallUSSD();
            }
        }
    }

    /**
     * %23 is the URI-encoded '#', so "tel:*321%23" dials *321#; a raw '#' would be read as a URI
     * fragment.
     */
    public void actionCallUSSD() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + USSD + "%23"));

        // Checks again because this public method can be reached without passing through
        // proceedToUssd; without the permission, it returns without dialling.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        }
    }
}
