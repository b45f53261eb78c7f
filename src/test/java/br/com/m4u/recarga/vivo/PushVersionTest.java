/*
 * Robolectric tests for push registration, push delivery to the tray and inbox, one-time push
 * access tokens, token refresh and version-control notices, run through AppTest's `app` driver
 * against the stub backend `server`. signedIn() returns false, so each test starts without a
 * session and calls signIn() or creates an account itself. push() imitates a GCM delivery by
 * broadcasting to the manifest's receiver and then running the service it started. tap() starts
 * the intent a tray notification holds, and authenticate() posts the push credential straight to
 * the backend. The shared `tray` is where every posted notification is looked up by id.
 */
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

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
import br.com.m4u.recarga.vivo.helper.PushHelper;
import br.com.m4u.recarga.vivo.http.ServerURLsUtil;
import br.com.m4u.recarga.vivo.push.GcmIntentService;
import br.com.m4u.recarga.vivo.push.TokenRefreshListener;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import stub.backend.BackendServer;

public class PushVersionTest extends AppTest {

    /**
     * Tests compare server.deviceTokenOf(DEVICE) with the app's stored registration id, so this
     * must be the device id the app reports in these tests.
     */
    private static final String DEVICE = "3f2a9c1e7b5d4086";
    /**
     * The update URL handed to the server's version status; the update button must open exactly
     * this, and the last test leaves it out to see the notice dropped.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=br.com.m4u.recarga.vivo";
    /**
     * Posted notifications are read from this manager's shadow by id:
     * GcmIntentService.NOTIFICATION_ID for pushes and 3000 for the update notice.
     */
    private final NotificationManager tray =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * No account is made in setup, so registration can be seen happening on the way to sign-in.
     */
    @Override
    boolean signedIn() {
        return false;
    }

    /** GCM delivers a message: the manifest's receiver hands it to the service, which is run. */
    private void push(Intent extras) {
        // The action and the package-name category must match the receiver's manifest filter, or
        // the broadcast reaches nothing.
        app.app.sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.app.getPackageName()));
        // Runs the receiver, which records a started service; without this getNextStartedService
        // would still be null.
        app.settle();
        // Robolectric only records started services, so the recorded intent is run through
        // GcmIntentService's handleIntent by hand.
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app.app).getNextStartedService()).handleIntent();
        // Lets the notification and inbox work the service posted finish before the test reads
        // them.
        app.settle();
    }

    /** The server's answer to the push credential: 401 once the app has used it. */
    private int authenticate(String token) throws Exception {
        // Bypasses the app and calls the stub backend on the same port the backend is restarted on
        // later in this class.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/api/services/device/authenticate").openConnection();
        c.setRequestMethod("POST");
        // The header is "PUSH " plus Base64 of "MSISDN:token", encoded as ISO-8859-1 bytes.
        c.setRequestProperty("X-MIP-Authorization", "PUSH " + Base64.getEncoder().encodeToString((MSISDN + ":" + token).getBytes(StandardCharsets.ISO_8859_1)));
        // Reading the code sends the request; the tests read 401 as proof that the token was
        // already spent.
        return c.getResponseCode();
    }

    private Activity tap(int notificationId) {
        // Unwraps the notification's PendingIntent into its saved Intent and starts it as a tap
        // would; this throws if nothing was posted under that id.
        return app.start(shadowOf(shadowOf(tray).getNotification(notificationId).contentIntent).getSavedIntent());
    }

    @Test
    public void newUserIsRegisteredForPushOnTheWayToSignIn() {
        app.launch();
        app.type("fragMyNumber_edtDdd", "11");
        app.type("fragMyNumber_edtNumber", "987654321");
        assertEquals(SignInCodeActivity.class, app.click("fragMyNumber_btnConfirm").getClass());
        String kept = PushHelper.getRegistrationId(app.app);
        // The id must already be stored, sent to the server for DEVICE and put in every request
        // header by the time the code screen shows.
        assertNotEquals("", kept);
        assertEquals(kept, server.deviceTokenOf(DEVICE));
        assertEquals(kept, ServerURLsUtil.getHeaders(app.app).get("deviceToken"));
    }

    @Test
    public void pushMessageIsShownInTheTrayAndTheInbox() {
        signIn();
        // The extra is URL-encoded: "%20" and "+" both decode to a space, so the tray and the
        // inbox must show "Recarga em dobro".
        push(new Intent().putExtra("message", "Recarga%20em+dobro"));
        Notification n = shadowOf(tray).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Recarga em dobro", shadowOf(n).getContentText());
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        app.start(new Intent(app.app, NotificationListActivity.class));
        assertTrue(app.screen(), app.screen().contains("Recarga em dobro"));
    }

    @Test
    public void accessTokenPushOpensHomeWhichAuthenticatesTheToken() throws Exception {
        signIn();
        // The token is single-use, so the 401 below shows that Home spent it.
        String token = server.issuePushAccessToken(MSISDN);
        push(new Intent().putExtra("message", "Toque+para+entrar").putExtra("accessToken", token));
        assertEquals(HomeActivity.class, tap(GcmIntentService.NOTIFICATION_ID).getClass());
        assertEquals(401, authenticate(token));
    }

    @Test
    public void aRegistrationFromAnotherAppVersionIsRenewedByHome() {
        signIn();
        // Stores a registration id under another appVersion; the empty deviceToken header then
        // shows an id saved by another version is not used.
        app.app.getSharedPreferences(app.app.getPackageName(), 0).edit().putString("registration_id", "old").putInt("appVersion", 53).commit();
        assertEquals("", ServerURLsUtil.getHeaders(app.app).get("deviceToken"));
        // Opening Home has to register again, replacing "old" on the server with the id kept on
        // the device.
        home();
        assertNotEquals("old", server.deviceTokenOf(DEVICE));
        assertEquals(server.deviceTokenOf(DEVICE), PushHelper.getRegistrationId(app.app));
    }

    @Test
    public void authenticationScreenRegistersTheDeviceAndATokenPushThenOpensHome() throws Exception {
        // A null token gives an account with a number but no session, which is what opens
        // AuthenticationActivity.
        AccountUtil.createAccount(app.app, null, MSISDN);
        server.setHashifyApiKey("outra");
        assertEquals(AuthenticationActivity.class, app.start(new Intent(app.app, AuthenticationActivity.class)).getClass());
        // Merely opening the screen has to register the device.
        assertNotNull(server.deviceTokenOf(DEVICE));
        String token = server.issuePushAccessToken(MSISDN);
        push(new Intent().putExtra("message", "Acesso").putExtra("accessToken", token));
        // While this screen is up the token push posts no notification, yet the 401 shows its
        // token was still spent.
        assertNull(shadowOf(tray).getNotification(GcmIntentService.NOTIFICATION_ID));
        assertEquals(401, authenticate(token));
    }

    @Test
    public void anUnreachableBackendEndsThePushRegistrationWithOneFailure() throws Exception {
        AccountUtil.createAccount(app.app, null, MSISDN);
        // With the backend down, the failed registration must end in exactly one toast.
        server.stop();
        app.start(new Intent(app.app, AuthenticationActivity.class));
        assertEquals(1, ShadowToast.shownToastCount());
        app.back();
        // Puts a running stub back in the shared `server` field on the same port.
        server = BackendServer.start(18080);
    }

    @Test
    public void tokenRefreshRestartsClick2Buy() {
        // setPackage limits resolution to this app's own manifest.
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.app.getPackageName());
        ResolveInfo declared = app.app.getPackageManager().resolveService(refresh, 0);
        assertEquals(TokenRefreshListener.class.getName(), declared.serviceInfo.name);
        // create() followed by startCommand(flags 0, startId 1) runs the listener once; the only
        // sign of success is the log line below.
        Robolectric.buildService(TokenRefreshListener.class, refresh).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag(TokenRefreshListener.TAG).stream().anyMatch(l -> l.msg.equals("Refresh finished with status: STARTED")));
    }

    @Test
    public void homeResponsesWarnOfAnUpdateAndBlockAnOldVersion() {
        signIn();
        server.setVersionStatus("NEED_UPDATE", "Nova versão disponível", STORE);
        home();
        // The NEED_UPDATE response posts its notice under id 3000, and tapping it opens the
        // version-control screen with the server's message.
        assertEquals("Atualize o aplicativo", shadowOf(shadowOf(tray).getNotification(3000)).getContentTitle());
        assertEquals(MCVersionControlActivity.class, tap(3000).getClass());
        assertEquals("Nova versão disponível", text("versionControl_message"));

        server.setVersionStatus("BLOCKED", "Versão bloqueada", STORE);
        // A BLOCKED response replaces Home itself with the version-control screen.
        assertEquals(MCVersionControlActivity.class, home().getClass());
        assertEquals("Versão bloqueada", text("versionControl_message"));
        app.view("versionControl_update").performClick();
        // The update button starts an activity whose data is the store URL.
        assertEquals(STORE, shadowOf(app.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUpdateIsKeptOnlyWithItsUrlAndTheNextResponseClearsIt() {
        signIn();
        server.setVersionStatus("NEED_UPDATE", "Nova versão", STORE);
        home();
        assertEquals("NEED_UPDATE", VersionControl.getVersionData(app.app).status);
        // The stored version data keeps both the status and the version code of the response.
        assertEquals(55, VersionControl.getVersionData(app.app).versionCode);
        // Clears the tray so the next check sees only what the second response posts.
        tray.cancelAll();

        // An update with no URL posts nothing and clears the stored status to "".
        server.setVersionStatus("NEED_UPDATE", "Sem link", null);
        home();
        assertNull(shadowOf(tray).getNotification(3000));
        assertEquals("", VersionControl.getVersionData(app.app).status);
    }
}
