package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import br.com.bellalio.versioncontrol.VersionControl;
import br.com.bellalio.versioncontrol.activity.MCVersionControlActivity;
import br.com.m4u.recarga.vivo.activity.AuthenticationActivity;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.NotificationListActivity;
import br.com.m4u.recarga.vivo.activity.SignInCodeActivity;
import br.com.m4u.recarga.vivo.bean.BalanceBean;
import br.com.m4u.recarga.vivo.bean.HomeBean;
import br.com.m4u.recarga.vivo.helper.PushHelper;
import br.com.m4u.recarga.vivo.http.ServerURLsUtil;
import br.com.m4u.recarga.vivo.push.GcmIntentService;
import br.com.m4u.recarga.vivo.push.TokenRefreshListener;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushVersionTest {

    private static final String MSISDN = "5511987654321";
    private static final String DEVICE = "3f2a9c1e7b5d4086";
    private static final String STORE = "https://play.google.com/store/apps/details?id=br.com.m4u.recarga.vivo";
    private BackendServer server;
    private AppDriver app;
    private NotificationManager tray;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        app = new AppDriver();
        tray = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
        ReflectionHelpers.setStaticField(HomeBean.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(BalanceBean.class, "ourInstance", null);
    }

    /** GCM delivers a message: the manifest's receiver hands it to the service, which is run. */
    private void push(Intent extras) {
        app.app.sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.app.getPackageName()));
        app.settle();
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app.app).getNextStartedService()).handleIntent();
        app.settle();
    }

    /** The server's answer to the push credential: 401 once the app has used it. */
    private int authenticate(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/api/services/device/authenticate").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-MIP-Authorization", "PUSH " + Base64.getEncoder().encodeToString((MSISDN + ":" + token).getBytes(StandardCharsets.ISO_8859_1)));
        return c.getResponseCode();
    }

    private Activity tap(int notificationId) {
        return app.start(shadowOf(shadowOf(tray).getNotification(notificationId).contentIntent).getSavedIntent());
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void newUserIsRegisteredForPushOnTheWayToSignIn() {
        app.launch();
        app.type("fragMyNumber_edtDdd", "11");
        app.type("fragMyNumber_edtNumber", "987654321");
        assertEquals(SignInCodeActivity.class, app.click("fragMyNumber_btnConfirm").getClass());
        String kept = PushHelper.getRegistrationId(app.app);
        assertNotEquals("", kept);
        assertEquals(kept, server.deviceTokenOf(DEVICE));
        assertEquals(kept, ServerURLsUtil.getHeaders(app.app).get("deviceToken"));
    }

    @Test
    public void pushMessageIsShownInTheTrayAndTheInbox() {
        AccountUtil.createAccount(app.app, server.issueUserToken(MSISDN), MSISDN);
        push(new Intent().putExtra("message", "Recarga%20em+dobro"));
        Notification n = shadowOf(tray).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Recarga em dobro", shadowOf(n).getContentText());
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        app.start(new Intent(app.app, NotificationListActivity.class));
        assertTrue(app.screen(), app.screen().contains("Recarga em dobro"));
    }

    @Test
    public void accessTokenPushOpensHomeWhichAuthenticatesTheToken() throws Exception {
        AccountUtil.createAccount(app.app, server.issueUserToken(MSISDN), MSISDN);
        String token = server.issuePushAccessToken(MSISDN);
        push(new Intent().putExtra("message", "Toque+para+entrar").putExtra("accessToken", token));
        assertEquals(HomeActivity.class, tap(GcmIntentService.NOTIFICATION_ID).getClass());
        assertEquals(401, authenticate(token));
    }

    @Test
    public void aRegistrationFromAnotherAppVersionIsRenewedByHome() {
        AccountUtil.createAccount(app.app, server.issueUserToken(MSISDN), MSISDN);
        app.app.getSharedPreferences(app.app.getPackageName(), 0).edit().putString("registration_id", "old").putInt("appVersion", 53).commit();
        assertEquals("", ServerURLsUtil.getHeaders(app.app).get("deviceToken"));
        app.start(new Intent(app.app, HomeActivity.class));
        assertNotEquals("old", server.deviceTokenOf(DEVICE));
        assertEquals(server.deviceTokenOf(DEVICE), PushHelper.getRegistrationId(app.app));
    }

    @Test
    public void authenticationScreenRegistersTheDeviceAndATokenPushThenOpensHome() throws Exception {
        AccountUtil.createAccount(app.app, null, MSISDN);
        server.setHashifyApiKey("outra");
        assertEquals(AuthenticationActivity.class, app.start(new Intent(app.app, AuthenticationActivity.class)).getClass());
        assertNotNull(server.deviceTokenOf(DEVICE));
        String token = server.issuePushAccessToken(MSISDN);
        push(new Intent().putExtra("message", "Acesso").putExtra("accessToken", token));
        assertNull(shadowOf(tray).getNotification(GcmIntentService.NOTIFICATION_ID));
        assertEquals(401, authenticate(token));
    }

    @Test
    public void tokenRefreshRestartsClick2Buy() {
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.app.getPackageName());
        ResolveInfo declared = app.app.getPackageManager().resolveService(refresh, 0);
        assertEquals(TokenRefreshListener.class.getName(), declared.serviceInfo.name);
        Robolectric.buildService(TokenRefreshListener.class, refresh).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag(TokenRefreshListener.TAG).stream().anyMatch(l -> l.msg.equals("Refresh finished with status: STARTED")));
    }

    @Test
    public void homeResponsesWarnOfAnUpdateAndBlockAnOldVersion() {
        AccountUtil.createAccount(app.app, server.issueUserToken(MSISDN), MSISDN);
        server.setVersionStatus("NEED_UPDATE", "Nova versão disponível", STORE);
        app.start(new Intent(app.app, HomeActivity.class));
        assertEquals("Atualize o aplicativo", shadowOf(shadowOf(tray).getNotification(3000)).getContentTitle());
        assertEquals(MCVersionControlActivity.class, tap(3000).getClass());
        assertEquals("Nova versão disponível", text("versionControl_message"));

        server.setVersionStatus("BLOCKED", "Versão bloqueada", STORE);
        assertEquals(MCVersionControlActivity.class, app.start(new Intent(app.app, HomeActivity.class)).getClass());
        assertEquals("Versão bloqueada", text("versionControl_message"));
        app.view("versionControl_update").performClick();
        assertEquals(STORE, shadowOf(app.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUpdateIsKeptOnlyWithItsUrlAndTheNextResponseClearsIt() {
        AccountUtil.createAccount(app.app, server.issueUserToken(MSISDN), MSISDN);
        server.setVersionStatus("NEED_UPDATE", "Nova versão", STORE);
        app.start(new Intent(app.app, HomeActivity.class));
        assertEquals("NEED_UPDATE", VersionControl.getVersionData(app.app).status);
        assertEquals(55, VersionControl.getVersionData(app.app).versionCode);
        tray.cancelAll();

        server.setVersionStatus("NEED_UPDATE", "Sem link", null);
        app.start(new Intent(app.app, HomeActivity.class));
        assertNull(shadowOf(tray).getNotification(3000));
        assertEquals("", VersionControl.getVersionData(app.app).status);
    }
}
