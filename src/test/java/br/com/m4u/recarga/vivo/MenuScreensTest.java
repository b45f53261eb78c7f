/*
 * Covers the navigation drawer and the screens it opens, the recharge history, the push inbox, the
 * maintenance and terms screens, and the cut-off screen for old Android versions. menu() opens the
 * drawer, clicks a row by position and returns app.settle(), the activity that ends up in front.
 * Tests seed the fake server or deliver pushes before home(), then read screen text through the
 * AppTest helpers.
 */
package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import br.com.m4u.recarga.vivo.activity.AboutActivity;
import br.com.m4u.recarga.vivo.activity.AccountActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardListActivity;
import br.com.m4u.recarga.vivo.activity.HistoryRechargeActivity;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.ListScheduleRechargeActivity;
import br.com.m4u.recarga.vivo.activity.MaintenanceActivity;
import br.com.m4u.recarga.vivo.activity.MyNumberActivity;
import br.com.m4u.recarga.vivo.activity.NewRechargeActivity;
import br.com.m4u.recarga.vivo.activity.NotificationListActivity;
import br.com.m4u.recarga.vivo.activity.TermsAgreementActivity;
import br.com.m4u.recarga.vivo.activity.UninstallActivity;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.push.GcmIntentService;
import br.com.m4u.recarga.vivo.util.AccountUtil;

public class MenuScreensTest extends AppTest {

    /** Opens the drawer and taps the entry at this position. */
    private Activity menu(int entry) {
        ((DrawerLayout) app.view("screenDrawer_layout")).openDrawer(Gravity.START, false);
        ((ListView) app.view("screenDrawer_list")).performItemClick(null, entry, entry);
        return app.settle();
    }

    @Test
    public void drawerOpensEachScreenAndShowsNumberAndBalance() {
        // 1250 cents shows as R$ 12,50 in the drawer header.
        server.setBalance(MSISDN, 1250);
        home();
        assertEquals("(11) 98765-4321", text("screenDrawer_msisdn"));
        assertEquals("R$ 12,50", text("screenDrawer_balance"));
        assertEquals(CreditCardListActivity.class, menu(Constants.CREDITCARD).getClass());
        assertEquals(ListScheduleRechargeActivity.class, menu(Constants.SCHEDULERECHARGE).getClass());
        assertEquals(NotificationListActivity.class, menu(Constants.NOTIFICATION).getClass());
        assertEquals(AccountActivity.class, menu(Constants.ACCOUNT).getClass());
        assertEquals(HistoryRechargeActivity.class, menu(Constants.HISTORY).getClass());
        assertEquals(AboutActivity.class, menu(Constants.ABOUT).getClass());
        assertTrue(app.screen(), app.screen().contains("Versão v2.18.2"));
        // Number and balance are still in the drawer after several screen changes.
        assertEquals("(11) 98765-4321", text("screenDrawer_msisdn"));
        assertEquals("R$ 12,50", text("screenDrawer_balance"));
        // Positions 8 to 10 have no constant: 9 opens the terms, 8 a new recharge and 10 the
        // my-number screen, which also clears the stored msisdn.
        assertEquals(TermsAgreementActivity.class, menu(9).getClass());
        assertEquals(HomeActivity.class, menu(Constants.HOME).getClass());
        assertEquals(NewRechargeActivity.class, menu(8).getClass());
        // Returns to home so the drawer is available for the next entry.
        app.back();
        assertEquals(MyNumberActivity.class, menu(10).getClass());
        assertNull(AccountUtil.getMsisdn(app.app));
    }

    @Test
    public void historyListsTheRecordedRechargesNewestFirstAndIsEmptyForAnUnregisteredCustomer() {
        home();
        menu(Constants.HISTORY);
        assertTrue(app.screen(), app.screen().contains(app.app.getString(R.string.lbl_history_empty)));
        // Two recharges by the logged-in number: 15,00 to another number, then 20,00 to itself.
        // The newer one must be listed first.
        server.addRecharge(MSISDN, "Ana", "5511912345678", 1500);
        server.addRecharge(MSISDN, "Ana", MSISDN, 2000);
        app.back();
        menu(Constants.HISTORY);
        String screen = app.screen();
        assertFalse(screen, screen.contains(app.app.getString(R.string.lbl_history_empty)));
        // Numbers show as (DDD) followed by the rest without a hyphen, and each amount follows its
        // own number.
        assertTrue(screen, screen.indexOf("(11) 987654321") < screen.indexOf("R$20,00"));
        assertTrue(screen, screen.indexOf("R$20,00") < screen.indexOf("(11) 912345678"));
        assertTrue(screen, screen.indexOf("(11) 912345678") < screen.indexOf("R$15,00"));
    }

    @Test
    public void inboxShowsTheFiveNewestPushMessagesAndTheDrawerCountsTheUnreadOnes() {
        for (int i = 1; i <= 6; i++) {
            // Six pushes go straight to the intent service; the + in each message shows as a space
            // on screen.
            Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtra("message", "Aviso+" + i)).handleIntent();
        }
        home();
        ListView list = (ListView) app.view("screenDrawer_list");
        // All six are unread before the inbox is opened.
        assertEquals("Notificações (6)", list.getAdapter().getItem(Constants.NOTIFICATION));
        menu(Constants.NOTIFICATION);
        String screen = app.screen();
        // Newest first with only five kept, so Aviso 1 is left out.
        assertTrue(screen, screen.indexOf("Aviso 6") >= 0 && screen.indexOf("Aviso 6") < screen.indexOf("Aviso 2"));
        assertFalse(screen, screen.contains("Aviso 1"));
        app.back();
        list = (ListView) app.view("screenDrawer_list");
        // After the inbox is viewed, the count drops to 1.
        assertEquals("Notificações (1)", list.getAdapter().getItem(Constants.NOTIFICATION));
    }

    @Test
    public void carrierServiceDownLeadsToMaintenance() {
        server.setCarrierServiceAvailable(false);
        assertEquals(MaintenanceActivity.class, home().getClass());
        assertTrue(app.screen().contains(app.app.getString(R.string.lbl_maintenance)));
    }

    @Test
    public void termsAreShownOnceAfterTheScreenIsRecreated() {
        // recreate() rebuilds the activity; the content container must still hold one child, not
        // one per creation.
        Activity terms = Robolectric.buildActivity(TermsAgreementActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) terms.findViewById(R.id.screenGeneric_content)).getChildCount());
    }

    @Test
    public void oldAndroidIsCutOffToSmsAndUssdHelp() {
        Activity screen;
        // SDK_INT is forced to 18 only for the launch and reset in finally, so it is restored even
        // if the launch throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            screen = app.launch();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(UninstallActivity.class, screen.getClass());
        // Drains the intents started during launch, so the next one read is the SMS intent.
        while (shadowOf(app.app).getNextStartedActivity() != null) { }
        app.click("compFragBg_btnCallSMS");
        Intent sms = shadowOf(app.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // SMS to 321 with the body recarga.
        assertEquals("smsto:321", sms.getDataString());
        assertEquals("recarga", sms.getStringExtra("sms_body"));

        app.click("compFragBg_btnCallUSSD");
        // Without CALL_PHONE, the tap asks for it with request code 2.
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        Intent ask = shadowOf(app.app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        // Denied once: the next tap shows an explanation, whose button asks again.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        shadowOf(app.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        app.click("compFragBg_btnCallUSSD");
        app.clickText("Ok");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app.app).getNextStartedActivity().getAction());
        shadowOf(app.app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered by calling onRequestPermissionsResult with the same request code
        // 2, which places the call.
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The # of the USSD code is percent-encoded as %23 in the tel URI.
        assertEquals("tel:*321%23", call.getDataString());
    }
}
