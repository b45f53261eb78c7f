// Stand-in for the app's backend, which can't be had: an in-memory server for JOBS §3 (E1–E15), computed from what the app sends.
package stub.backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.lang.reflect.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.spec.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;

public final class BackendServer {
    private static final String V2 = "/api/v2/vivo-app/";
    private static final int[][] PAGES = {{15, 20, 25, 30, 35, 40, 50}, {60, 70, 100}};
    private static final Set<Integer> UPSELL = Set.of(15, 30, 50);
    private static final String[] AUTHS = {"allowsRegistration", "allowsRecharge", "allowsRechargeToOtherNumber",
            "allowsScheduleRecharge", "allowsScheduleRechargeToOtherNumber"};
    private static final long SMS_WAIT_MS = 30_000, SMS_TTL_MS = 600_000;
    private static final int SMS_MAX_TRIES = 5, MAX_CARDS = 3;

    private static final class Card { String token, flag, last; int month, year; boolean favorito, associated; }
    private static final class Schedule { String id, token, period, receiver; int day; long cents; }
    private static final class Recharge { long at, cents; String receiver; }
    private static final class Sms { String code; long issued; int tries; }
    private final Map<String, String> smsGranted = new HashMap<>();
    private static final class Account {
        final String msisdn; String name, email; boolean registered, optNews, optReceipt;
        final List<Card> cards = new ArrayList<>(); final List<Schedule> schedules = new ArrayList<>();
        final List<Recharge> recharges = new ArrayList<>();
        Account(String m) { msisdn = m; }
    }
    private static final class Reply {
        final int status; final String body; final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, JsonElement body) { this.status = status; this.body = body.toString(); }
        Reply h(String k, String v) { if (v != null) headers.put(k, v); return this; }
    }
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Reply reply;
        Fail(Reply r) { super(null, null, false, false); reply = r; }
        Fail(int status, JsonElement body) { this(new Reply(status, body)); }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> userTokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Card> pendingCards = new HashMap<>();
    private final Map<String, long[]> balances = new HashMap<>();
    private final Map<String, LocalDate> validity = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, String> hashifyTokens = new HashMap<>();
    private final Map<String, Reply> failNext = new HashMap<>();
    private final Map<String, String> contractTypes = new HashMap<>();
    private boolean carrierAvailable = true;
    private String vcStatus, vcMessage, vcUrl, hashifyApiKey;
    private final PrivateKey hashifyKey;
    private volatile String lastCookie, lastDeviceEncrypt;
    private long txSeq = 100000;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        Path strings = find("src/main/res/values/strings.xml");
        if (strings != null) {
            Matcher m = Pattern.compile("name=\"hashify_api_key\"[^>]*>([^<]*)<").matcher(Files.readString(strings));
            if (m.find()) hashifyApiKey = m.group(1).trim();
        }
        hashifyKey = loadPrivateKey();
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        new CountDownLatch(1).await();
    }

    // ---- test-facing settings and look-ups ----
    public synchronized String lastSmsCode(String msisdn) { Sms s = sms.get(msisdn(msisdn)); return s == null ? null : s.code; }
    public synchronized void setVersionStatus(String status, String message, String updateUrl) { vcStatus = status; vcMessage = message; vcUrl = updateUrl; }
    public synchronized void setCarrierServiceAvailable(boolean available) { carrierAvailable = available; }
    public synchronized void setHashifyApiKey(String key) { hashifyApiKey = key; }
    public synchronized String issuePushAccessToken(String msisdn) { String t = rand(); pushTokens.put(t, msisdn(msisdn)); return t; }
    public synchronized String issueUserToken(String msisdn) { String t = rand(); userTokens.put(t, msisdn(msisdn)); return t; }
    public synchronized String deviceTokenOf(String deviceId) { return deviceTokens.get(deviceId); }
    public synchronized String deviceIdForHashifyToken(String token) { return hashifyTokens.get(token); }
    public synchronized void setBalance(String msisdn, long cents) { balances.put(msisdn(msisdn), new long[]{cents}); }
    public synchronized void setContractType(String msisdn, String type) { contractTypes.put(msisdn(msisdn), type); }
    public String lastCookie() { return lastCookie; }
    public String lastDeviceEncrypt() { return lastDeviceEncrypt; }
    // The next request to this path is answered with this status and a MessageBean whose text is shown to the user.
    public synchronized void failNext(String path, int status, String text) { failNext.put(path, new Reply(status, msg(status, text))); }

    public synchronized String addBaseUnicaCard(String msisdn, String brand, String lastNumbers, int month, int year) {
        Card k = new Card();
        k.token = rand(); k.flag = brand; k.last = lastNumbers; k.month = month; k.year = year;
        account(msisdn(msisdn)).cards.add(k);
        return k.token;
    }

    // A past recharge by a registered customer of that name, as a successful E8 records it.
    public synchronized void addRecharge(String msisdn, String name, String receiver, long cents) {
        Account a = account(msisdn(msisdn));
        a.registered = true; a.name = name;
        Recharge r = new Recharge();
        r.at = System.currentTimeMillis(); r.cents = cents; r.receiver = msisdn(receiver);
        a.recharges.add(r);
    }

    // ---- transport ----
    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            synchronized (this) { r = route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), body); }
        } catch (Fail f) {
            r = f.reply;
        } catch (RuntimeException e) {
            r = new Reply(400, msg(400, "Requisição inválida"));
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        lastCookie = cookie;
        if (ex.getRequestHeaders().containsKey("deviceEncrypt")) lastDeviceEncrypt = ex.getRequestHeaders().getFirst("deviceEncrypt");
        if (cookie == null || !cookie.matches("(?:.*;)?\\s*SESSION=.*")) r.h("Set-Cookie", "SESSION=" + rand() + "; Path=/");
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        Headers h = ex.getResponseHeaders();
        header(h, "Content-Type", "application/json; charset=UTF-8");
        r.headers.forEach((k, v) -> header(h, k, v));
        ex.sendResponseHeaders(r.status, out.length);
        try (var os = ex.getResponseBody()) { os.write(out); }
    }

    // The JDK's Headers rewrites names as "X-mip-user-token"; the app looks names up case-sensitively, so the exact name is put in its map.
    private static Object unsafe; private static Method getObject; private static long mapOffset;
    static {
        try {
            Class<?> c = Class.forName("sun.misc.Unsafe");
            Field f = c.getDeclaredField("theUnsafe"); f.setAccessible(true); unsafe = f.get(null);
            mapOffset = (Long) c.getMethod("objectFieldOffset", Field.class).invoke(unsafe, Headers.class.getDeclaredField("map"));
            getObject = c.getMethod("getObject", Object.class, long.class);
        } catch (Exception e) { unsafe = null; }
    }

    @SuppressWarnings("unchecked")
    private static void header(Headers h, String k, String v) {
        try {
            if (unsafe == null) throw new IllegalStateException();
            ((Map<String, List<String>>) getObject.invoke(unsafe, h, mapOffset)).put(k, new ArrayList<>(List.of(v)));
        } catch (Exception e) { h.set(k, v); }
    }

    private Reply route(HttpExchange ex, String m, String p, String body) {
        if (failNext.containsKey(p)) return failNext.remove(p);
        switch (p) {
            case "/api/v4/vivo-app/home": need(m, "GET"); return home(ex);
            case "/api/services/sms/generateToken": need(m, "POST"); return smsChallenge(obj(body));
            case "/api/services/device/authenticate": need(m, "POST"); return pushAuthenticate(ex);
            case V2 + "push/optin": need(m, "PUT"); return optIn(ex, obj(body));
            case "/v1/cc": need(m, "POST"); return tokenize(body);
            case "/api/v2/hashify": need(m, "POST"); return hashify(ex, obj(body));
            default:
        }
        if (!p.startsWith(V2)) throw new Fail(404, msg(404, "Recurso não encontrado"));
        String rest = p.substring(V2.length());
        Account a = account(tokenMsisdn(ex));
        if (rest.equals("balance")) { need(m, "GET"); return balance(ex, a); }
        if (rest.equals("history")) { need(m, "GET"); return history(a); }
        if (rest.equals("creditcard")) { need(m, "GET", "POST"); return m.equals("GET") ? cardList(a) : cardAdd(a, obj(body)); }
        if (rest.startsWith("creditcard/")) { need(m, "PUT", "DELETE"); return cardChange(a, rest.substring(11), m.equals("PUT") ? obj(body) : null); }
        if (rest.equals("recharge")) { need(m, "POST"); return recharge(a, obj(body)); }
        if (rest.equals("recharge/scheduled")) { need(m, "POST", "PUT"); return schedule(a, obj(body), m.equals("PUT")); }
        if (rest.startsWith("recharge/scheduled/")) { need(m, "DELETE"); return unschedule(a, rest.substring(19)); }
        if (rest.equals("customer")) { need(m, "POST", "PUT", "DELETE"); return customer(a, m, obj(body)); }
        throw new Fail(404, msg(404, "Recurso não encontrado"));
    }

    private static void need(String method, String... allowed) {
        for (String a : allowed) if (a.equals(method)) return;
        throw new Fail(405, msg(405, "Método não permitido"));
    }

    // ---- identity ----
    private String authorization(HttpExchange ex) {
        String v = ex.getRequestHeaders().getFirst("X-MIP-Authorization");
        return v == null ? "" : v.trim();
    }

    private String tokenMsisdn(HttpExchange ex) {
        String v = authorization(ex), msisdn = null;
        if (v.regionMatches(true, 0, "TOKEN ", 0, 6)) msisdn = userTokens.get(v.substring(6).trim());
        // Requests sent beside the first home one carry the same SMS credential, still pending or just exchanged.
        String[] c = credential(v, "SMS");
        if (msisdn == null && c != null && (sms.containsKey(c[0]) && sms.get(c[0]).code.equals(c[1]) || v.equals(smsGranted.get(c[0])))) msisdn = c[0];
        if (msisdn == null) throw new Fail(new Reply(401, msg(401, "Autenticação necessária"))
                .h("X-MIP-Challenge", "http://localhost:" + port() + "/api/services/sms/generateToken"));
        return msisdn;
    }

    private static String[] credential(String value, String scheme) {
        if (!value.regionMatches(true, 0, scheme + " ", 0, scheme.length() + 1)) return null;
        try {
            String s = new String(Base64.getMimeDecoder().decode(value.substring(scheme.length() + 1).trim()), StandardCharsets.ISO_8859_1);
            int i = s.indexOf(':');
            return i < 0 ? null : new String[]{msisdn(s.substring(0, i)), s.substring(i + 1).trim()};
        } catch (IllegalArgumentException e) { return null; }
    }

    // E1: BLOCKED → 403 first; then TOKEN, or a single-use SMS code (E3, 10 min, 5 wrong tries) which mints X-MIP-USER-TOKEN.
    private Reply home(HttpExchange ex) {
        String vcode = ex.getRequestHeaders().getFirst("X-MIP-APP-VERSION-ID");
        String next = vcode != null && vcode.matches("\\d{1,9}") ? String.valueOf(Integer.parseInt(vcode) + 1) : "0";
        if ("BLOCKED".equals(vcStatus)) throw new Fail(vc(new Reply(403, msg(403, vcMessage != null ? vcMessage : "Versão bloqueada")), next));
        String newToken = null, msisdn;
        String[] c = credential(authorization(ex), "SMS");
        if (c != null && c[0] != null && sms.containsKey(c[0])) {
            Sms s = sms.get(c[0]);
            if (s.code.equals(c[1]) && System.currentTimeMillis() - s.issued < SMS_TTL_MS) {
                sms.remove(c[0]);
                smsGranted.put(c[0], authorization(ex));
                newToken = issueUserToken(c[0]);
            } else if (++s.tries >= SMS_MAX_TRIES) sms.remove(c[0]);
        }
        msisdn = newToken != null ? userTokens.get(newToken) : tokenMsisdn(ex);
        Account a = account(msisdn);
        JsonArray quick = new JsonArray(), recent = new JsonArray(), scheds = new JsonArray();
        Set<String> seenQuick = new LinkedHashSet<>(), seenRecent = new LinkedHashSet<>();
        for (int i = a.recharges.size() - 1; i >= 0; i--) {
            Recharge r = a.recharges.get(i);
            if (quick.size() < 3 && seenQuick.add(r.receiver + "|" + r.cents)) quick.add(pair(r.receiver, r.cents / 100));
            if (recent.size() < 2 && !r.receiver.equals(a.msisdn) && seenRecent.add(r.receiver)) recent.add(pair(r.receiver.substring(2), r.cents / 100));
        }
        for (Schedule s : a.schedules) {
            Card k = card(a, s.token);
            scheds.add(jo("valor", String.valueOf(s.cents), "cartao", k == null ? null : cartao(k), "msisdnRecebedor", s.receiver,
                    "externalId", s.id, "periodicidade", s.period, "aniversario", nextRun(s.period, s.day)));
        }
        Reply r = new Reply(200, jo("carrierServiceAvailable", carrierAvailable, "contractType", contractTypes.getOrDefault(a.msisdn, "PREPAID"), "customer", customerJson(a),
                "productValuesList", catalogue(), "quickRechargeList", quick, "recentRechargedNumberList", recent, "rechargeScheduleds", scheds)).h("X-MIP-USER-TOKEN", newToken);
        return "NEED_UPDATE".equals(vcStatus) ? vc(r, next) : r;
    }

    private Reply vc(Reply r, String versionCode) {
        return r.h("X-MIP-VC-STATUS", vcStatus).h("X-MIP-VC-MESSAGE", vcMessage).h("X-MIP-VC-UPDATE-URL", vcUrl)
                .h("X-MIP-VC-VERSION-CODE", versionCode).h("X-MIP-VC-CONTENT-LENGTH", "0");
    }

    private static JsonObject pair(String receiver, long value) { return jo("receiver", receiver, "value", String.valueOf(value)); }

    private static JsonArray catalogue() {
        JsonArray pages = new JsonArray();
        List<Integer> all = new ArrayList<>();
        for (int[] pg : PAGES) for (int v : pg) all.add(v);
        for (int[] pg : PAGES) {
            JsonArray page = new JsonArray();
            for (int v : pg) {
                JsonArray per = new JsonArray();
                per.add("semanal"); per.add("quinzenal"); per.add("mensal");
                JsonObject j = jo("value", (double) v, "enabled", true, "selected", v == all.get(0), "validityText", "Créditos válidos por 30 dias",
                        "shortValidityText", "30 dias", "scheduledRechargeEnabled", per);
                int i = all.indexOf(v), up = i + 1 < all.size() ? all.get(i + 1) : 0;
                if (UPSELL.contains(v) && up > 0) {
                    j.addProperty("upsellShortBanner", "Por mais R$ " + (up - v) + ", leve R$ " + up);
                    j.addProperty("upsellLongBanner", "Aproveite: por apenas R$ " + (up - v) + " a mais, recarregue R$ " + up);
                    j.add("upsell", jo("value", (double) up, "enabled", true, "validityText", "Créditos válidos por 30 dias",
                            "upsellText", "Por apenas R$ " + (up - v) + " a mais, leve R$ " + up + " de recarga", "upsellQuestion", "Deseja recarregar R$ " + up + "?"));
                }
                page.add(j);
            }
            pages.add(page);
        }
        return pages;
    }

    private static boolean inCatalogue(long cents) {
        if (cents <= 0 || cents % 100 != 0) return false;
        for (int[] pg : PAGES) for (int v : pg) if (v * 100L == cents) return true;
        return false;
    }

    // aniversario: SEMANAL 1=Monday…7=Sunday; MENSAL day of month (months lacking it are skipped); QUINZENAL 10 → next 10th/25th,
    // 1 → next 16th (the app shows "1 e 16" only for a day containing 16). First date after today, at 12:00 local time.
    private static long nextRun(String period, int day) {
        LocalDate d = LocalDate.now().plusDays(1);
        while (!(period.equals("SEMANAL") ? d.getDayOfWeek().getValue() == day
                : period.equals("QUINZENAL") ? (day == 1 ? d.getDayOfMonth() == 16 : d.getDayOfMonth() == 10 || d.getDayOfMonth() == 25)
                : d.getDayOfMonth() == day)) d = d.plusDays(1);
        return d.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    // E3: 400 for a bad number; 401 {"error":{code:<ms left>}} within 30 s of the last code; else a new 6-digit code (stdout).
    private Reply smsChallenge(JsonObject b) {
        String m = msisdn(str(b, "msisdn"));
        if (m == null) throw new Fail(400, msg(400, "Número de telefone inválido"));
        Sms s = sms.get(m);
        long now = System.currentTimeMillis();
        if (s != null && now - s.issued < SMS_WAIT_MS) {
            long left = SMS_WAIT_MS - (now - s.issued);
            throw new Fail(401, jo("error", jo("code", left, "description", "Aguarde " + (left + 999) / 1000 + " segundos para pedir um novo código", "type", "NORMAL")));
        }
        s = new Sms();
        s.code = String.format("%06d", rnd.nextInt(1_000_000));
        s.issued = now;
        sms.put(m, s);
        System.out.println("SMS code for " + m + ": " + s.code);
        return new Reply(200, new JsonObject());
    }

    // E4: PUSH base64(msisdn:token) with a token from issuePushAccessToken for that msisdn, single use.
    private Reply pushAuthenticate(HttpExchange ex) {
        String[] c = credential(authorization(ex), "PUSH");
        if (c == null || c[0] == null || !c[0].equals(pushTokens.get(c[1]))) throw new Fail(401, msg(401, "Token de push inválido"));
        pushTokens.remove(c[1]);
        return new Reply(200, new JsonObject());
    }

    private Reply optIn(HttpExchange ex, JsonObject b) {
        String t = str(b, "deviceToken");
        if (t == null || t.isEmpty()) throw new Fail(400, msg(400, "deviceToken ausente"));
        String id = ex.getRequestHeaders().getFirst("X-MIP-DEVICE-ID");
        deviceTokens.put(id == null ? "" : id, t);
        return new Reply(200, new JsonObject());
    }

    private Reply balance(HttpExchange ex, Account a) {
        String h = ex.getRequestHeaders().getFirst("msisdn");
        if (h != null && !a.msisdn.equals(msisdn(h))) throw new Fail(403, msg(403, "Número não pertence ao usuário"));
        long cents = balances.computeIfAbsent(a.msisdn, k -> new long[1])[0];
        return new Reply(200, jo("value", String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100),
                "validity", validity.getOrDefault(a.msisdn, LocalDate.now()).toString()));
    }

    private Reply history(Account a) {
        JsonArray arr = new JsonArray();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
        for (int i = a.recharges.size() - 1; i >= 0; i--) {
            Recharge r = a.recharges.get(i);
            arr.add(jo("dateTime", LocalDateTime.ofInstant(Instant.ofEpochMilli(r.at), ZoneId.systemDefault()).format(f),
                    "value", String.format(Locale.ROOT, "%d,%02d", r.cents / 100, r.cents % 100), "receiver", r.receiver.substring(2), "completed", true));
        }
        return new Reply(200, arr);
    }

    // E14: pan must pass Luhn (13–19 digits) and have a known BIN, else resultDetailing "1"; month 1–12 and month/year not past
    // (nor over 20 years ahead), else "2". Both → 400 with result code 30.
    private Reply tokenize(String body) {
        Map<String, String> f = new HashMap<>();
        for (String kv : body.trim().split("&")) { int i = kv.indexOf('='); if (i > 0) f.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim()); }
        String pan = f.getOrDefault("pan", "").replaceAll("[\\s-]", "");
        String brand = pan.matches("\\d{13,19}") && luhn(pan) ? brand(pan) : null;
        if (brand == null) throw new Fail(400, cardError("1", "Número do cartão inválido"));
        int month = parseInt(f.get("month")), year = parseInt(f.get("year"));
        if (year >= 0 && year < 100) year += 2000;
        YearMonth now = YearMonth.now();
        if (month < 1 || month > 12 || year < now.getYear() || year > now.getYear() + 20 || YearMonth.of(year, month).isBefore(now))
            throw new Fail(400, cardError("2", "Cartão vencido ou validade inválida"));
        Card k = new Card();
        k.token = rand(); k.flag = brand; k.last = pan.substring(pan.length() - 4); k.month = month; k.year = year;
        pendingCards.put(k.token, k);
        return new Reply(200, jo("card", jo("key", k.token, "brand", brand, "last", k.last, "expirationMonth", month, "expirationYear", year)));
    }

    private static JsonObject cardError(String detailing, String text) {
        return jo("result", jo("resultSuccess", false, "resultCode", 30, "resultHint", text, "resultMessage", text, "resultDetailing", detailing), "mensagem", text);
    }

    private static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) { d *= 2; if (d > 9) d -= 9; }
            sum += d;
        }
        return sum % 10 == 0;
    }

    // Brands as CreditCardHelper.getBrand/getBrandImageByFlag know them (ELO and HYPERCARD before VISA/MASTERCARD/DINERS).
    private static String brand(String pan) {
        if (pan.matches("(636\\d{3}|40117\\d|438935|451416|45763\\d|504175|5067\\d{2}|627780).*")) return "ELO";
        if (pan.matches("(606282|3841).*")) return "HYPERCARD";
        if (pan.matches("3[47].*")) return "AMEX";
        if (pan.matches("3(0[0-5]|[68]).*")) return "DINERS";
        if (pan.matches("(5[1-5]|2[2-7]).*")) return "MASTERCARD";
        if (pan.startsWith("4")) return "VISA";
        return null;
    }

    // ---- cards E7/E9/E10 ----
    private Reply cardList(Account a) {
        JsonArray arr = new JsonArray();
        for (Card k : a.cards) arr.add(cardJson(k));
        return new Reply(200, arr);
    }

    // E9: cardToken = a fresh E14 key or one of the customer's base-única cards; at most 3 associated cards.
    private Reply cardAdd(Account a, JsonObject b) {
        Card k = takeCard(a, str(b, "cardToken"));
        if (!k.associated && associatedCount(a) >= MAX_CARDS) throw new Fail(409, mensagem(409, "Limite de " + MAX_CARDS + " cartões atingido"));
        attach(a, k);
        return new Reply(200, cardJson(k));
    }

    // E10: PUT replaces {old} by the body's card in place (schedules follow it); DELETE removes it and its schedules.
    private Reply cardChange(Account a, String old, JsonObject b) {
        Card o = card(a, old);
        if (o == null) throw new Fail(404, mensagem(404, "Cartão não encontrado"));
        if (b == null) {
            a.cards.remove(o);
            a.schedules.removeIf(s -> s.token.equals(old));
            fixFavorito(a);
            return new Reply(200, new JsonObject());
        }
        Card k = takeCard(a, str(b, "cardToken"));
        if (k == o) return new Reply(200, cardJson(k));
        a.cards.remove(k);
        k.associated = true;
        k.favorito = o.favorito;
        a.cards.set(a.cards.indexOf(o), k);
        for (Schedule s : a.schedules) if (s.token.equals(old)) s.token = k.token;
        fixFavorito(a);
        return new Reply(200, cardJson(k));
    }

    private Card takeCard(Account a, String token) {
        Card k = card(a, token);
        if (k == null && token != null) k = pendingCards.remove(token);
        if (k == null) throw new Fail(400, mensagem(400, "Cartão não encontrado. Cadastre o cartão novamente."));
        return k;
    }

    private void attach(Account a, Card k) {
        if (!a.cards.contains(k)) a.cards.add(k);
        k.associated = true;
        fixFavorito(a);
    }

    private static void fixFavorito(Account a) {
        boolean has = false;
        for (Card k : a.cards) { if (!k.associated) k.favorito = false; has |= k.favorito; }
        for (Card k : a.cards) if (!has && k.associated) { k.favorito = true; has = true; }
    }

    private static int associatedCount(Account a) {
        int n = 0;
        for (Card k : a.cards) if (k.associated) n++;
        return n;
    }

    private static Card card(Account a, String token) {
        for (Card k : a.cards) if (k.token.equals(token)) return k;
        return null;
    }

    private static boolean expired(Card k) { return YearMonth.of(k.year, k.month).isBefore(YearMonth.now()); }

    // ---- customer E11/E12 ----
    private Reply customer(Account a, String m, JsonObject b) {
        if (m.equals("DELETE")) {
            accounts.remove(a.msisdn);
            userTokens.values().removeIf(a.msisdn::equals);
            return new Reply(200, new JsonObject());
        }
        String email = str(b, "email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Fail(400, mensagem(400, "E-mail inválido"));
        if (m.equals("PUT")) {
            if (!a.registered) throw new Fail(404, msg(404, "Cliente não cadastrado"));
        } else {
            if (a.registered && associatedCount(a) > 0) throw new Fail(409, mensagem(409, "Cliente já cadastrado"));
            JsonObject c = first(b, "creditCard");
            String cvv = str(c, "cvv");
            if (cvv != null && !cvv.matches("\\d{3,4}")) throw new Fail(400, mensagem(400, "Código de segurança inválido"));
            attach(a, takeCard(a, str(c, "cardToken")));
            a.registered = true;
        }
        String name = str(b, "name");
        if (name != null && !name.trim().isEmpty()) a.name = name.trim();
        if (email != null && !email.isEmpty()) a.email = email;
        a.optNews = bool(b, "optInNewsletter");
        a.optReceipt = bool(b, "optInReceipt");
        return new Reply(200, customerJson(a));
    }

    // E8 (value in whole reais, as RechargeBean.getJson sends it), in order: receiver (55+DDD+number) and catalogue value → 400 code 99; card token neither the
    // customer's nor a fresh E14 key → 402 code 6; card expired → 402 code 315; CVV not 3–4 digits → 402 code 301.
    // Success credits the receiver's balance (validity today+30), records history, ties a fresh/base-única card to the customer
    // and, on a first purchase, registers the customer with the name/e-mail/opt-ins sent.
    private Reply recharge(Account a, JsonObject b) {
        String receiver = msisdn(str(b, "msisdn"));
        if (receiver == null) throw new Fail(400, rr(99, "Número de telefone inválido"));
        Long reais = num(b, "value"), cents = reais == null ? null : reais * 100;
        if (cents == null || !inCatalogue(cents)) throw new Fail(400, rr(99, "Valor de recarga inválido"));
        JsonObject cust = b.has("customer") && b.get("customer").isJsonObject() ? b.getAsJsonObject("customer") : new JsonObject();
        JsonObject c = first(cust, "creditCard");
        String token = str(c, "cardToken"), cvv = str(c, "cvv");
        Card k = card(a, token);
        if (k == null && token != null) k = pendingCards.get(token);
        if (k == null) throw new Fail(402, rr(6, "Cartão não encontrado"));
        if (expired(k)) throw new Fail(402, rr(315, "Cartão vencido"));
        if (cvv == null || !cvv.matches("\\d{3,4}")) throw new Fail(402, rr(301, "Código de segurança inválido"));
        if (pendingCards.remove(token) != null || !k.associated) attach(a, k);
        if (!a.registered) {
            String name = str(cust, "name"), email = str(cust, "email");
            if (name != null) a.name = name.trim();
            if (email != null) a.email = email;
            a.optNews = bool(cust, "optInNewsletter");
            a.optReceipt = bool(cust, "optInReceipt");
            a.registered = true;
        }
        balances.computeIfAbsent(receiver, x -> new long[1])[0] += cents;
        validity.put(receiver, LocalDate.now().plusDays(30));
        Recharge r = new Recharge();
        r.at = System.currentTimeMillis(); r.cents = cents; r.receiver = receiver;
        a.recharges.add(r);
        return new Reply(200, jo("code", 0, "message", "Recarga realizada com sucesso", "transactionId", "TX" + (++txSeq)));
    }

    // E8b: msisdn (payer) must be the user's; periodicidade MENSAL|QUINZENAL|SEMANAL with aniversario 1–31 | 1 or 10 | 1–7;
    // valor (cents) in the catalogue; receiver valid → else 400 code 99. token must be the customer's card → 402 code 6,
    // not expired → 402 code 315. PUT needs a known externalId (404 code 99).
    private Reply schedule(Account a, JsonObject b, boolean change) {
        String payer = str(b, "msisdn");
        if (payer != null && !a.msisdn.equals(msisdn(payer))) throw new Fail(403, rr(99, "Número do pagador não confere"));
        String period = str(b, "periodicidade");
        period = period == null ? "" : period.trim().toUpperCase(Locale.ROOT);
        Long day = num(b, "aniversario"), cents = num(b, "valor");
        if (!period.matches("MENSAL|QUINZENAL|SEMANAL")) throw new Fail(400, rr(99, "Periodicidade inválida"));
        if (day == null || (period.equals("MENSAL") ? day < 1 || day > 31 : period.equals("SEMANAL") ? day < 1 || day > 7 : day != 1 && day != 10))
            throw new Fail(400, rr(99, "Data de recarga inválida"));
        if (cents == null || !inCatalogue(cents)) throw new Fail(400, rr(99, "Valor de recarga inválido"));
        String receiver = msisdn(str(b, "msisdnRecebedor"));
        if (receiver == null) throw new Fail(400, rr(99, "Número de telefone inválido"));
        Card k = card(a, str(b, "token"));
        if (k == null) throw new Fail(402, rr(6, "Cartão não encontrado"));
        if (expired(k)) throw new Fail(402, rr(315, "Cartão vencido"));
        Schedule s = null;
        if (change) {
            for (Schedule x : a.schedules) if (x.id.equals(str(b, "externalId"))) s = x;
            if (s == null) throw new Fail(404, rr(99, "Recarga programada não encontrada"));
        } else {
            s = new Schedule();
            s.id = "SCH" + rand().substring(0, 12);
            a.schedules.add(s);
        }
        if (!k.associated) attach(a, k);
        s.token = k.token; s.period = period; s.day = day.intValue(); s.cents = cents; s.receiver = receiver;
        return new Reply(200, jo("code", 0, "message", change ? "Recarga programada alterada com sucesso" : "Recarga programada com sucesso", "externalId", s.id));
    }

    private Reply unschedule(Account a, String id) {
        if (!a.schedules.removeIf(s -> s.id.equals(id))) throw new Fail(404, msg(404, "Recarga programada não encontrada"));
        return new Reply(200, new JsonObject());
    }

    // E15: x-api-key = hashify_api_key from strings.xml (any non-empty key if none); identifier = hex RSA-OAEP of the device id.
    private Reply hashify(HttpExchange ex, JsonObject b) {
        String key = ex.getRequestHeaders().getFirst("x-api-key");
        if (key == null || key.isEmpty() || (hashifyApiKey != null && !hashifyApiKey.equals(key))) throw new Fail(403, mensagem(403, "x-api-key inválida"));
        String id = str(b, "identifier"), channel = str(b, "channel");
        String device = id == null || channel == null || channel.isEmpty() || !id.matches("([0-9a-fA-F]{2})+") ? null : decrypt(id);
        if (device == null || device.isEmpty()) throw new Fail(400, mensagem(400, "identifier inválido"));
        String t = rand();
        hashifyTokens.put(t, device);
        return new Reply(200, jo("token", t));
    }

    private String decrypt(String hex) {
        if (hashifyKey == null) return null;
        byte[] ct = new byte[hex.length() / 2];
        for (int i = 0; i < ct.length; i++) ct[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        OAEPParameterSpec[] specs = {
                new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)};
        for (OAEPParameterSpec spec : specs) {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/OAEPPadding");
                c.init(Cipher.DECRYPT_MODE, hashifyKey, spec);
                return new String(c.doFinal(ct), StandardCharsets.UTF_8);
            } catch (Exception ignored) { }
        }
        return null;
    }

    private static PrivateKey loadPrivateKey() {
        try {
            Path p = find("stubs/backend/hashify_private.pem");
            InputStream in = p != null ? Files.newInputStream(p) : BackendServer.class.getResourceAsStream("hashify_private.pem");
            if (in == null) in = BackendServer.class.getResourceAsStream("/hashify_private.pem");
            if (in == null) return null;
            String pem;
            try (InputStream r = in) { pem = new String(r.readAllBytes(), StandardCharsets.US_ASCII); }
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]+-----", ""));
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) { return null; }
    }

    private static Path find(String rel) {
        List<Path> bases = new ArrayList<>();
        bases.add(Paths.get("").toAbsolutePath());
        try {
            for (Path p = Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()); p != null; p = p.getParent()) bases.add(p);
        } catch (Exception ignored) { }
        for (Path b : bases) if (Files.isRegularFile(b.resolve(rel))) return b.resolve(rel);
        return null;
    }

    // ---- JSON shapes ----
    private JsonObject customerJson(Account a) {
        JsonObject c = a.registered ? jo("msisdn", a.msisdn, "name", a.name, "email", a.email, "optInNewsletter", a.optNews, "optInReceipt", a.optReceipt)
                : jo("msisdn", a.msisdn);
        JsonArray cards = new JsonArray();
        for (Card k : a.cards) if (k.associated && k.favorito) cards.add(cardJson(k));
        for (Card k : a.cards) if (k.associated && !k.favorito) cards.add(cardJson(k));
        c.add("creditCard", cards);
        JsonObject au = new JsonObject();
        for (String n : AUTHS) au.add(n, jo("enable", true));
        c.add("authorization", au);
        return c;
    }

    private static JsonObject cardJson(Card k) {
        return jo("flag", k.flag, "lastNumbers", k.last, "cardToken", k.token, "validityMonth", String.format("%02d", k.month),
                "validityYear", String.format("%04d", k.year), "favorito", k.favorito, "associated", k.associated);
    }

    private static JsonObject cartao(Card k) {
        return jo("bandeira", k.flag, "ultimosDigitos", k.last, "tokenGWPagamento", k.token, "mesDaValidade", String.format("%02d", k.month),
                "anoDaValidade", String.format("%04d", k.year), "favorito", k.favorito, "associated", k.associated);
    }

    private static JsonObject msg(long code, String text) { return jo("code", code, "source", 0, "text", text, "dialogText", "", "dialogTitle", ""); }

    private static JsonObject mensagem(int status, String text) { return jo("code", status, "source", 0, "text", text, "dialogText", "", "dialogTitle", "", "mensagem", text); }

    private static JsonObject rr(long code, String message) { return jo("code", code, "message", message); }

    private static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    // ---- helpers ----
    private Account account(String msisdn) { return accounts.computeIfAbsent(msisdn, Account::new); }

    private String rand() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // Accepts DDD+number, 55+DDD+number, +55/0055 forms; answers 55+DDD+number (9 digits starting with 9, or 8 digits) or null.
    static String msisdn(String s) {
        if (s == null) return null;
        String d = s.replaceAll("\\D", "");
        if (d.startsWith("0055")) d = d.substring(2);
        if (d.length() == 10 || d.length() == 11) d = "55" + d;
        return d.matches("55[1-9][1-9](9\\d{8}|[2-9]\\d{7})") ? d : null;
    }

    private static JsonObject obj(String body) {
        if (body == null || body.isBlank()) return new JsonObject();
        JsonElement e = JsonParser.parseString(body);
        if (!e.isJsonObject()) throw new Fail(400, msg(400, "Requisição inválida"));
        return e.getAsJsonObject();
    }

    private static JsonObject first(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static Long num(JsonObject o, String k) {
        try { String s = str(o, k); return s == null ? null : new BigDecimal(s.trim()).longValueExact(); } catch (ArithmeticException | NumberFormatException e) { return null; }
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    private static int parseInt(String s) {
        try { return s == null ? -1 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }
}
