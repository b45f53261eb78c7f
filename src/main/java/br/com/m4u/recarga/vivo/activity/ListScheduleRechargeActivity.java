/*
 * Shows the list of scheduled recharges in a ListScheduleRechargeFragment. The drawer layout is
 * used only when the launching intent sets the "showDrawer" extra. Permission results for reading
 * contacts and for placing calls come back through onRequestPermissionsResult and resume the
 * matching action. actionBtnContacts opens the system contact picker, whose result returns under
 * Constants.CONTACT_PICK, and actionCallUSSD dials the USSD code.
 */
package br.com.m4u.recarga.vivo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.ListScheduleRechargeFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class ListScheduleRechargeActivity extends BaseActivity {
    public String USSD = "*321";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and drawer flag come from the same extra, so they always agree; a missing extra
        // gives the generic layout without a drawer.
        boolean showDrawer = getIntent().getBooleanExtra("showDrawer", false);
        int layout = showDrawer ? R.layout.recargamulti_screen_drawer : R.layout.recargamulti_screen_generic;
        super.onCreate(savedInstanceState, layout, showDrawer);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only on first creation; on recreation the restored one is kept.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            if (mRechargeBean != null) {
                bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
            }
            ft.add(R.id.screenGeneric_content, ListScheduleRechargeFragment.newInstance(bundle), "frag");
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsHelper helper = new AnalyticsHelper(this);
        helper.sendEventForLabelClickedButtonX("App_Recarga_AlterarCartao", "Voltar");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Each case resumes the action whose permission was requested, and only when the first
            // result is a grant.
            case Constants.REQUEST_CODE_PERMISSION_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actionBtnContacts();
                }
                break;
            case Constants.REQUEST_CODE_PERMISSION_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actionCallUSSD();
                }
                break;

        }
    }

    public void actionBtnContacts() {
        Uri uriContact = ContactsContract.Contacts.CONTENT_URI;
        Intent intentContact = new Intent(Intent.ACTION_PICK, uriContact);
        // The phone content type limits the picker to contacts' phone numbers.
        intentContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // The picked entry comes back through onActivityResult under the request code
        // Constants.CONTACT_PICK.
        startActivityForResult(intentContact, Constants.CONTACT_PICK);
    }

    public void actionCallUSSD() {
        Intent intent = new Intent (Intent.ACTION_CALL);
        // Starts ACTION_CALL with no permission check of its own, so the caller must already hold
        // CALL_PHONE, as the grant branch above does.
        intent.setData(Uri.parse("tel:"+USSD+"%23"));
        this.startActivity(intent);
    }
}
