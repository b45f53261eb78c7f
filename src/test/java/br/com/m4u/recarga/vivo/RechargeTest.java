/*
 * End-to-end tests of one-off recharges: choosing the number and the value, the upsell dialog,
 * cards, payment results and errors, plus value and error-code rules checked on the beans
 * directly. The helpers chain as one flow: newRecharge() reaches the number screen, typeNumber()
 * or "cardMyNumber" picks the receiver, pick() taps values, and pay() types the CVV and confirms,
 * each returning the activity that follows. customerWithCard(), http(), API and the stub `server`
 * come from AppTest and seed or read the backend. online() switches the shadowed connectivity and
 * keeps the real network info in `network` so it can be restored.
 */
package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.YearMonth;

import br.com.m4u.recarga.vivo.activity.AccountActivity;
import br.com.m4u.recarga.vivo.activity.ConfirmRechargeActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardListWithBaseUnicaActivity;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.ListScheduleRechargeActivity;
import br.com.m4u.recarga.vivo.activity.NewRechargeActivity;
import br.com.m4u.recarga.vivo.activity.NewScheduleRechargeByPeriodActivity;
import br.com.m4u.recarga.vivo.activity.RechargeResultActivity;
import br.com.m4u.recarga.vivo.activity.RechargeValuesActivity;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.CustomerBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;

public class RechargeTest extends AppTest {

    /**
     * Set by online(false) and put back by online(true); it is null until the first switch to
     * offline.
     */
    private NetworkInfo network;

    private Activity newRecharge() {
        home();
        return app.click("fragHome_btnNewRecharge");
    }

    /**
     * Returns whatever follows confirm: the values screen for an accepted number, or the same
     * screen when the number is refused.
     */
    private Activity typeNumber(String ddd, String number) {
        app.click("btnOtherNumber");
        app.type("edtDdd", ddd);
        app.type("edtNumber", number);
        return app.click("btnConfirm");
    }

    /**
     * Returns the result screen, or the confirm screen when the payment never leaves the device.
     */
    private Activity pay(String cvv) {
        app.type("fragConfirmRecharge_cvvEditText", cvv);
        return app.click("fragConfirmRecharge_btnConfirm");
    }

    /** Taps the value at this position of a values grid. */
    private Activity pick(String grid, int position) {
        GridView g = (GridView) app.view(grid);
        // getChildAt only sees laid-out children, so the position must be on screen; the position
        // is also passed as the item id.
        g.performItemClick(g.getChildAt(position), position, position);
        // settle() returns the current activity, which may be a new screen opened by the tap.
        return app.settle();
    }

    private boolean shown(String id) {
        View v = app.view(id);
        // False both when the view is absent from the current screen and when it or any ancestor
        // is hidden.
        return v != null && v.isShown();
    }

    private RechargeBean bean() {
        // The receiver chosen so far travels to each screen as a serialized RechargeBean under
        // Constants.RECHARGE_BEAN.
        return (RechargeBean) app.current().getIntent().getSerializableExtra(Constants.RECHARGE_BEAN);
    }

    private void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline saves the active network and sets none; going online sets the saved one
        // back, so online(true) must follow an online(false).
        network = connected ? network : cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
    }

    // Done-when: a typed number and a quick item are bought with the stored card; the server's history holds both.
    @Test
    public void buysForATypedNumberThenForAQuickItem() throws Exception {
        customerWithCard();
        newRecharge();
        assertEquals(RechargeValuesActivity.class, typeNumber("21", "912345678").getClass());
        app.click("fragHome_buttonContinue");
        // Continue opens the upsell dialog; "Agora não" declines it, so the original value reaches
        // the confirm screen.
        app.clickText("Agora não");
        assertEquals("(21) 91234-5678", text("fragConfirmRecharge_textNumberInfo"));
        assertEquals("R$ 15,00", text("fragConfirmRecharge_valueRechargeInfo"));
        // The card stored by customerWithCard() is selected without asking.
        assertEquals("1111", text("fragConfirmRecharge_textCardLabelLastNumber"));
        // No security field is shown for a stored card.
        assertFalse(shown("fragCreditCard_textSecurity"));
        assertEquals(RechargeResultActivity.class, pay("123").getClass());
        assertEquals("Recarga realizada com sucesso", text("fragRechargeResult_resultTextMessage"));
        assertTrue(text("fragRechargeResult_textReceipt").contains("ana@exemplo.com"));

        app.click("fragRechargeResult_btnContinue");
        assertEquals(HomeActivity.class, app.current().getClass());
        // Home now lists the number just paid for as a quick item.
        assertTrue(app.screen().contains("(21) 91234-5678"));
        assertEquals(ConfirmRechargeActivity.class, app.click("fragHome_quickRechargeItem1").getClass());
        assertEquals("(21) 91234-5678", text("fragConfirmRecharge_textNumberInfo"));
        assertEquals("R$ 15,00", text("fragConfirmRecharge_valueRechargeInfo"));
        pay("123");
        assertEquals("Recarga realizada com sucesso", text("fragRechargeResult_resultTextMessage"));
        // Splitting on the receiver field gives one more piece than there are matches: two
        // recharges give three pieces, hence the -1.
        assertEquals(2, http(200, "GET", API + "history", null).split("\"receiver\":\"21912345678\"").length - 1);

        // The result screen leads on to scheduling a recharge for this number.
        assertEquals(NewScheduleRechargeByPeriodActivity.class, app.click("fragRechargeResult_btnScheduledRecharge").getClass());
    }

    // J9: a recent number and a picked contact (first time: READ_CONTACTS is asked, then the picker runs).
    @Test
    public void choosesARecentNumberOrAContact() {
        // A past recharge puts this number in the recent list and on Home.
        server.addRecharge(MSISDN, "Ana", "5521912345678", 1500);
        // The test's Contacts provider answers under the "h5.contacts" authority used in the
        // picked URI below.
        Robolectric.setupContentProvider(Contacts.class, "h5.contacts");
        newRecharge();
        app.click("recentNumber1");
        assertEquals("5521912345678", bean().msisdn);
        app.back();

        Activity screen = app.current();
        ShadowActivity shadow = shadowOf(screen);
        app.view("btnContacts").performClick();
        // The first tap asks for READ_CONTACTS with request code 3 instead of opening the picker.
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric does not call back on its own, so the grant is delivered under the same code
        // 3, which starts the picker with Constants.CONTACT_PICK.
        screen.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Constants.CONTACT_PICK, shadow.getNextStartedActivityForResult().requestCode);
        // The chosen row is split into DDD "31" and number "998765432"; after confirm the bean
        // holds "55" + "31" + "998765432" = "5531998765432".
        shadow.callOnActivityResult(Constants.CONTACT_PICK, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://h5.contacts/1")));
        app.settle();
        assertEquals("31", text("edtDdd"));
        assertEquals("998765432", text("edtNumber"));
        app.click("btnConfirm");
        assertEquals("5531998765432", bean().msisdn);

        // With the permission denied, the schedule list's contacts button has to ask again.
        shadowOf(app.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        app.start(new Intent(app.app, ListScheduleRechargeActivity.class)).findViewById(R.id.btnContacts).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(app.current()).getLastRequestedPermission().requestedPermissions[0]);
    }

    // J10: own number; upsell accepted (and not shown again), an extra value, each reaching confirm with its value.
    @Test
    public void choosesTheValueWithUpsellAndExtraValues() throws Exception {
        customerWithCard();
        newRecharge();
        app.click("cardMyNumber");
        pick("fragHome_valuesList", 3);
        app.click("fragHome_buttonContinue");
        // Ticking "Não mostrar novamente" and then accepting with "Quero" raises the value; the
        // later continues below have no dialog to dismiss.
        app.clickText("Não mostrar novamente");
        app.clickText("Quero");
        assertEquals("(11) 98765-4321", text("fragConfirmRecharge_textNumberInfo"));
        assertEquals("R$ 35,00", text("fragConfirmRecharge_valueRechargeInfo"));
        app.back();

        pick("fragHome_valuesList", 7);
        // The complementary grid adds an extra value on top of the one picked, giving R$ 60,00.
        pick("fragHome_valuesListComplementary", 0);
        app.click("fragHome_buttonContinue");
        assertEquals("R$ 60,00", text("fragConfirmRecharge_valueRechargeInfo"));
        app.back();

        pick("fragHome_valuesList", 0);
        app.click("fragHome_buttonContinue");
        // Back at the first value, continue goes straight to confirm, because the upsell was
        // switched off.
        assertEquals("R$ 15,00", text("fragConfirmRecharge_valueRechargeInfo"));
    }

    // J11: the CVV length gates the button; switching to an expired card is refused (code 315) and the result shows the URA help.
    @Test
    public void switchesCardAndAnUnauthorizedPaymentShowsTheUraHelp() throws Exception {
        customerWithCard();
        // A second card with expiry 1/2020 is linked to the customer through the API so it appears
        // in the change-card list.
        http(200, "POST", API + "creditcard", "{\"cardToken\":\"" + server.addBaseUnicaCard(MSISDN, "MASTERCARD", "4444", 1, 2020) + "\"}");
        newRecharge();
        app.click("cardMyNumber");
        app.click("fragHome_buttonContinue");
        app.clickText("Agora não");
        app.type("fragConfirmRecharge_cvvEditText", "12");
        // Two CVV digits keep confirm disabled.
        assertFalse(app.view("fragConfirmRecharge_btnConfirm").isEnabled());
        app.click("fragConfirmRecharge_btnChangeCard");
        // The change-card list also offers adding a card, which opens CreditCardActivity.
        assertEquals(CreditCardActivity.class, app.clickText("Adicionar novo cartão").getClass());
        assertFalse(shown("fragCreditCard_textSecurity"));
        app.back();
        app.click("fragConfirmRecharge_btnChangeCard");
        // MASTERCARD cards are listed as "MASTER" with their last four digits.
        app.clickText("MASTER - 4444");
        assertEquals("4444", text("fragConfirmRecharge_textCardLabelLastNumber"));
        pay("123");
        assertEquals(RechargeResultActivity.class, app.current().getClass());
        assertEquals("Não foi possível fazer a recarga.", text("fragRechargeResult_resultTextMessage"));
        assertEquals("Ligue para *321# para fazer sua recarga.", text("fragRechargeResult_resultTextInfo"));
        // A refused payment leaves the server's history empty.
        assertTrue(http(200, "GET", API + "history", null).equals("[]"));
    }

    // A quick recharge without a stored card: confirm waits for a card; change card offers to add one, also when the card list fails.
    @Test
    public void quickRechargeWithoutACardAsksForOne() {
        // A past recharge gives a quick item while no card is stored.
        server.addRecharge(MSISDN, "Ana", "5521912345678", 1500);
        home();
        assertEquals(ConfirmRechargeActivity.class, app.click("fragHome_quickRechargeItem1").getClass());
        app.type("fragConfirmRecharge_cvvEditText", "123");
        // Even a full CVV cannot enable confirm without a card.
        assertFalse(app.view("fragConfirmRecharge_btnConfirm").isEnabled());
        assertTrue(shown("fragConfirmRecharge_btnChangeCard"));
        // Only the next card-list call fails; adding a card must still be offered after it.
        server.failNext(API + "creditcard", 503, "Serviço temporariamente indisponível");
        app.click("fragConfirmRecharge_btnChangeCard");
        assertEquals(CreditCardActivity.class, app.clickText("Adicionar novo cartão").getClass());
    }

    // Success for a signed-in customer without receipt opt-in: no sign-up invitation, no error event.
    @Test
    public void successWithoutReceiptOptIn() throws Exception {
        // The customer is created with optInReceipt false and a card that expires three years from
        // now.
        http(200, "POST", API + "customer", "{\"name\":\"Ana\",\"email\":\"ana@exemplo.com\",\"optInReceipt\":false,"
                + "\"creditCard\":[{\"cardToken\":\"" + cardKey(VISA, YearMonth.now().plusYears(3)) + "\"}]}");
        server.addRecharge(MSISDN, "Ana", "5521912345678", 1500);
        home();
        app.click("fragHome_quickRechargeItem1");
        pay("123");
        assertEquals("Recarga realizada com sucesso", text("fragRechargeResult_resultTextMessage"));
        assertFalse(shown("fragRechargeResult_layoutReceipt"));
        // No "App_Recarga_Erro" analytics event may be logged on success.
        assertFalse(ShadowLog.getLogsForTag("Analytics event category: ").stream().anyMatch(l -> l.msg.equals("App_Recarga_Erro")));
    }

    // Errors on paying: a number the server refuses (code 99) shows its message; no connection shows the dialog.
    @Test
    public void serverErrorAndNoConnection() throws Exception {
        customerWithCard();
        newRecharge();
        // The eight digits pass the form check but the server refuses the number, and its message
        // appears on the result screen.
        typeNumber("21", "12345678");
        app.click("fragHome_buttonContinue");
        app.clickText("Agora não");
        pay("123");
        assertEquals("Número de telefone inválido", text("fragRechargeResult_resultTextMessage"));

        app.back();
        app.click("fragHome_btnNewRecharge");
        app.click("cardMyNumber");
        app.click("fragHome_buttonContinue");
        app.clickText("Agora não");
        // Going offline only just before paying makes the payment call the one that fails; the app
        // stays on confirm and shows "Sem conexão".
        online(false);
        pay("123");
        assertEquals(ConfirmRechargeActivity.class, app.current().getClass());
        assertTrue(app.screen().contains("Sem conexão"));
    }

    // J10 routing without a stored card: offline, the card list fails to the error view; its retry leads to
    // registration, or to the "base única" cards once the customer has one.
    @Test
    public void valuesRouteACustomerWithoutStoredCard() {
        newRecharge();
        app.click("cardMyNumber");
        online(false);
        app.click("fragHome_buttonContinue");
        // Going offline before continue makes the card-list load fail into the error view.
        assertEquals("Ocorreu um erro. Tente novamente.", text("compFragBg_textMessage"));
        online(true);
        // The retry runs online; with no card on file it leads to account registration.
        app.click("compFragBg_btnRetry");
        app.clickText("Agora não");
        assertEquals(AccountActivity.class, app.current().getClass());
        app.back();
        // Once the server holds a base única card, the same retry routes to that card list
        // instead.
        server.addBaseUnicaCard(MSISDN, "VISA", "4242", 12, 2035);
        app.click("compFragBg_btnRetry");
        app.clickText("Agora não");
        assertEquals(CreditCardListWithBaseUnicaActivity.class, app.current().getClass());
    }

    // Number checks: DDD and length gate "continue"; a post-paid customer has no own-number card and typing it gets the alert.
    @Test
    public void numberChecks() {
        // A post-paid contract hides the own-number card.
        server.setContractType(MSISDN, "POSPAID");
        newRecharge();
        assertFalse(shown("cardMyNumber"));
        app.click("btnOtherNumber");
        // DDD "01" keeps confirm disabled even with nine digits; so do seven digits with DDD "11".
        app.type("edtDdd", "01");
        app.type("edtNumber", "987654321");
        assertFalse(app.view("btnConfirm").isEnabled());
        app.type("edtDdd", "11");
        app.type("edtNumber", "9876543");
        assertFalse(app.view("btnConfirm").isEnabled());
        app.type("edtNumber", "987654321");
        assertTrue(app.view("btnConfirm").isEnabled());
        // The typed number is the customer's own post-paid number, so the alert appears and the
        // screen stays put.
        app.click("btnConfirm");
        assertEquals(NewRechargeActivity.class, app.current().getClass());
        assertTrue(app.screen().contains("Seu número é pós-pago e não pode receber recarga."));
    }

    // Value rules: the one-off recharge sends whole reais, the schedule sends cents; which codes mean "payment unauthorized".
    @Test
    public void valuesAndUnauthorizedCodes() {
        RechargeBean bean = new RechargeBean();
        bean.value = 15.5;
        bean.msisdn = "5521912345678";
        bean.customer = new CustomerBean();
        bean.customer.creditCard = new CreditCardBean();
        bean.period = "mensal";
        bean.dateInterval = "10";
        // 15.5 is sent as whole reais, "value":15, but the schedule sends cents: 15.5 × 100 =
        // "valor":1550.
        assertTrue(bean.getJson().contains("\"value\":15,"));
        assertTrue(bean.getScheduleJson().contains("\"valor\":1550"));

        BaseFragment fragment = new BaseFragment();
        // Codes 6, 301 to 303, 315 and 316 mean unauthorized; 300 right next to them does not.
        for (long code : new long[]{6, 301, 302, 303, 315, 316}) {
            assertTrue(fragment.errorPaymentUnauthorized(code));
        }
        for (long code : new long[]{0, 99, 300, 500}) {
            assertFalse(fragment.errorPaymentUnauthorized(code));
        }
    }
}
