/*
 * End-to-end tests of the card and account screens. Each test drives the real activities through
 * AppDriver against the stub backend, after seeding data through AppTest's HTTP helpers or direct
 * server calls. Assertions check screen text, enabled states and what the backend stored. Helpers
 * open the side menu, walk a recharge for another number up to the payment step, and set form
 * fields either through settle or directly, so that validators run at once. Card expiries are
 * computed from the current year so the tests keep passing as time moves on.
 */
package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;

import java.time.YearMonth;
import java.util.Calendar;

import br.com.m4u.recarga.vivo.activity.ConfirmRechargeActivity;
import br.com.m4u.recarga.vivo.activity.ConfirmScheduledRechargeActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardListActivity;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.MyNumberActivity;
import br.com.m4u.recarga.vivo.activity.UserCreditCardListActivity;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class CardsAccountTest extends AppTest {

    /**
     * Cards of two other brands. AMEX has 15 digits, which the form groups 4-6-5.
     */
    private static final String MASTER = "5555555555554444", AMEX = "378282246310005";
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * (YEAR + 3) % 100, zero-padded, so a year ending in 98 gives 01, not 1.
     */
    private static final String YY = String.format("%02d", (YEAR + 3) % 100);

    private void menu(String item) {
        ((DrawerLayout) app.view("screenDrawer_layout")).openDrawer(Gravity.START, false);
        app.settle();
        app.clickText(item);
    }

    /** Home, new recharge to another number, first value: the screen the app routes a payer to. */
    private void payForOtherNumber() {
        home();
        app.click("fragHome_btnNewRecharge");
        app.click("btnOtherNumber");
        app.type("edtDdd", "21");
        app.type("edtNumber", "912345678");
        app.click("btnConfirm");
        app.click("fragHome_buttonContinue");
        // Declining the dialog that follows continue lands on the screen these tests treat as the
        // payer's first step.
        app.clickText("Agora não");
    }

    /** Sets a field's text without waiting: its watchers run at once. */
    private void set(String id, String text) {
        ((TextView) app.view(id)).setText(text);
    }

    /**
     * Sets all three fields without settling, so the confirm button's state reflects them as soon
     * as the last watcher runs. The caller settles through its next click.
     */
    private void fillCard(String number, String month, String year) {
        set("fragCreditCard_edtCardNumber", number);
        set("fragCreditCard_edtCardMonth", month);
        set("fragCreditCard_edtCardYear", year);
    }

    /** Types key by key as the keyboard does ('\b' deletes), so the number field's filter runs. */
    private String keys(String id, String keys) {
        // Works on the Editable directly, so input filters and watchers see each keystroke the way
        // typing would feed them.
        Editable e = ((TextView) app.view(id)).getEditableText();
        e.clear();
        for (char k : keys.toCharArray()) {
            if (k == '\b') e.delete(e.length() - 1, e.length()); else e.append(String.valueOf(k));
        }
        return e.toString();
    }

    private boolean enabled(String id) {
        return app.view(id).isEnabled();
    }

    private void assertShows(boolean shown, String... texts) {
        String screen = app.screen();
        // The screen dump is the failure message, so a mismatch prints everything shown.
        for (String t : texts) assertEquals(screen, shown, screen.contains(t));
    }

    @Test
    public void addsAScannedCardFromTheMenuList() throws Exception {
        customerWithCard();
        home();
        menu("Cartões");
        assertShows(true, "**** **** **** 1111");
        app.click("compFragBg_btnAddCreditCard");
        // card.io offers its scan only where its camera processor loads, which this host lacks
        assertEquals(View.GONE, app.view("fragCreditCard_btnReadCard").getVisibility());
        ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("frag").onActivityResult(37,
                CardIOActivity.RESULT_CARD_INFO, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard(MASTER, 0, 0, null, null, null)));
        // The scan result is handed straight to the fragment tagged frag, bypassing the activity.
        // The number it carries must come back grouped by four.
        assertEquals("5555 5555 5555 4444", text("fragCreditCard_edtCardNumber"));
        set("fragCreditCard_edtCardMonth", "07");
        set("fragCreditCard_edtCardYear", YY);
        // Month and year were set without settling; the click's settle covers both.
        app.click("fragCreditCard_btnConfirmCard");
        assertShows(true, "**** **** **** 1111", "**** **** **** 4444");
    }

    @Test
    public void addsTheFirstCardFromTheMenuList() throws Exception {
        home();
        menu("Cartões");
        app.click("compFragBg_btnAddCreditCard");
        fillCard(VISA, "06", YY);
        app.click("fragCreditCard_btnConfirmCard");
        // Confirming a first card from the menu returns to the card list, not to home.
        assertEquals(CreditCardListActivity.class, app.current().getClass());
        assertShows(true, "**** **** **** 1111");
        // Checks the backend, not only the screen, for the stored card.
        assertTrue(http(200, "GET", API + "creditcard", null).contains("1111"));
    }

    @Test
    public void changesAndRemovesACardFromTheMenuList() throws Exception {
        customerWithCard();
        // A second card, MASTER, is tokenized and tied to the customer, so the list starts with
        // two.
        http(200, "POST", API + "creditcard", "{\"cardToken\":\"" + cardKey(MASTER, YearMonth.of(YEAR + 3, 12)) + "\"}");
        home();
        menu("Cartões");
        app.clickText("**** **** **** 4444");
        app.click("fragCreditCard_btnChangeCard");
        // Typed through settle, so the field's formatting runs before confirm.
        app.type("fragCreditCard_edtCardNumber", AMEX);
        app.click("fragCreditCard_btnConfirmCard");
        app.clickText("Editar");
        assertShows(true, "**** ****** 0005");
        assertShows(false, "4444");
        app.clickText("**** ****** 0005");
        app.click("fragCreditCard_btnConfirmCard");
        // On a card picked from the list, confirm leads to a removal prompt, and the card is gone
        // once it is answered.
        app.clickText("Sim");
        assertShows(true, "**** **** **** 1111");
        assertShows(false, "0005");
    }

    @Test
    public void cardListThatCannotBeReadOffersARetry() throws Exception {
        customerWithCard();
        home();
        // The next card-list request answers 200 with an error message, so the list stays empty
        // until the retry asks again.
        server.failNext(API + "creditcard", 200, "Lista indisponível");
        menu("Cartões");
        assertShows(false, "**** **** **** 1111");
        app.clickText("Tentar novamente");
        assertShows(true, "**** **** **** 1111");
    }

    @Test
    public void userCardListShowsTiedCardsAndRemovingTheLastDeletesTheAccount() throws Exception {
        customerWithCard();
        // A card on file for the number but not tied to the customer; this list must leave it out.
        server.addBaseUnicaCard(MSISDN, "ELO", "0004", 5, YEAR + 2);
        // Started through the activity's own static helper and then settled, because nothing else
        // settles after the start request.
        UserCreditCardListActivity.start(home(), null);
        app.settle();
        assertShows(true, "**** **** **** 1111");
        assertShows(false, "0004");
        app.clickText("**** **** **** 1111");
        app.click("fragCreditCard_btnConfirmCard");
        assertShows(true, "Este é seu único cartão");
        assertEquals(MyNumberActivity.class, app.clickText("Sim").getClass());
        // Removing the only card deletes the account, so the old token is refused with 401.
        assertTrue(http(401, "GET", API + "creditcard", null).contains("Autenticação necessária"));
    }

    @Test
    public void registersTheCustomerWithTheFirstCardBeforeARecharge() throws Exception {
        payForOtherNumber();
        app.type("fragRegisterAcc_edtName", "Ana Souza");
        app.type("fragRegisterAcc_edtEmail", "ana@example.com");
        app.click("fragRegisterAcc_checkReceipt");
        app.click("fragConfirmRecharge_btnConfirm");
        fillCard(MASTER, "07", YY);
        // The year field's Go dispatches as Confirm: an unscheduled recharge adds the card, creating no customer
        ((TextView) app.view("fragCreditCard_edtCardYear")).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(ConfirmRechargeActivity.class, app.settle().getClass());
        assertShows(true, "Adicionando cartão…", "4444");
        app.type("fragConfirmRecharge_cvvEditText", "123");
        app.click("fragConfirmRecharge_btnConfirm");
        String home = http(200, "GET", "/api/v4/vivo-app/home", null);
        // The home payload must echo the form's choices: receipt on, newsletter off.
        assertTrue(home, home.contains("\"name\":\"Ana Souza\",\"email\":\"ana@example.com\",\"optInNewsletter\":false,\"optInReceipt\":true"));
        assertTrue(home, home.contains("\"lastNumbers\":\"4444\""));
    }

    @Test
    public void createsTheCustomerWithTheCardBeforeAScheduledRecharge() throws Exception {
        home();
        app.click("fragHome_btnScheduledRecharge");
        app.click("cardMyNumber");
        app.click("fragScheduleByPeriod_btnPeriod");
        app.clickText("Mensal");
        app.click("fragScheduleByPeriod_btnDateInterval");
        // clickText matches the whole trimmed text, so only 5 is picked, never 15 or 25.
        app.clickText("5");
        app.click("fragScheduleByPeriod_btnContinue");
        app.click("fragHome_buttonContinue");
        app.clickText("Agora não");
        app.type("fragRegisterAcc_edtName", "Ana");
        app.click("fragConfirmRecharge_btnConfirm");
        fillCard(VISA, "07", YY);
        // After the card is saved, a scheduled recharge goes on to its own confirm screen.
        assertEquals(ConfirmScheduledRechargeActivity.class, app.click("fragCreditCard_btnConfirmCard").getClass());
        assertShows(true, "Mensal", "1111");
        String home = http(200, "GET", "/api/v4/vivo-app/home", null);
        assertTrue(home, home.contains("\"name\":\"Ana\"") && home.contains("\"lastNumbers\":\"1111\""));
    }

    @Test
    public void editsAndDeletesTheAccountFromTheMenu() throws Exception {
        customerWithCard();
        home();
        menu("Meus dados");
        app.type("fragRegisterAcc_edtName", "Ana Lima");
        // Saving account data returns home, and the backend's home payload then carries the new
        // name.
        assertEquals(HomeActivity.class, app.click("fragConfirmRecharge_btnConfirm").getClass());
        assertTrue(http(200, "GET", "/api/v4/vivo-app/home", null).contains("\"name\":\"Ana Lima\""));
        menu("Meus dados");
        assertEquals("Ana Lima", text("fragRegisterAcc_edtName"));
        app.click("fragRegisterAccount_btnCancelAccount");
        // Confirming the deletion ends on MyNumberActivity.
        assertEquals(MyNumberActivity.class, app.clickText("Excluir").getClass());
    }

    @Test
    public void pickingABaseUnicaCardContinuesTheRechargeWithItsCvvLength() {
        server.addBaseUnicaCard(MSISDN, "AMEX", "0005", 5, YEAR + 2);
        payForOtherNumber();
        assertShows(true, "Você já tem cartões cadastrados na Vivo.");
        app.clickText("**** ****** 0005");
        assertEquals(ConfirmRechargeActivity.class, app.current().getClass());
        assertShows(true, "0005");
        app.type("fragConfirmRecharge_cvvEditText", "123");
        // This card needs a four-digit CVV: three digits leave confirm disabled, and four enable
        // it.
        assertFalse(enabled("fragConfirmRecharge_btnConfirm"));
        app.type("fragConfirmRecharge_cvvEditText", "1234");
        assertTrue(enabled("fragConfirmRecharge_btnConfirm"));
    }

    @Test
    public void addingANewCardFromTheBaseUnicaListRegistersWithTheBaseUnicaCode() {
        server.addBaseUnicaCard(MSISDN, "VISA", "0004", 5, YEAR + 2);
        payForOtherNumber();
        app.click("compFragBg_btnAddCreditCard");
        app.type("fragRegisterAcc_edtName", "Ana");
        app.click("fragConfirmRecharge_btnConfirm");
        assertEquals(CreditCardActivity.class, app.current().getClass());
        // The card form must be started with a requestCode extra of 2000 on this path.
        assertEquals(2000, app.current().getIntent().getIntExtra("requestCode", 0));
    }

    @Test
    public void pickingABaseUnicaCardFromTheMenuTiesItToTheCustomer() throws Exception {
        customerWithCard();
        server.addBaseUnicaCard(MSISDN, "VISA", "0004", 5, YEAR + 2);
        home();
        menu("Cartões");
        // The card added through addBaseUnicaCard stays off the menu list until it is picked
        // through the add-another-card step.
        assertShows(false, "0004");
        app.clickText("Adicionar outro cartão");
        app.clickText("**** **** **** 0004");
        assertShows(true, "**** **** **** 1111", "**** **** **** 0004");
    }

    @Test
    public void cardFormChecksNumberBrandAndExpiry() {
        // Started directly with only the requestCode extra, so just the card form is under test.
        app.start(new Intent(app.app, CreditCardActivity.class).putExtra("requestCode", 5000));
        String number = "fragCreditCard_edtCardNumber", confirm = "fragCreditCard_btnConfirmCard";
        // A 17th key is dropped and the 16 digits are grouped by four.
        assertEquals("4111 1111 1111 1111", keys(number, VISA + "9"));
        // A backspace in the middle of typing must still leave the digits grouped by four.
        assertEquals("4111 1111 1111 1", keys(number, "411111111111\b1"));
        // A 16th AMEX key is dropped, the 15 digits take the 4-6-5 grouping, and the brand image
        // switches to the AMEX flag.
        assertEquals("3782 822463 10005", keys(number, AMEX + "1"));
        assertEquals(R.drawable.recargamulti_flag_amex, app.view("fragCreditCard_imgBrand").getTag());
        // Each failing case changes one thing: an unknown number, then month 13, then December of
        // last year.
        fillCard("9999999999999999", "07", YY);
        assertFalse(enabled(confirm));
        fillCard(VISA, "13", YY);
        assertFalse(enabled(confirm));
        fillCard(VISA, "12", String.format("%02d", (YEAR - 1) % 100));
        assertFalse(enabled(confirm));
        assertEquals("Data invalida", ((TextView) app.view("fragCreditCard_edtCardMonth")).getError().toString());
        // This month of this year is still valid; Calendar.MONTH counts from 0, hence the +1.
        fillCard(VISA, String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1), String.format("%02d", YEAR % 100));
        assertTrue(enabled(confirm));
        // Differs from VISA only in its last digit; the rejection appears only after confirm.
        fillCard("4111111111111112", "07", YY);
        app.click(confirm);
        assertShows(true, "Cartão inválido. Confira os dados.");
    }

    @Test
    public void cardFormTakesTheCurrentYearTypedBeforeTheMonth() {
        app.start(new Intent(app.app, CreditCardActivity.class).putExtra("requestCode", 5000));
        // The year is typed while it has focus, then focus moves to the month. This year must not
        // be flagged as past at that point.
        app.view("fragCreditCard_edtCardYear").requestFocus();
        set("fragCreditCard_edtCardYear", String.format("%02d", YEAR % 100));
        app.view("fragCreditCard_edtCardMonth").requestFocus();
        assertNull(((TextView) app.view("fragCreditCard_edtCardYear")).getError());
    }

    @Test
    public void accountFormChecksNameAndEmail() throws Exception {
        customerWithCard();
        home();
        menu("Meus dados");
        String name = "fragRegisterAcc_edtName", email = "fragRegisterAcc_edtEmail", go = "fragConfirmRecharge_btnConfirm";
        assertEquals("Ana", text(name));
        // With the stored values unchanged, saving is disabled.
        assertFalse(enabled(go));
        set(name, "");
        assertFalse(enabled(go));
        set(name, "Ana Lima");
        set(email, "ana@");
        assertFalse(enabled(go));
        // An invalid e-mail disables the receipt option as well as saving.
        assertFalse(enabled("fragRegisterAcc_checkReceipt"));
        set(email, "ana@example.com");
        assertTrue(enabled(go));
        assertTrue(enabled("fragRegisterAcc_checkNewletter"));
        set(email, "");
        // An empty e-mail is accepted, but the newsletter option is then disabled.
        assertTrue(enabled(go));
        assertFalse(enabled("fragRegisterAcc_checkNewletter"));
    }
}
