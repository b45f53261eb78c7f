/*
 * Shows the notification list in a NotificationListFragment inside the drawer layout, passing it
 * an empty argument bundle.
 */
package br.com.m4u.recarga.vivo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.api.BaseActivity;
import br.com.m4u.recarga.vivo.fragment.NotificationListFragment;

public class NotificationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.recargamulti_screen_drawer, true);

        // Sent on every creation; on first creation a second screen event under another name
        // follows below.
        analyticsHelper.sendScreen("Notificacoes", this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only on first creation; after a recreation the restored one is
        // kept.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            analyticsHelper.sendScreen("Histórico de Recarga", this);
            ft.add(R.id.screenGeneric_content, NotificationListFragment.newInstance(bundle), "frag");
            ft.commit();
        }
    }
}
