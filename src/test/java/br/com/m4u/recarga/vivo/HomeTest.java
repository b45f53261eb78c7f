/*
 * Drives the home screen through the AppTest harness. Each test seeds the fake server (balance,
 * recharges, a failure, an SMS code) or the account first, then calls home() to launch, so the
 * first load already sees that state. Assertions read visible texts by view id, the latest toast
 * and the cookie the server last received.
 */
package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import br.com.bellalio.android.framework.util.PreferencesUtils;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.MaintenanceActivity;
import br.com.m4u.recarga.vivo.activity.NewRechargeActivity;
import br.com.m4u.recarga.vivo.util.AccountUtil;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheBalanceAndQuickRechargeTheServerComputed() throws Exception {
        // The balance is in cents: 1250 is R$ 12,50. The R$ 15 recharge below adds R$ 15,00, so
        // the home screen shows R$ 27,50.
        server.setBalance(MSISDN, 1250);
        // A card key expiring next month, less than a month away, which is what produces the
        // expiry warning.
        String key = cardKey(VISA, YearMonth.now().plusMonths(1));
        // mes and ano are zero, so the expiry the warning reports comes from the card key.
        http(200, "POST", API + "recharge", "{\"value\":15,\"msisdn\":\"" + MSISDN + "\",\"customer\":{\"name\":\"Ana\","
                + "\"creditCard\":[{\"cvv\":\"123\",\"cardToken\":\"" + key + "\",\"mes\":0,\"ano\":0}]}}");

        home();
        assertEquals("R$ 27,50", text("top_id_balance_value"));
        // Validity is today plus 30 days, formatted as dd/MM/yyyy.
        assertEquals(LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text("top_id_balance_validate"));
        assertEquals("Meu número", text("fragHome_quickRecharge_title"));
        assertEquals("(11) 98765-4321", text("fragHome_quickRecharge_subTitle"));
        assertEquals("15", text("fragHome_quickRechargItemValue"));
        assertTrue(app.screen(), app.screen().contains("Seu cartão VISA final 1111 vence em menos de um mês."));
        assertEquals(R.id.footer_banner_toast, ShadowToast.getLatestToast().getView().getId());
        // The session cookie is sent back on later requests.
        assertTrue(String.valueOf(server.lastCookie()), String.valueOf(server.lastCookie()).startsWith("SESSION="));
        assertEquals(NewRechargeActivity.class, app.click("fragHome_btnNewRecharge").getClass());
    }

    @Test
    public void maintenanceFollowsTheResponseThatSaysSo() {
        server.setCarrierServiceAvailable(false);
        // The same launch lands on maintenance or on home depending only on the server flag.
        assertEquals(MaintenanceActivity.class, home().getClass());
        server.setCarrierServiceAvailable(true);
        assertEquals(HomeActivity.class, home().getClass());
        assertEquals(View.VISIBLE, app.view("fragHome_layoutContent").getVisibility());
    }

    @Test
    public void anErrorStatusShowsItsMessageAndRetryLoadsHome() {
        // Only the next home request fails, so the retry loads the content.
        server.failNext("/api/v4/vivo-app/home", 503, "Serviço temporariamente indisponível");
        home();
        assertEquals(View.VISIBLE, app.view("compFragBg_layoutError").getVisibility());
        assertEquals("Serviço temporariamente indisponível", text("compFragBg_textMessage"));
        app.click("compFragBg_btnRetry");
        assertEquals(View.GONE, app.view("compFragBg_layoutError").getVisibility());
        assertEquals(View.VISIBLE, app.view("fragHome_layoutContent").getVisibility());
    }

    @Test
    public void anSmsCodeIsSwappedForTheUserTokenKeptInTheAccount() throws Exception {
        // Removes any existing account so that a fresh one without a token is created.
        app.app.getSystemService(AccountManager.class).removeAccountExplicitly(
                new Account(MSISDN, app.app.getString(R.string.recargaMulti_conf_ACCOUNT_TYPE)));
        AccountUtil.createAccount(app.app, null, MSISDN);
        http(200, "POST", "/api/services/sms/generateToken", "{\"msisdn\":\"" + MSISDN + "\"}");
        // The SMS credential is base64 of msisdn:code in ISO-8859-1, saved as the authorization
        // preference with an SMS prefix.
        String sms = Base64.getEncoder().encodeToString((MSISDN + ":" + server.lastSmsCode(MSISDN)).getBytes(StandardCharsets.ISO_8859_1));
        PreferencesUtils.savePreference(app.app, "X-MIP-Authorization", "SMS " + sms);
        home();
        assertNotNull(AccountUtil.getUserToken(app.app));
        // After the exchange, the token is kept in the account and the authorization preference is
        // emptied.
        assertEquals("", PreferencesUtils.getStringPreference(app.app, "X-MIP-Authorization", ""));
        home();
        // A second launch uses the stored token; the balance reads zero because none was seeded.
        assertEquals("R$ 0,00", text("top_id_balance_value"));
    }
}
