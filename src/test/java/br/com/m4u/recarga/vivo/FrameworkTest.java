/*
 * Exercises the framework's HTTP, cache, cookie, file, mock and utility helpers under Robolectric,
 * against a loopback HttpServer started fresh for each test. The server counts hits per path,
 * records the last Cookie header and shapes its answer by path (cache headers, cookies, a binary
 * body, 404 or 201), and it embeds the hit count in the JSON body, so a test can tell a network
 * answer from a stored one. Asynchronous facades report into one shared Rec listener. await drains
 * the main looper until the expected number of callbacks has arrived, so callback counts run
 * cumulatively across the calls of a test.
 */
package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.cache.cookie.NewPersistentCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import br.com.bellalio.android.framework.async.cookie.CookieManager;
import br.com.bellalio.android.framework.async.http.CachedHttpResponseStatusListener;
import br.com.bellalio.android.framework.async.http.ConnectionConfig;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.async.http.facade.AsyncHttpFacade;
import br.com.bellalio.android.framework.async.http.facade.cache.AsyncHttpCacheLayerFacade;
import br.com.bellalio.android.framework.async.http.facade.cache.CacheLayerUtils;
import br.com.bellalio.android.framework.async.http.facade.cache.persist.PersistentCache;
import br.com.bellalio.android.framework.async.image.FileHttpResponseListener;
import br.com.bellalio.android.framework.async.image.facade.AsyncFileFacade;
import br.com.bellalio.android.framework.async.parser.ParseableBean;
import br.com.bellalio.android.framework.contacts.ContactsUtil;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.mock.MockConnectionConfig;
import br.com.bellalio.android.framework.sync.http.facade.SyncHttpFacade;
import br.com.bellalio.android.framework.util.DateUtil;
import br.com.bellalio.android.framework.util.MD5Util;
import br.com.bellalio.android.framework.util.PackageUtils;
import br.com.bellalio.android.framework.util.ResourceUtils;
import br.com.bellalio.android.framework.util.VersionUtil;
import br.com.bellalio.versioncontrol.VersionControl;
import br.com.bellalio.versioncontrol.api.BehaviourConfig;

/** The framework's caller-facing parts, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * Body for /file.png: 256 bytes running 0 through 255 in order, so a byte-for-byte comparison
     * catches any truncation, reordering or text re-encoding of the download.
     */
    private static final byte[] FILE = new byte[256];
    static {
        // The cast wraps 128..255 to negative byte values; only the bit patterns matter for the
        // comparison.
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) i;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Request count per path, written on server threads while the test thread reads it, hence a
     * concurrent map. JUnit makes a new instance per test, so counts start empty in each test.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * Cookie header of the most recent request, or null when it carried none; volatile because the
     * server thread writes it and the test thread reads it.
     */
    private volatile String lastCookie;
    private HttpServer server;
    /**
     * One listener shared by every facade in a test; its lists only grow, so the n passed to await
     * is a running total over all earlier calls.
     */
    private final Rec rec = new Rec();

    /** Every listener type the framework calls back, recorded as "kind" + result. */
    static class Rec implements SimpleHttpResponseStatusListener, CachedHttpResponseStatusListener, FileHttpResponseListener {
        /**
         * kinds and results are appended as a pair in each callback, so index i of both lists
         * describes the same answer. They are synchronized because callbacks add to them while the
         * test reads them.
         */
        final List<String> kinds = Collections.synchronizedList(new ArrayList<String>());
        final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
        public void onSuccess(Object r) { kinds.add("success"); results.add(r); }
        public void onGenericError(Object r) { kinds.add("error"); results.add(r); }
        public void onCacheSuccess(Object r) { kinds.add("cache"); results.add(r); }
        /**
         * The running task is handed over here but never kept, since no test cancels a request.
         */
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) { }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back in url(); a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // merge returns the updated count, so the first request to a path answers {"n":1} and
            // the second {"n":2}, which is how the tests tell a fresh fetch from a cached one.
            int n = hits.merge(path, 1, Integer::sum);
            lastCookie = ex.getRequestHeaders().getFirst("Cookie");
            byte[] body = ("{\"n\":" + n + "}").getBytes("UTF-8");
            // Every path under /cached is marked fresh for ten minutes, including /cached/missing,
            // which therefore yields a cacheable 404.
            if (path.startsWith("/cached")) {
                ex.getResponseHeaders().add("Cache-Control", "max-age=600");
            } else if (path.equals("/login")) {
                // /login sets one live cookie and one whose expiry is long past; the cookie test
                // expects only sid to be kept.
                ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "old=x; Path=/; Expires=Sat, 01-Jan-2000 00:00:00 GMT");
            } else if (path.equals("/file.png")) {
                ex.getResponseHeaders().add("Content-Type", "image/png");
                body = FILE;
            }
            // Status by path: anything ending in /missing is 404, exactly /created is 201, and all
            // else is 200. The exact body length is sent, so the response has a fixed length.
            ex.sendResponseHeaders(path.endsWith("/missing") ? 404 : path.equals("/created") ? 201 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) shuts down at once without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the listener has heard n answers; returns the last. */
    private Object await(int n) throws InterruptedException {
        // A fifteen-second cap makes a lost callback fail with the answers seen so far instead of
        // hanging the run.
        long deadline = System.currentTimeMillis() + 15000;
        while (rec.kinds.size() < n) {
            if (System.currentTimeMillis() > deadline) fail("answers: " + rec.kinds);
            // Idling runs the messages posted to the main thread, such as AsyncTask's
            // onPostExecute, which is where Rec gets called.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Also fails if more answers arrived than expected in the same idle pass.
        assertEquals(n, rec.kinds.size());
        return rec.results.get(n - 1);
    }

    private HttpData awaitData(int n, String kind) throws InterruptedException {
        // The cast fails if the answer is not HttpData, for example the File that the file facade
        // delivers.
        HttpData data = (HttpData) await(n);
        assertEquals(kind, rec.kinds.get(n - 1));
        return data;
    }

    @Test
    public void cachedGetIsAnsweredFromTheNetworkThenFromDisk() throws Exception {
        AsyncHttpFacade facade = new AsyncHttpFacade(rec);
        facade.getResultFromURL(app, url("/cached/a"), null, true);
        // The expected body ends in a newline the server never sends, so the facade returns the
        // text with a line break appended.
        assertEquals("{\"n\":1}\n", awaitData(1, "success").data);
        // Same URL with the cache flag: an unchanged {"n":1} and a hit count still at 1 show the
        // answer came from disk.
        facade.getResultFromURL(app, url("/cached/a"), null, true);
        assertEquals("{\"n\":1}\n", awaitData(2, "success").data);
        assertEquals(1, (int) hits.get("/cached/a"));

        // HttpCachedFacade (package-private) over the same kind of disk cache: a hit is -1003 once it has an age.
        Class<?> type = Class.forName("br.com.bellalio.android.framework.async.http.facade.HttpCachedFacade");
        // The constructor is not public, so it is made accessible before newInstance; a null
        // ConnectionConfig is passed.
        Constructor<?> make = type.getDeclaredConstructor(Context.class, SimpleHttpResponseStatusListener.class, ConnectionConfig.class);
        make.setAccessible(true);
        Method get = type.getMethod("getResultFromURL", Context.class, String.class, Map.class);
        get.setAccessible(true);
        get.invoke(make.newInstance(app, rec, null), app, url("/cached/b"), null);
        assertEquals(200, awaitData(3, "success").statusCode);
        // Sleeps past one second so the stored entry has aged by at least a whole second before
        // the second request.
        Thread.sleep(1100);
        get.invoke(make.newInstance(app, rec, null), app, url("/cached/b"), null);
        HttpData hit = awaitData(4, "success");
        assertEquals(AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITH_CONNECTION, hit.statusCode);
        assertEquals("{\"n\":1}\n", hit.data);
        assertEquals(1, (int) hits.get("/cached/b"));

        // Offline: a cached URL still answers (-1002), one never cached is -1001.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the facade answers from the disk copy made by the first call.
        facade.getResultFromURL(app, url("/cached/a"), null, true);
        HttpData offline = awaitData(5, "success");
        assertEquals(AsyncHttpFacade.HTTP_OK_CACHED_CONTENT_WITHOUT_CONNECTION, offline.statusCode);
        assertEquals("{\"n\":1}\n", offline.data);
        // Nothing listens on port 1 and this URL was never cached, so with no network the answer
        // is an error carrying HTTP_CONECTION_OUT.
        facade.getResultFromURL(app, "http://127.0.0.1:1/never", null, true);
        assertEquals(AsyncHttpFacade.HTTP_CONECTION_OUT, awaitData(6, "error").statusCode);
    }

    @Test
    public void cacheLayerHandsTheStoredBodyThenTheFreshOne() throws Exception {
        // One store shared by both layer facades, so the second facade sees what the first saved.
        PersistentCache cache = new PersistentCache();
        new AsyncHttpCacheLayerFacade(app, rec, cache).getResultFromURL(app, url("/layer"), null);
        assertEquals("{\"n\":1}\n", awaitData(1, "success").data);
        // The second call yields two answers: the stored {"n":1} through onCacheSuccess, then the
        // fresh {"n":2} through onSuccess. The running total therefore jumps from 1 to 3.
        new AsyncHttpCacheLayerFacade(app, rec, cache).getResultFromURL(app, url("/layer"), null);
        assertEquals("{\"n\":2}\n", awaitData(3, "success").data);
        // A cache answer carries the plain String rather than HttpData, so it is read straight
        // from results.
        assertEquals("cache", rec.kinds.get(1));
        assertEquals("{\"n\":1}\n", rec.results.get(1));

        // Seeds the store without a request. The following call answers first from the seed (index
        // 3), which also gains a trailing newline, then from the network (index 4).
        CacheLayerUtils.saveContent(app, url("/seed"), "{\"seed\":1}", cache);
        new AsyncHttpCacheLayerFacade(app, rec, cache).getResultFromURL(app, url("/seed"), null);
        awaitData(5, "success");
        assertEquals("{\"seed\":1}\n", rec.results.get(3));
    }

    @Test
    public void cookiesPersistAreSentBackClearedByDomainAndExpire() throws Exception {
        AsyncHttpFacade facade = new AsyncHttpFacade(rec);
        facade.getResultFromURL(app, url("/login"), null);
        awaitData(1, "success");
        // Only sid is stored from /login; the already expired cookie is dropped.
        assertEquals("[sid]", names(CookieManager.getCookies(app)));
        facade.getResultFromURL(app, url("/next"), null);
        awaitData(2, "success");
        // The next request to the same host sends the stored cookie back as name=value.
        assertEquals("sid=abc", lastCookie);

        // A second store over the same context sees the cookie the facade saved, as the later
        // [sid] check shows.
        NewPersistentCookieStore store = new NewPersistentCookieStore(app);
        BasicClientCookie other = new BasicClientCookie("o", "1");
        other.setDomain("other.example");
        other.setPath("/");
        // Expires one hour from now.
        other.setExpiryDate(new Date(System.currentTimeMillis() + 3600000));
        store.addCookie(other);
        // clearExpired reports whether anything was removed. Nothing has expired now, but measured
        // two hours ahead the o cookie is gone, while sid, set without an expiry, remains.
        assertFalse(store.clearExpired(new Date()));
        assertTrue(store.clearExpired(new Date(System.currentTimeMillis() + 7200000)));
        assertEquals("[sid]", names(store.getCookies()));

        store.addCookie(other);
        CookieManager.clearCookies(app, "127.0.0.1");
        assertEquals("[o]", names(CookieManager.getCookies(app)));
        CookieManager.clearCookies(app);
        assertEquals("[]", names(CookieManager.getCookies(app)));
    }

    /**
     * Names are sorted so the comparison does not depend on the store's order.
     */
    private static String names(List<Cookie> cookies) {
        List<String> names = new ArrayList<>();
        for (Cookie c : cookies) names.add(c.getName());
        Collections.sort(names);
        return names.toString();
    }

    @Test
    public void mockAnswersFromRawResourceAfterTheWaitWithTheStatus() throws Exception {
        MockConnectionConfig config = new MockConnectionConfig();
        // Wait 300 ms and fake a 503: the answer must take at least that long and arrive as an
        // error carrying that status.
        config.setWaitTime(300);
        config.setFakeHttpStatus(503);
        long start = System.currentTimeMillis();
        AsyncHttpFacade.getInstance(rec).getResultFromResource(app, R.drawable.ic_launcher, null, config);
        HttpData failed = awaitData(1, "error");
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals(503, failed.statusCode);
        // The body is the drawable's raw bytes read as text, so it contains the PNG signature
        // text.
        assertTrue(failed.data.contains("PNG"));

        // Without a config, the same resource answers 200 with an identical body.
        AsyncHttpFacade.getInstance(rec).getResultFromResource(app, R.drawable.ic_launcher, null);
        HttpData ok = awaitData(2, "success");
        assertEquals(200, ok.statusCode);
        assertEquals(failed.data, ok.data);
    }

    @Test
    public void fileFacadeDownloadsTheBodyToDisk() throws Exception {
        Map<String, String> headers = Collections.singletonMap("Accept", "image/png");
        AsyncFileFacade.getInstance(rec).getResultFromURL(app, url("/file.png"), headers, null);
        // The file facade answers with a File rather than HttpData, placed directly in the app's
        // files directory.
        File file = (File) await(1);
        assertEquals(app.getFilesDir(), file.getParentFile());
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));

        AsyncFileFacade.getInstance(rec).getResultFromURL(app, url("/missing"), headers, null);
        // A 404 arrives as an error carrying HttpData, not as a File.
        assertEquals(404, awaitData(2, "error").statusCode);
    }

    @Test
    public void utilitiesFollowTheirRules() {
        // The digest is compared as lowercase hex text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));

        // The trailing Z marks UTC, so the expected milliseconds do not depend on the machine's
        // time zone.
        long millis = DateUtil.getDateInMillis("2008-03-01T13:00:00Z");
        assertEquals(1204376400000L, millis);
        // The expected text is built with SimpleDateFormat in the default zone, so the check holds
        // in any zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(millis)),
                DateUtil.getFormatDate("2008-03-01T13:00:00Z", DateUtil.FORMAT_DD_MM_YYYY));
        // Month names come back in uppercase Portuguese.
        assertEquals("MARÇO", DateUtil.getMonthDate(millis));

        // Brackets, the space and the hyphen are stripped: the two digits in brackets become ddd
        // and the rest becomes msisdn.
        assertEquals("21", ContactsUtil.getFormattedMsisdn("(21) 8959-4546").ddd);
        assertEquals("89594546", ContactsUtil.getFormattedMsisdn("(21) 8959-4546").msisdn);

        assertEquals("v2.18.2", PackageUtils.getVersion(app));
        // The store page is opened as a started intent, read back from Robolectric's record of
        // started activities.
        PackageUtils.openAppPageAtGooglePlay(app, "com.example.app");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                shadowOf(app).getNextStartedActivity().getDataString());

        assertEquals(br.com.bellalio.android.framework.R.drawable.ic_launcher, ResourceUtils.getDrawableIdByName(app, "ic_launcher"));
        // An unknown name gives 0 rather than an exception.
        assertEquals(0, ResourceUtils.getDrawableIdByName(app, "no_such_drawable"));

        assertFalse(VersionUtil.isTablet(app));
        // Adding the sw600dp qualifier raises the smallest screen width to 600dp, which isTablet
        // then reports as true.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertTrue(VersionUtil.isTablet(app));
    }

    @Test
    public void cachedFacadeReportsCreatedAsSuccessAndACachedErrorAsAnError() throws Exception {
        Class<?> type = Class.forName("br.com.bellalio.android.framework.async.http.facade.HttpCachedFacade");
        Constructor<?> make = type.getDeclaredConstructor(Context.class, SimpleHttpResponseStatusListener.class, ConnectionConfig.class);
        make.setAccessible(true);
        Method put = type.getMethod("putDataToURL", Context.class, String.class, String.class, Map.class);
        put.setAccessible(true);
        Method get = type.getMethod("getResultFromURL", Context.class, String.class, Map.class);
        get.setAccessible(true);
        // A 201 from PUT counts as a success, both in the package-private cached facade and in
        // AsyncHttpFacade.
        put.invoke(make.newInstance(app, rec, null), app, url("/created"), "{}", null);
        assertEquals(201, awaitData(1, "success").statusCode);
        new AsyncHttpFacade(rec).putDataToURL(app, url("/created"), "{}", null);
        assertEquals(201, awaitData(2, "success").statusCode);

        // A 404 the server lets be cached stays an error when it is answered from the cache offline.
        get.invoke(make.newInstance(app, rec, null), app, url("/cached/missing"), null);
        assertEquals(404, awaitData(3, "error").statusCode);
        // A separate path under /cached keeps each facade's cached 404 apart, so each offline
        // check below reads only what its own facade stored.
        new AsyncHttpFacade(rec).getResultFromURL(app, url("/cached/sync/missing"), null, true);
        assertEquals(404, awaitData(4, "error").statusCode);
        // From here on there is no network, so the next two answers can only come from the cache.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        get.invoke(make.newInstance(app, rec, null), app, url("/cached/missing"), null);
        assertEquals(404, awaitData(5, "error").statusCode);
        new AsyncHttpFacade(rec).getResultFromURL(app, url("/cached/sync/missing"), null, true);
        assertEquals(404, awaitData(6, "error").statusCode);
    }

    @Test
    public void cacheLayerAnswersWithoutAStoreAndWhenTheStoreFails() throws Exception {
        // With a null store, the layer still answers from the network with a single success and no
        // cache answer.
        new AsyncHttpCacheLayerFacade(app, rec, null).getResultFromURL(app, url("/layer"), null);
        assertEquals("{\"n\":1}\n", awaitData(1, "success").data);

        // A store whose writes always fail; the network answer must still arrive as a success.
        PersistentCache full = new PersistentCache() {
            @Override
            public void putEntry(Context context, String key, String value) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        new AsyncHttpCacheLayerFacade(app, rec, full).getResultFromURL(app, url("/layer"), null);
        assertEquals("{\"n\":2}\n", awaitData(2, "success").data);
    }

    @Test
    public void diskCacheOffTheCacheDirectoryStaysInTheAppsOwnStorage() {
        ConnectionConfig config = new ConnectionConfig();
        // Turns off use of the cache directory. The body must still be cached (one hit for two
        // calls), and no androidFramework folder may appear on external storage.
        config.setUsesCacheDirectory(false);
        // This synchronous facade, from another package, returns HttpData directly instead of
        // calling a listener.
        br.com.bellalio.android.framework.facade.SyncHttpFacade legacy = new br.com.bellalio.android.framework.facade.SyncHttpFacade();
        assertEquals("{\"n\":1}\n", legacy.getResultFromURL(app, url("/cached/own"), null, config, true).data);
        assertEquals("{\"n\":1}\n", legacy.getResultFromURL(app, url("/cached/own"), null, config, true).data);
        assertEquals(1, (int) hits.get("/cached/own"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "androidFramework").exists());
    }

    /**
     * A minimal bean whose parse ignores the text and returns a new instance, enough to show that
     * a parser ran.
     */
    public static class Parsed implements ParseableBean {
        public ParseableBean parse(String data) {
            return new Parsed();
        }
    }

    @Test
    public void postAfterACachedParsedGetIsNeitherParsedNorCached() {
        br.com.bellalio.android.framework.facade.SyncHttpFacade legacy = new br.com.bellalio.android.framework.facade.SyncHttpFacade();
        // A cached GET with a bean class yields parsedData of that class.
        assertTrue(legacy.getResultFromURL(app, url("/cached/p"), null, true, Parsed.class).parsedData instanceof Parsed);
        // A POST straight afterwards must come back unparsed.
        assertNull(legacy.postDataToURL(app, url("/post"), "x", null).parsedData);
        legacy.getResultFromURL(app, url("/cached/p"), null, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network, the DELETE is not served from any cache and reports HTTP_CONECTION_OUT.
        assertEquals(AsyncHttpFacade.HTTP_CONECTION_OUT, legacy.deleteFromURL(app, url("/post"), null).statusCode);
    }

    /** Runs the call on a background thread while the main looper, busy for a moment first, serves it. */
    private HttpData inBackground(Callable<HttpData> call) throws Exception {
        // Removes the stored user agent so each call has to obtain and save it again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("pref_user_agent").commit();
        FutureTask<HttpData> task = new FutureTask<>(call);
        new Thread(task).start();
        // The test thread is the main looper's thread, so sleeping here keeps the main thread busy
        // while the background call starts and must wait for it.
        Thread.sleep(700);
        // Serves the main looper until the call finishes; task.get then rethrows any exception the
        // call raised.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    @Test
    public void firstRequestFromABackgroundThreadStoresTheUserAgent() throws Exception {
        // The WebView's own user agent is the value expected in preferences after each call.
        String agent = new WebView(app).getSettings().getUserAgentString();
        assertEquals(200, inBackground(() -> new SyncHttpFacade().getResultFromURL(app, url("/ua"), null)).statusCode);
        assertEquals(agent, PreferenceManager.getDefaultSharedPreferences(app).getString("pref_user_agent", null));
        // The older synchronous facade must store the same agent.
        assertEquals(200, inBackground(() -> new br.com.bellalio.android.framework.facade.SyncHttpFacade()
                .getResultFromURL(app, url("/ua"), null)).statusCode);
        assertEquals(agent, PreferenceManager.getDefaultSharedPreferences(app).getString("pref_user_agent", null));

        // Passing an Activity instead of the application context must store the same value.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(200, inBackground(() -> new SyncHttpFacade().getResultFromURL(activity, url("/ua"), null)).statusCode);
        assertEquals(agent, PreferenceManager.getDefaultSharedPreferences(app).getString("pref_user_agent", null));
    }

    @Test
    public void secureLinksOpenAsLinks() {
        // The https link is started as an intent whose data is the URL. The overload with message
        // texts and a flag starts the same link.
        PackageUtils.executeAction(app, "https://www.vivo.com.br/recarga");
        assertEquals("https://www.vivo.com.br/recarga", shadowOf(app).getNextStartedActivity().getDataString());
        PackageUtils.executeAction(app, "https://www.vivo.com.br/recarga", "Chip não encontrado", "Chip não detectado", true);
        assertEquals("https://www.vivo.com.br/recarga", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionControlWithOnlyAConfigReadsBlockAndUpdate() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-MIP-VC-STATUS", "BLOCKED");
        // Only a BehaviourConfig is given: a 403 with status header BLOCKED yields BLOCKED.
        assertEquals("BLOCKED", new VersionControl(new BehaviourConfig()).validate(403, headers).status);
        headers.put("X-MIP-VC-STATUS", "NEED_UPDATE");
        headers.put("X-MIP-VC-UPDATE-URL", "https://play.google.com/store/apps/details?id=br.com.m4u.recarga.vivo");
        // NEED_UPDATE with an update URL yields NEED_UPDATE, even on a 200.
        assertEquals("NEED_UPDATE", new VersionControl(new BehaviourConfig()).validate(200, headers).status);
    }
}
