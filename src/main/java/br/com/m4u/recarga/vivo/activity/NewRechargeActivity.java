/*
 * Lets the user choose the number to recharge. It sends a screen event on every creation and, on
 * first creation, adds a NewRechargeFragment carrying the inherited recharge bean. Once
 * read-contacts permission is granted it opens the system contact picker. Back presses are logged
 * with a three-part analytics event after the base handling.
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
import br.com.m4u.recarga.vivo.fragment.NewRechargeFragment;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;

public class NewRechargeActivity extends BaseActivity {

    private NewRechargeFragment newRechargeFragment;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.recargamulti_screen_generic, false);

        //analytics
        analyticsHelper.sendScreen("Escolha do Número para Recarga", this);

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // The fragment is added only on first creation; on recreation the restored fragment and
        // its arguments are used.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            if (mRechargeBean != null) {
                bundle.putSerializable(Constants.RECHARGE_BEAN, mRechargeBean);
            }
            ft.add(R.id.screenGeneric_content, NewRechargeFragment.newInstance(bundle), "frag");
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsHelper helper = new AnalyticsHelper(this);
        // Uses the three-argument sendEvent with an explicit action label; it runs after
        // super.onBackPressed(), while the activity is finishing.
        helper.sendEvent("App_Recarga_EscolhaNumero", "Voltar", "Btn_Clicou");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_PERMISSION_READ_CONTACTS:
                // Only a grant of the first requested permission opens the picker; an empty
                // result, from an interrupted request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actionBtnContacts();
                }
                break;
        }
    }

    public void actionBtnContacts() {
        Uri uriContact = ContactsContract.Contacts.CONTENT_URI;
        Intent intentContact = new Intent(Intent.ACTION_PICK, uriContact);
        intentContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // The chosen phone entry returns through onActivityResult under Constants.CONTACT_PICK.
        startActivityForResult(intentContact, Constants.CONTACT_PICK);
    }
}
