/*
 * Base activity for the app's screens. A subclass calls the three-argument onCreate with its
 * layout and whether to show the drawer; that loads the shared beans, sets the layout and, if
 * asked, wires the drawer toggle, header and click handling. onResume then fills the menu with the
 * unread notification count, and drawer taps go through openMenuItem, which starts the target
 * screen with extras telling it to show the drawer at that position. onStart and onStop report to
 * mAnalyticsStrategy.
 */
package br.com.m4u.recarga.vivo.activity.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.AboutActivity;
import br.com.m4u.recarga.vivo.activity.AccountActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardListActivity;
import br.com.m4u.recarga.vivo.activity.HistoryRechargeActivity;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.ListScheduleRechargeActivity;
import br.com.m4u.recarga.vivo.activity.MyNumberActivity;
import br.com.m4u.recarga.vivo.activity.NewRechargeActivity;
import br.com.m4u.recarga.vivo.activity.NotificationListActivity;
import br.com.m4u.recarga.vivo.activity.TermsAgreementActivity;
import br.com.m4u.recarga.vivo.bean.BalanceBean;
import br.com.m4u.recarga.vivo.bean.HomeBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.helper.AnalyticsHelper;
import br.com.m4u.recarga.vivo.helper.NotificationHelper;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.UIFormatterUtils;

/**
 * Base of every screen: sets the host layout, with or without the drawer menu, and keeps the
 * beans shared by the screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Drawer positions handled by openMenuItem beyond the Constants screen indexes.
     */
    private static final int NEW_RECHARGE = 8;
    private static final int TERMS = 9;
    private static final int LOGOUT = 10;

    public static boolean isInForeground;

    protected AnalyticsHelper analyticsHelper;
    /**
     * The default strategy sends the screen name on start; analyticsHelper is already set because
     * loadBeans runs in onCreate, which precedes onStart. Subclasses may replace it.
     */
    protected AnalyticsStrategy mAnalyticsStrategy = new AnalyticsStrategy() {
        @Override
        public void onStart(Activity activity) {
            analyticsHelper.sendScreen(activity.getClass().getSimpleName(), activity);
        }

        @Override
        public void onStop(Activity activity) {
        }
    };
    /**
     * Null when the launching intent carries no Constants.RECHARGE_BEAN extra.
     */
    protected RechargeBean mRechargeBean;
    protected HomeBean mHomeBean;
    protected BalanceBean mBalanceBean;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBeans();
    }

    /**
     * Calls super.onCreate directly rather than the one-argument overload, so loadBeans runs once.
     * setContentView must come before setupDrawer, which looks up the drawer views in the layout.
     */
    protected void onCreate(Bundle savedInstanceState, int layout, boolean showDrawer) {
        super.onCreate(savedInstanceState);
        loadBeans();
        setContentView(layout);
        if (showDrawer) {
            setupDrawer();
        }
    }

    private void loadBeans() {
        analyticsHelper = new AnalyticsHelper(this);
        mRechargeBean = (RechargeBean) getIntent().getSerializableExtra(Constants.RECHARGE_BEAN);
        mHomeBean = HomeBean.getInstance(this);
        mBalanceBean = BalanceBean.getInstance(this);
    }

    /**
     * Requires a layout with screenDrawer_layout, screenDrawer_list and a support action bar. The
     * list gets no adapter here; onResume, which always follows onCreate, supplies it.
     */
    private void setupDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.screenDrawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Brings the toggle icon in line with the drawer's current open or closed state.
        mDrawerToggle.syncState();

        mDrawerList = (ListView) findViewById(R.id.screenDrawer_list);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawers();
                openMenuItem(position);
            }
        });
        updateDrawerHeader();
    }

    /**
     * Opens the screen of a drawer entry; positions 0 to 7 are the Constants screen indexes.
     */
    protected void openMenuItem(int position) {
        Intent intent;
        // Example: tapping Constants.HISTORY starts HistoryRechargeActivity with SHOW_DRAWER true
        // and DRAWER_POSITION equal to that index.
        switch (position) {
            case Constants.HOME:
                // CLEAR_TOP finishes the screens above an existing HomeActivity instead of
                // stacking a second one.
                intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case Constants.CREDITCARD:
                intent = new Intent(this, CreditCardListActivity.class);
                break;
            case Constants.SCHEDULERECHARGE:
                intent = new Intent(this, ListScheduleRechargeActivity.class);
                break;
            case Constants.NOTIFICATION:
                intent = new Intent(this, NotificationListActivity.class);
                break;
            case Constants.ACCOUNT:
                intent = new Intent(this, AccountActivity.class).putExtra(Constants.EDIT_ACCOUNT, true);
                break;
            case Constants.HISTORY:
                intent = new Intent(this, HistoryRechargeActivity.class);
                break;
            case Constants.SHARE:
                // The shared text embeds the store link built from this app's package name.
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_text, getString(R.string.url_google_play, getPackageName())));
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
                // Returns early: the chooser is started above and gets no drawer extras.
                return;
            case Constants.ABOUT:
                intent = new Intent(this, AboutActivity.class);
                break;
            case NEW_RECHARGE:
                intent = new Intent(this, NewRechargeActivity.class);
                break;
            case TERMS:
                intent = new Intent(this, TermsAgreementActivity.class);
                break;
            case LOGOUT:
                logoutAcconut();
                return;
            default:
                // Positions with no case start nothing.
                return;
        }
        // Reached only by cases that break, so every screen started here learns to show the drawer
        // and which entry it came from.
        intent.putExtra(Constants.SHOW_DRAWER, true).putExtra(Constants.DRAWER_POSITION, position);
        startActivity(intent);
    }

    /**
     * The menu entries, the notifications one with its unread count; refreshed on every resume.
     */
    private void updateDrawerMenu() {
        String[] items = getResources().getStringArray(R.array.drawer_menu_items);
        int unread = NotificationHelper.howManyNotificationsHaveNotBeenRead();
        // Example: with 3 unread, the entry at index Constants.NOTIFICATION gets " (3)" appended;
        // with 0 it keeps its plain label.
        if (unread > 0) {
            items[Constants.NOTIFICATION] += " (" + unread + ")";
        }
        // A new adapter each time, so the menu shows the current count.
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    private void updateDrawerHeader() {
        TextView msisdn = (TextView) findViewById(R.id.screenDrawer_msisdn);
        TextView balance = (TextView) findViewById(R.id.screenDrawer_balance);
        // Views may be missing from the layout and beans may be null or empty; each line is set
        // only when everything it needs exists, otherwise the old text stays.
        if (msisdn != null && mHomeBean != null && mHomeBean.customer != null) {
            msisdn.setText(UIFormatterUtils.getMsisdnFormatted(mHomeBean.customer.msisdn));
        }
        if (balance != null && mBalanceBean != null && mBalanceBean.getValue() != null) {
            balance.setText(mBalanceBean.getValue());
        }
    }

    /**
     * Re-reads the HomeBean instance and refreshes the header; call after the home data changes.
     */
    public void setHomeBean() {
        mHomeBean = HomeBean.getInstance(this);
        updateDrawerHeader();
    }

    /**
     * balanceBean must be non-null; only its value and validity are copied.
     */
    public void setBalanceBean(BalanceBean balanceBean) {
        // Kept in the shared instance, which the other screens' drawers read.
        mBalanceBean = BalanceBean.getInstance(this);
        mBalanceBean.setValue(balanceBean.getValue());
        mBalanceBean.setValidity(balanceBean.getValidity());
        updateDrawerHeader();
    }

    /**
     * Logs out, then starts MyNumberActivity in a fresh task; CLEAR_TASK with NEW_TASK drops every
     * screen in the back stack, so Back cannot return to a logged-in screen.
     */
    public void logoutAcconut() {
        AccountUtil.logout(this);
        startActivity(new Intent(this, MyNumberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mDrawerToggle is null on screens without the drawer; when present it consumes the home
        // button to open or close the drawer.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contact picker is started by the activity after the permission grant; its fragment reads the result.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("frag");
        // Other request codes are left to the superclass.
        if (requestCode == Constants.CONTACT_PICK && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only drawer screens have a list to refresh; rebuilding on each resume updates the unread
        // count after visiting notifications.
        if (mDrawerList != null) {
            updateDrawerMenu();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAnalyticsStrategy.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAnalyticsStrategy.onStop(this);
    }
}
