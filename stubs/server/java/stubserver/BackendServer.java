// Stand-in for the app's backend (test scope). The real service is not available; this small HTTP
// server answers every endpoint the app calls from state kept in memory (see Store and Api) and
// reference data in stubserver/data.json. Codes the real service would send by SMS or e-mail are
// printed to System.out. The card/GTPay gateway is a billing service: its page answers unpaid unless
// test code sets BackendServer.paid. While test code sets BackendServer.down, every call answers 503,
// as a backend that is briefly unavailable. Run: java stubserver.BackendServer [port] (default 8765).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** The card/GTPay gateway's answer. Only test code may set it; the payment page then places the order. */
    public static volatile boolean paid = false;

    /** A backend briefly unavailable: while test code sets it, every call answers 503. */
    public static volatile boolean down = false;

    record Req(Map<String, String> params, String base, Store.User user) {
        String raw(String key) { return params.getOrDefault(key, ""); }
        String get(String key) { return raw(key).trim(); }
        int num(String key, int fallback) {
            try {
                return (int) Double.parseDouble(get(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    record Reply(int status, String type, byte[] body, String location) {
        static Reply html(String html) { return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null); }
        static Reply redirect(String url) { return new Reply(302, "text/html; charset=utf-8", new byte[0], url); }
        static Reply notFound() { return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8), null); }
    }

    interface Handler { Object handle(Req r, String arg); }

    private record Route(String method, Pattern pattern, Handler handler) { }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private Store store;
    private Api api;

    private BackendServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        get("/configurations", (r, a) -> api.configurations(r));
        get("/states/{id}/categories", (r, a) -> api.stateCategories(r, a));
        post("/email_subscriptions/subscribe", (r, a) -> api.subscribe(r));
        post("/gcm_devices", (r, a) -> api.registerDevice(r));
        post("/user/sign_in", (r, a) -> api.signIn(r));
        post("/fb_auth", (r, a) -> api.facebook(r));
        post("/users", (r, a) -> api.signUp(r));
        post("/user/sign_out", (r, a) -> api.signOut(r));
        post("/user/forgot_password", (r, a) -> api.forgotPassword(r));
        post("/user/reset_password", (r, a) -> api.resetPassword(r));
        post("/user/change_password", (r, a) -> api.changePassword(r));
        post("/user/update_mobile", (r, a) -> api.updateMobile(r));
        post("/user/send_mobile_verification_code", (r, a) -> api.sendMobileCode(r));
        post("/user/mobile_number_verification", (r, a) -> api.verifyMobile(r));
        get("/banner_images", (r, a) -> api.banners(r));
        get("/deals", (r, a) -> api.topDeals(r));
        get("/categories/{id}/deals", (r, a) -> api.categoryDeals(r, a));
        get("/stores/{id}/deals", (r, a) -> api.categoryDeals(r, a));
        get("/search", (r, a) -> api.search(r));
        get("/deals/{id}", (r, a) -> api.dealDetails(r, a));
        get("/deals/{id}/variants", (r, a) -> api.variants(r, a));
        get("/deals/{id}/feedbacks", (r, a) -> api.feedbacks(r, a));
        post("/deals/{id}/feedbacks", (r, a) -> api.addFeedback(r, a));
        get("/merchants/{id}", (r, a) -> api.merchant(r, a));
        get("/merchants/{id}/feedbacks", (r, a) -> api.merchantFeedbacks(r, a));
        post("/user/follow_business", (r, a) -> api.follow(r));
        get("/wish_list", (r, a) -> api.wishList(r));
        post("/wish_list", (r, a) -> api.toggleWish(r));
        get("/carts", (r, a) -> api.cart(r));
        post("/carts/add_item", (r, a) -> api.addItem(r));
        post("/carts/checkout", (r, a) -> api.checkout(r));
        post("/cart_items/{id}/remove", (r, a) -> api.removeItem(r, a));
        post("/cart_items/{id}/change_quantity", (r, a) -> api.changeQuantity(r, a));
        post("/cart_items/{id}/change_pickup_location", (r, a) -> api.changePickup(r, a));
        post("/carts/apply_discount", (r, a) -> api.applyDiscount(r));
        get("/shipping_addresses/list_for_cart", (r, a) -> api.addresses(r));
        post("/shipping_addresses/update_for_cart", (r, a) -> api.selectAddress(r));
        post("/shipping_addresses/create_for_cart", (r, a) -> api.createAddress(r));
        get("/carts/payment_options", (r, a) -> api.paymentOptions(r));
        post("/carts/complete_by_wallet", (r, a) -> api.payByWallet(r));
        post("/carts/complete_by_ot_wallet", (r, a) -> api.payByGateway(r));
        get("/web_view/login", (r, a) -> api.paymentPage(r));
        get("/orders", (r, a) -> api.orders(r));
        get("/orders/{id}", (r, a) -> api.order(r, a));
        get("/coupons/{id}", (r, a) -> api.couponDetails(r, a));
        get("/coupons/{id}/download.pdf", (r, a) -> api.couponPdf(r, a));
        get("/transactions", (r, a) -> api.transactions(r));
        get("/user/wallet", (r, a) -> api.wallet(r));
        get("/bank_accounts", (r, a) -> api.bankAccounts(r));
        post("/voucher_codes/redeem", (r, a) -> api.redeemVoucher(r));
        post("/suregifts_transactions/verify", (r, a) -> api.verifySuregifts(r));
        post("/suregifts_transactions", (r, a) -> api.redeemSuregifts(r));
        get("/terms", (r, a) -> api.terms(r));
        get("/pages/{slug}", (r, a) -> api.webPage(r, a));
        get("/images/{name}", (r, a) -> new Reply(200, "image/png", png(a), null));
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            System.out.println("[stub backend] listening on http://127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub backend could not listen on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Fresh state from the data file; also closes the payment switch and brings the backend up. */
    public synchronized void reset() {
        store = new Store();
        api = new Api(store);
        paid = false;
        down = false;
    }

    /** The reference data of the current state (configuration, deals, ...), which tests may adjust. */
    public synchronized JsonObject data() { return store.data; }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    private void get(String path, Handler h) { route("GET", path, h); }

    private void post(String path, Handler h) { route("POST", path, h); }

    private void route(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)") + "/?"), h));
    }

    private static void decode(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            decode(ex.getRequestURI().getRawQuery(), params);
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            reply = down ? new Reply(503, "text/plain; charset=utf-8", "Unavailable".getBytes(StandardCharsets.UTF_8), null)
                    : dispatch(method, path, params, base);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
        System.out.println("[stub backend] " + method + " " + path + " -> " + reply.status());
        if (reply.location() != null) ex.getResponseHeaders().set("Location", reply.location());
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private synchronized Reply dispatch(String method, String path, Map<String, String> params, String base) {
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (!route.method().equals(method) || !m.matches()) continue;
            Req req = new Req(params, base, store.sessions.get(params.getOrDefault("auth_token", "")));
            Object result = route.handler().handle(req, m.groupCount() > 0 ? m.group(1) : null);
            if (result instanceof Reply) return (Reply) result;
            String json = gson.toJson(absolute((JsonElement) result, base));
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), null);
        }
        return Reply.notFound();
    }

    /** Image and page paths of this server become absolute URLs, as the app loads them directly. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(absolute(entry.getValue(), base));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/images/") || s.startsWith("/pages/")) return new JsonPrimitive(base + s);
        }
        return e;
    }

    /** A small PNG whose colour follows from its name. */
    static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, (x + y) % 16 < 2 ? colour.darker().getRGB() : colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF showing the given lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 56 780 Td 18 TL\n");
        for (String line : lines) text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
