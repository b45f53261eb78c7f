/*
 * Tests of scheduled recharges: creating one through the period screen and the terms, changing and
 * cancelling it, recovering the list after failed loads, scheduling for a picked contact, refusals
 * once a schedule is deleted on the server, and how period dates and values are encoded.
 * withCard() runs before each test and keeps the signed-in customer's card token in `card`.
 * schedule() uses that token to create a schedule straight through the API, so the UI tests start
 * from one that already exists. pickPeriod() walks the period screen, and assertShows() matches
 * whole lines of the screen dump.
 */
package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneId;

import br.com.m4u.recarga.vivo.activity.ListScheduleRechargeActivity;
import br.com.m4u.recarga.vivo.activity.NewScheduleRechargeByPeriodActivity;
import br.com.m4u.recarga.vivo.activity.ScheduledRechargeActivity;
import br.com.m4u.recarga.vivo.activity.TermsAgreementActivity;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.CustomerBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.helper.RechargeHelper;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.bellalio.android.framework.util.PreferencesUtils;

public class ScheduleTest extends AppTest {
    /**
     * The card token that schedule() sends as the schedule's payment token.
     */
    private String card;

    /** The signed-in customer's card (VISA 1111) is registered with the server. */
    @Before
    public void withCard() throws Exception {
        card = customerWithCard();
    }

    @Test
    public void createsAMonthlyScheduleForOwnNumberAfterReadingTheTerms() {
        home();
        app.click("fragHome_btnScheduledRecharge");
        app.click("cardMyNumber");
        pickPeriod("Mensal", "5");
        app.click("fragHome_buttonContinue");
        app.clickText("Agora não");
        // Confirm shows the value, the period, the day and the card's last digits.
        assertShows("R$ 15,00", "Mensal", "5", "1111");
        assertEquals(TermsAgreementActivity.class, app.click("button_terms_link").getClass());
        assertTrue(app.screen().contains("você autoriza a cobrança"));
        app.back();
        app.click("check_agree");
        app.click("fragConfirmRecharge_btnConfirm");
        assertShows("Recarga programada com sucesso");
        app.back();
        app.click("fragHome_btnScheduledRecharge");
        assertShows("Suas recargas programadas", "Meu número", "15");
        app.clickText("15");
        // The detail screen shows the day zero-padded as "05" and the card as "VISA - 1111".
        assertShows("R$ 15,00", "Mensal", "05", "VISA - 1111");
    }

    @Test
    public void changesAndCancelsASchedule() throws Exception {
        // Monthly on day 5 for 1500, which the list shows as value "15".
        schedule("MENSAL", 5);
        app.start(new Intent(app.app, ListScheduleRechargeActivity.class));
        app.clickText("15");
        app.click("btnChangeRecharge");
        pickPeriod("Quinzenal", "1 e 16");
        app.click("fragHome_buttonContinue");
        // Accepting the offer raises the schedule to R$ 20,00, which is why the list is then
        // opened at "20".
        app.clickText("Quero");
        app.click("check_agree");
        app.click("fragConfirmRecharge_btnConfirm");
        assertShows("Recarga programada alterada com sucesso");
        app.back();
        app.click("fragHome_btnScheduledRecharge");
        app.clickText("20");
        assertShows("R$ 20,00", "Quinzenal", "1 e 16");
        app.click("btnCancelRecharge");
        // "Sim" confirms the cancel and returns to the list, whose heading goes away once no
        // schedule is left.
        assertEquals(ListScheduleRechargeActivity.class, app.clickText("Sim").getClass());
        assertFalse(app.screen().contains("Suas recargas programadas"));
    }

    @Test
    public void listRetriesAfterAFailedFirstLoad() {
        // A "revoked" session token makes the first load fail with "Autenticação necessária"; the
        // retry then has to reload with the valid token.
        AccountUtil.createAccount(app.app, "revoked", MSISDN);
        app.start(new Intent(app.app, ListScheduleRechargeActivity.class));
        assertShows("Autenticação necessária");
        AccountUtil.createAccount(app.app, token, MSISDN);
        app.click("compFragBg_btnRetry");
        assertShows("Programar recarga para:", "(11) 98765-4321");
        assertFalse(app.screen().contains("Autenticação necessária"));
    }

    @Test
    public void listShowsAServerErrorAndRetries() {
        // Only the next home request fails with 503; the retry gets a normal answer.
        server.failNext("/api/v4/vivo-app/home", 503, "Serviço temporariamente indisponível");
        app.start(new Intent(app.app, ListScheduleRechargeActivity.class));
        assertShows("Serviço temporariamente indisponível");
        app.click("compFragBg_btnRetry");
        assertShows("Programar recarga para:", "(11) 98765-4321");
    }

    @Test
    public void schedulesForAPickedContactOnlyWithAValidDdd() {
        // A post-paid customer choosing their own number gets the alert and stays on the list.
        server.setContractType(MSISDN, "POSPAID");
        // Here the Contacts provider is registered under the platform contacts authority, which
        // the picked URI below uses.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity list = app.start(new Intent(app.app, ListScheduleRechargeActivity.class));
        app.click("btnOtherNumber");
        app.type("edtDdd", "11");
        app.type("edtNumber", "987654321");
        // The customer's own number is post-paid, so confirm keeps the list screen and shows the
        // alert.
        assertEquals(ListScheduleRechargeActivity.class, app.click("btnConfirm").getClass());
        assertShows(app.app.getString(R.string.schedule_recharge_message_cliente_pos));
        app.clickText("Ok");
        app.type("edtDdd", "01");
        app.type("edtNumber", "912345678");
        // DDD "01" keeps confirm disabled until the picked contact replaces the number.
        assertFalse(app.view("btnConfirm").isEnabled());
        app.click("btnContacts");
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is delivered under request code 3, the code the contacts button asks with.
        list.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // receiveResult answers the picker the screen started (ACTION_PICK for phone rows) with
        // data row 1, which fills a valid DDD and number.
        shadowOf(list).receiveResult(new Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE),
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        app.settle();
        assertTrue(app.view("btnConfirm").isEnabled());
        Activity period = app.click("btnConfirm");
        assertEquals(NewScheduleRechargeByPeriodActivity.class, period.getClass());
        assertEquals("5531998765432", ((RechargeBean) period.getIntent().getSerializableExtra(Constants.RECHARGE_BEAN)).msisdn);
        // The contact's name is saved in preferences under the full msisdn.
        assertEquals("Maria", PreferencesUtils.getStringPreference(app.app, "5531998765432", null));
    }

    @Test
    public void refusalsOfAScheduleGoneElsewhereAreShown() throws Exception {
        String id = schedule("MENSAL", 5);
        app.start(new Intent(app.app, ListScheduleRechargeActivity.class));
        app.clickText("15");
        // The schedule is deleted on the server while its details are still on screen, so cancel
        // and change both have to show the not-found refusal.
        http(200, "DELETE", API + "recharge/scheduled/" + id, null);
        app.click("btnCancelRecharge");
        assertEquals(ScheduledRechargeActivity.class, app.clickText("Sim").getClass());
        assertShows("Recarga programada não encontrada", "Tentar Novamente");
        app.click("btnChangeRecharge");
        pickPeriod("Mensal", "7");
        app.click("fragHome_buttonContinue");
        app.clickText("Agora não");
        app.click("check_agree");
        app.click("fragConfirmRecharge_btnConfirm");
        assertShows("Recarga programada não encontrada");
        assertFalse(app.screen().contains("alterada com sucesso"));
    }

    /** Every date the period dialogs offer maps to the day the request sends, and back; the value goes in cents. */
    @Test
    public void periodDatesAndValueAreSentAsTheServerReadsThem() {
        Resources res = app.app.getResources();
        String[][] arrays = {res.getStringArray(R.array.weekly_array), res.getStringArray(R.array.monthly_array)};
        String[] periods = {"Semanal", "Mensal"};
        assertEquals(7, arrays[0].length);
        assertEquals(28, arrays[1].length);
        for (int p = 0; p < 2; p++) {
            for (int i = 0; i < arrays[p].length; i++) {
                // The i-th option of the weekly (7) and monthly (28) arrays maps to day i + 1; for
                // example, the fifth monthly option gives 5.
                assertEquals(arrays[p][i], i + 1, RechargeHelper.getAniversario(periods[p], arrays[p][i]));
            }
        }
        String[] biweekly = res.getStringArray(R.array.biweekly_array);
        assertEquals(1, RechargeHelper.getAniversario("Quinzenal", biweekly[0]));
        assertEquals(10, RechargeHelper.getAniversario("Quinzenal", biweekly[1]));
        RechargeBean bean = new RechargeBean();
        bean.customer = new CustomerBean();
        bean.customer.creditCard = new CreditCardBean();
        bean.period = "Quinzenal";
        bean.dateInterval = biweekly[1];
        bean.value = 12.5;
        String json = bean.getScheduleJson();
        // 12.5 goes as cents, 12.5 × 100 = 1250; the second biweekly option goes as aniversario
        // 10, and the period is upper-cased.
        assertTrue(json, json.contains("\"valor\":1250") && json.contains("\"aniversario\":10") && json.contains("\"periodicidade\":\"QUINZENAL\""));
        // Noon on the first day of next month, local time, must format back as the biweekly pair
        // "1 e 16".
        long firstOfMonth = LocalDate.now().plusMonths(1).withDayOfMonth(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("1 e 16", RechargeHelper.getAniversarioFormated("QUINZENAL", firstOfMonth));
    }

    /**
     * Opens the period dialog, picks its label, opens the date dialog, picks the date label and
     * continues.
     */
    private void pickPeriod(String period, String date) {
        app.click("fragScheduleByPeriod_btnPeriod");
        app.clickText(period);
        app.click("fragScheduleByPeriod_btnDateInterval");
        app.clickText(date);
        app.click("fragScheduleByPeriod_btnContinue");
    }

    private void assertShows(String... texts) {
        String screen = app.screen();
        for (String t : texts) {
            // Each text must fill a whole line of the dump, indented by two spaces, so "15" does
            // not match inside "R$ 15,00".
            assertTrue(t + " not in\n" + screen, screen.contains("  " + t + "\n"));
        }
    }

    private String schedule(String period, int day) throws Exception {
        String body = http(200, "POST", API + "recharge/scheduled", "{\"token\":\"" + card + "\",\"aniversario\":" + day
                + ",\"periodicidade\":\"" + period + "\",\"valor\":1500,\"msisdnRecebedor\":\"" + MSISDN + "\",\"msisdn\":\"" + MSISDN + "\"}");
        // Pulls externalId out of the response; "." does not cross newlines, and a body without
        // the field comes back unchanged.
        return body.replaceAll(".*\"externalId\":\"([^\"]+)\".*", "$1");
    }
}
