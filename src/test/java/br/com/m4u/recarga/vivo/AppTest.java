/*
 * Base for the app's Robolectric tests. Before each test it starts the stub backend, builds an
 * AppDriver and, unless a subclass makes signedIn return false, creates a device account with a
 * token the backend issued for MSISDN. After each test it stops the backend and clears two static
 * singletons, so no test inherits the previous one's home or balance data. The helpers call the
 * backend directly over HTTP with the same token, both to seed data and to check what the app
 * sent.
 */
package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;

import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.bean.BalanceBean;
import br.com.m4u.recarga.vivo.bean.HomeBean;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import stub.backend.BackendServer;

/** The backend on 18080, the app, and (unless signedIn() says no) an account signed in for MSISDN. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * MSISDN is the signed-in number, VISA the card number tests tokenize, and API the path prefix
     * for the backend calls.
     */
    static final String MSISDN = "5511987654321", VISA = "4111111111111111", API = "/api/v2/vivo-app/";
    BackendServer server;
    AppDriver app;
    String token;

    /** The phone's contacts: one row with a name and a number, as the picker hands it back. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The columns are the contact-data names the picker reads. One fixed row means every
            // pick returns the same contact.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "data1", "display_name"});
            c.addRow(new Object[]{1, "+55 (31) 99876-5432", "Maria"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Tests that begin signed out override this to return false; setUp reads it before calling
     * signIn.
     */
    boolean signedIn() {
        return true;
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        // The driver is built before sign-in, so its device-id and Retrofit setup happen before
        // the account code runs.
        app = new AppDriver();
        if (signedIn()) signIn();
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset by reflection because these static fields would otherwise keep the previous test's
        // data.
        ReflectionHelpers.setStaticField(HomeBean.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(BalanceBean.class, "ourInstance", null);
    }

    void signIn() {
        token = server.issueUserToken(MSISDN);
        AccountUtil.createAccount(app.app, token, MSISDN);
    }

    /** Calls the server's API with the user's token, expecting this status; returns the answer's body. */
    String http(int status, String method, String path, String body) throws IOException {
        // The port must match the one setUp started the backend on.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080" + path).openConnection();
        c.setRequestMethod(method);
        // Every call goes out as the signed-in user. Without signIn, token is null and the header
        // reads TOKEN null.
        c.setRequestProperty("X-MIP-Authorization", "TOKEN " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        assertEquals(status, c.getResponseCode());
        // For status 400 and above the body is on the error stream; getInputStream throws for
        // those codes.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A card tokenized at the card server (/v1/cc); returns its key. */
    String cardKey(String pan, YearMonth expiry) throws IOException {
        // The key is cut out with a regex rather than parsed: the body is replaced by the last
        // "key" field's value. A body without that field comes back unchanged.
        return http(200, "POST", "/v1/cc", "pan=" + pan + "&month=" + expiry.getMonthValue() + "&year=" + expiry.getYear())
                .replaceAll(".*\"key\":\"(\\w+)\".*", "$1");
    }

    /** Registers the customer Ana (e-mail, receipt opt-in) with a VISA 1111 card; returns the card's token. */
    String customerWithCard() throws IOException {
        // An expiry three years ahead keeps the card valid whenever the test runs.
        String key = cardKey(VISA, YearMonth.now().plusYears(3));
        http(200, "POST", API + "customer", "{\"name\":\"Ana\",\"email\":\"ana@exemplo.com\",\"optInReceipt\":true,"
                + "\"creditCard\":[{\"cardToken\":\"" + key + "\"}]}");
        return key;
    }

    Activity home() {
        return app.start(new Intent(app.app, HomeActivity.class));
    }

    String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
