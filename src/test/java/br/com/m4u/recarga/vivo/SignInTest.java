/*
 * Drives the sign-in screens through the app driver and checks each outcome on screen, in the
 * server's records, in the account manager and in shared preferences. Small helpers fill the
 * number form, open the code screen directly, and read back the stored hashify token and the code
 * field. receiveSms injects a text message as the platform broadcast of a raw PDU, so the app's
 * own SMS handling is exercised. One test calls the app's authenticator service through its
 * binder, as the system does when an account is added from settings.
 */
package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import br.com.m4u.recarga.vivo.activity.AuthenticationActivity;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.MyNumberActivity;
import br.com.m4u.recarga.vivo.activity.SignInCodeActivity;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.sdk.android.security.hashify.service.HashifyServiceBuilder;
import br.com.m4u.sdk.android.security.listener.SecuritySdkResponseListener;
import br.com.m4u.sdk.android.security.transport.SecuritySdkResponse;
import br.com.bellalio.android.framework.util.PreferencesUtils;

public class SignInTest extends AppTest {

    @Override
    boolean signedIn() {
        return false;
    }

    /**
     * Types the DDD and the number into the two fields and taps confirm. Tests compare the class
     * of the returned activity to see where the flow went.
     */
    private Activity enterNumber(String ddd, String number) {
        app.type("fragMyNumber_edtDdd", ddd);
        app.type("fragMyNumber_edtNumber", number);
        return app.click("fragMyNumber_btnConfirm");
    }

    private Activity openSignInCode() {
        // Starts the code screen with the phone number and the code-request endpoint as extras,
        // without passing through the number form. Port 18080 is where StartApp runs the backend
        // server.
        return app.start(new Intent(app.app, SignInCodeActivity.class)
                .putExtra("br.com.bellalio.recarga.multi.EXTRA_SMS_MSISDN", MSISDN)
                .putExtra("br.com.bellalio.recarga.multi.EXTRA_REQUEST_SMS_AUTH_URL", "http://localhost:18080/api/services/sms/generateToken"));
    }

    private String hashifyToken() {
        // The app keeps the hashify token in its private preferences named after the package; null
        // means none was stored.
        return app.app.getSharedPreferences(app.app.getPackageName(), Context.MODE_PRIVATE).getString("prefKey_hashifyToken", null);
    }

    private String accountType() {
        return app.app.getString(R.string.recargaMulti_conf_ACCOUNT_TYPE);
    }

    private String code() {
        return text("fragSignInCode_editCode");
    }

    /** An SMS as the radio delivers it: a GSM SMS-DELIVER PDU with a UCS-2 body. */
    private void receiveSms(String from, String body) {
        // Builds an SMS-DELIVER PDU octet by octet as GSM 03.40 lays it out. Only numeric senders
        // work, since each character is turned into a digit by subtracting '0'.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // There is no service-centre address (length 0). The first octet 4 marks the message type
        // SMS-DELIVER with the more-messages bit set, meaning no more are waiting.
        pdu.write(0);
        pdu.write(4);
        // The sender length counts digits, not octets. It is followed by the type-of-address 0x81:
        // unknown type, telephone numbering plan.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits go in swapped nibble pairs, padded with F when the count is odd: "321" becomes
        // 0x23 then 0xF1.
        for (int i = 0; i < from.length(); i += 2) {
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(hi << 4 | (from.charAt(i) - '0'));
        }
        // Next come protocol identifier 0, data coding scheme 8 (UCS-2), seven timestamp octets
        // and the user-data length in bytes. That coding scheme is why the body was encoded as
        // UTF-16BE.
        pdu.writeBytes(new byte[]{0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0, 0, (byte) text.length});
        pdu.writeBytes(text);
        // The PDU goes out as the SMS_RECEIVED broadcast with a "pdus" extra, the form in which
        // the platform hands messages to receivers.
        app.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()}));
        app.settle();
    }

    @Test
    public void newUserReachesHomeThroughDeviceAuthenticationAndSmsCode() {
        app.launch();
        // The number is typed with a hyphen, so the form must accept it. A valid number ends on
        // the code screen with an account already named after the number.
        assertEquals(SignInCodeActivity.class, enterNumber("11", "98765-4321").getClass());
        assertEquals(MSISDN, AccountManager.get(app.app).getAccountsByType(accountType())[0].name);
        String deviceId = Settings.Secure.getString(app.app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The server maps each hashify token it issues to the device id it decrypted, so this
        // shows the app encrypted its own ANDROID_ID.
        assertEquals(deviceId, server.deviceIdForHashifyToken(hashifyToken()));
        // lastDeviceEncrypt holds the latest deviceEncrypt request header, so the app must have
        // sent the stored token there.
        assertEquals(hashifyToken(), server.lastDeviceEncrypt());

        // The code typed is the one the server generated for this number, read back through
        // lastSmsCode.
        app.type("fragSignInCode_editCode", server.lastSmsCode(MSISDN));
        assertEquals(HomeActivity.class, app.click("fragSignInCode_buttonConfirm").getClass());
        assertTrue(app.screen(), app.screen().contains("Nova recarga"));
        assertEquals(MSISDN, AccountUtil.getMsisdn(app.app));
        assertTrue(AccountUtil.getUserToken(app.app).length() > 0);
    }

    @Test
    public void wrongDddOrNumberKeepsConfirmOff() {
        app.launch();
        // Each row holds a DDD, a number and the expected enabled state. 01, 1, 100 and the
        // eight-digit 98765432 keep confirm off, while 011 and 11 with nine digits turn it on.
        String[][] cases = {{"01", "987654321", "false"}, {"1", "987654321", "false"}, {"100", "987654321", "false"},
                {"11", "98765432", "false"}, {"011", "987654321", "true"}, {"11", "987654321", "true"}};
        for (String[] c : cases) {
            ((TextView) app.view("fragMyNumber_edtDdd")).setText(c[0]);
            ((TextView) app.view("fragMyNumber_edtNumber")).setText(c[1]);
            // The assertion message names the failing row, for example "011 987654321".
            assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), app.view("fragMyNumber_btnConfirm").isEnabled());
        }
    }

    @Test
    public void deviceAuthenticationFailuresAreReportedAsFailures() {
        // A key that differs from the app's makes the server refuse the hashify call, so device
        // authentication fails on confirm.
        server.setHashifyApiKey("another-key");
        app.launch();
        // On failure the user stays on AuthenticationActivity with a toast, the confirm button
        // stays visible for another try, and no token is stored.
        assertEquals(AuthenticationActivity.class, enterNumber("11", "987654321").getClass());
        assertEquals("Serviço indisponível no momento.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, app.view("fragMyNumber_btnConfirm").getVisibility());
        assertNull(hashifyToken());

        // A key that cannot encrypt: the SDK reports a failure, not a success.
        final List<SecuritySdkResponse> errors = new ArrayList<>();
        // Calls the SDK directly with a cryptography key it cannot use. onSuccess throws, so a
        // success report fails the test. errors.get(0) needs the error callback to have run by the
        // time authenticate returns.
        HashifyServiceBuilder builder = new HashifyServiceBuilder(app.current(), new SecuritySdkResponseListener() {
            @Override
            public void onSuccess(SecuritySdkResponse response) {
                throw new AssertionError(response.getMessage());
            }

            @Override
            public void onGenericError(SecuritySdkResponse response) {
                errors.add(response);
            }
        });
        builder.setUrl("http://localhost:18080/");
        builder.setApiKey("local-api-key");
        builder.setCryptographyKey("not-a-key");
        builder.build().authenticate("app");
        assertFalse(errors.get(0).isSuccessfulAuthenticated());

        // With the matching key restored, pressing the same button again completes authentication
        // and reaches the code screen.
        server.setHashifyApiKey("local-api-key");
        assertEquals(SignInCodeActivity.class, app.click("fragMyNumber_btnConfirm").getClass());
    }

    @Test
    public void smsCodeScreenChecksTheCodeWaitsOn401AndStoresTheCredential() {
        openSignInCode();
        // Five digits keep confirm off; six turn it on.
        app.type("fragSignInCode_editCode", "12345");
        assertFalse(app.view("fragSignInCode_buttonConfirm").isEnabled());

        // Asking again right after the screen requested a code is refused with a wait, and the
        // seconds shown must lie between 1 and 30.
        app.clickText("Reenviar código");
        assertTrue(app.screen(), app.screen().matches("(?s).*Aguarde ([1-9]|[12][0-9]|30) segundos para pedir um novo código.*"));

        app.type("fragSignInCode_editCode", "123456");
        assertTrue(app.view("fragSignInCode_buttonConfirm").isEnabled());
        app.click("fragSignInCode_buttonConfirm");
        // Confirming stores "SMS " plus the Base64 of "msisdn:code" under X-MIP-Authorization,
        // even though 123456 need not be the server's code.
        assertEquals("SMS " + Base64.getEncoder().encodeToString((MSISDN + ":123456").getBytes(StandardCharsets.UTF_8)),
                PreferencesUtils.getStringPreference(app.app, "X-MIP-Authorization", ""));
    }

    @Test
    public void retryAfterAFailedSmsRequestAsksForTheSmsAgain() {
        // Only the first code request fails, with status 500 and a message. "Tentar Novamente"
        // sends the request again and it is answered normally, so a code exists afterwards while
        // no credential has been stored.
        server.failNext("/api/services/sms/generateToken", 500, "Falha no envio");
        openSignInCode();
        app.clickText("Tentar Novamente");
        assertEquals("", PreferencesUtils.getStringPreference(app.app, "X-MIP-Authorization", ""));
        assertEquals(SignInCodeActivity.class, app.current().getClass());
        assertTrue(server.lastSmsCode(MSISDN) != null);
    }

    @Test
    public void codeSmsFillsTheCodeField() {
        openSignInCode();
        String code = server.lastSmsCode(MSISDN);
        // A message from sender 321 with the code in its text fills the field and enables confirm.
        receiveSms("321", "Recarga Digital Vivo: Seu codigo e " + code + ". Nao o compartilhe.");
        assertEquals(code, code());
        assertTrue(app.view("fragSignInCode_buttonConfirm").isEnabled());

        // A message from 4321 is ignored although it holds six digits. A differently worded one
        // from 321 replaces the code, so the sender decides, not the wording.
        receiveSms("4321", "Recarga Digital Vivo: Seu codigo e 111111");
        assertEquals(code, code());
        receiveSms("321", "Recarga Vivo: Seu codigo de acesso e 654321");
        assertEquals("654321", code());
    }

    @Test
    public void systemAddAccountSignsUpThroughMyNumberAndAddsTheAccount() throws Exception {
        // As Android does: the service declared for the app's account type is bound and asked to add an account.
        PackageManager pm = app.app.getPackageManager();
        // Finds the authenticator the way the system does: the app's service that answers
        // ACTION_AUTHENTICATOR_INTENT, whose meta-data XML must name the app's account type.
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.app.getPackageName());
        ServiceInfo info = pm.queryIntentServices(bind, PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser xml = info.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
        // Skips ahead to the first start tag, the root element that carries android:accountType.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals(accountType(), app.app.getString(xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "accountType", 0)));

        // The authenticator binder checks that its caller holds ACCOUNT_MANAGER, so the permission
        // is granted before addAccount is called.
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        @SuppressWarnings("unchecked")
        Service service = Robolectric.buildService((Class<Service>) Class.forName(info.name)).create().get();
        final List<Object> answers = new ArrayList<>();
        // addAccount is called with the app's account type, no auth token type, no required
        // features and empty options. Results and error messages both land in answers.
        IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                answers.add(result);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String message) {
                answers.add(message);
            }
        }, accountType(), null, null, new Bundle());
        // The first answer must be a Bundle whose KEY_INTENT starts the sign-up, and the test
        // launches that intent as the system would.
        app.start((Intent) ((Bundle) answers.get(0)).getParcelable(AccountManager.KEY_INTENT));

        assertEquals(MyNumberActivity.class, app.current().getClass());
        // In this flow, confirming the number gives null from the driver instead of the code
        // screen, and the account exists afterwards.
        assertNull(enterNumber("11", "987654321"));
        assertEquals(MSISDN, AccountManager.get(app.app).getAccountsByType(accountType())[0].name);
        // There must be exactly two answers: the intent, then one more reported back to the
        // response when the sign-up finished.
        assertEquals(2, answers.size());
    }

    @Test
    public void changeNumberAndBackFromTheCodeLogOut() {
        // Creates an account with a null user token, so opening home leads to the code screen, as
        // the second half of the test also asserts.
        AccountUtil.createAccount(app.app, null, MSISDN);
        home();
        // Types a code sure to differ from the one the server sent (111111 if that happens to be
        // 000000), so the confirmation fails.
        app.type("fragSignInCode_editCode", "000000".equals(server.lastSmsCode(MSISDN)) ? "111111" : "000000");
        app.click("fragSignInCode_buttonConfirm");
        // Changing the number leads back to the number form and removes the account.
        assertEquals(MyNumberActivity.class, app.clickText("Trocar número").getClass());
        assertEquals(0, AccountManager.get(app.app).getAccountsByType(accountType()).length);

        AccountUtil.createAccount(app.app, null, MSISDN);
        assertEquals(SignInCodeActivity.class, home().getClass());
        // Going back from the code screen likewise removes the account.
        assertEquals(MyNumberActivity.class, app.back().getClass());
        assertEquals(0, AccountManager.get(app.app).getAccountsByType(accountType()).length);
    }
}
