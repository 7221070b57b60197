// Stand-in for the app's backend (test scope): the stub server's state, kept in memory, and the JSON
// views of it that the app's models read. Reference data comes from stubserver/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Predicate;

final class Store {

    static final DateTimeFormatter ISO = DateTimeFormatter.ISO_LOCAL_DATE, DMY = DateTimeFormatter.ofPattern("dd/MM/yy");

    static final class User {
        String id, firstname, lastname = "", email, password, mobile = "", fbId, resetToken, mobileCode;
        boolean mobileVerified;
        long wallet;
        final List<JsonObject> addresses = new ArrayList<>();
        final List<Txn> transactions = new ArrayList<>();
        final Set<String> wishlist = new LinkedHashSet<>(), follows = new LinkedHashSet<>();
        final List<Item> cart = new ArrayList<>();
        String promoCode, addressId;
    }

    static final class Item { String id, dealId, variantId, pickupId; int quantity; }

    static final class Txn {
        final String name; final long amount; final LocalDate date;
        Txn(String name, long amount) { this(name, amount, LocalDate.now()); }
        Txn(String name, long amount, LocalDate date) { this.name = name; this.amount = amount; this.date = date; }
    }

    static final class Order {
        String id, number;
        User user;
        final List<Line> lines = new ArrayList<>();
        long total;
        JsonObject shippingAddress;
        LocalDateTime created = LocalDateTime.now();
    }

    static final class Line {
        String dealId, variantId, pickupId;
        int quantity;
        long unitPrice;
        boolean rated;
        final List<Coupon> coupons = new ArrayList<>();
    }

    static final class Coupon { String id, number; Order order; Line line; }

    static final class Feedback {
        String id, dealId, ratedBy, comment; int rating; LocalDate date;
    }

    /** A card or GTPay payment waiting for the gateway, keyed by its payment token. */
    static final class Payment { User user; String mode; boolean partialWallet; }

    final JsonObject data;
    final Map<String, JsonObject> deals = new LinkedHashMap<>(), variants = new HashMap<>(), merchants = new LinkedHashMap<>(),
            categories = new LinkedHashMap<>(), pickups = new LinkedHashMap<>();
    final Map<String, String> parents = new HashMap<>(), variantDeal = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>(), sessions = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Coupon> coupons = new HashMap<>();
    final List<Feedback> feedback = new ArrayList<>();
    final Map<String, Integer> sold = new HashMap<>();
    final Map<String, Payment> payments = new HashMap<>();
    final Set<String> usedVouchers = new HashSet<>();
    final Random random = new Random();
    private int nextId = 2000;

    Store() {
        data = new JsonParser().parse(new InputStreamReader(Store.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("deals")) {
            JsonObject deal = e.getAsJsonObject();
            deals.put(s(deal, "id"), deal);
            for (JsonElement v : deal.getAsJsonArray("variants")) {
                variants.put(s(v, "id"), v.getAsJsonObject());
                variantDeal.put(s(v, "id"), s(deal, "id"));
                sold.put(s(v, "id"), (int) n(v, "sold"));
            }
        }
        for (JsonElement e : data.getAsJsonArray("merchants")) merchants.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("pickup_locations")) pickups.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement main : data.getAsJsonArray("categories")) {
            categories.put(s(main, "id"), main.getAsJsonObject());
            for (JsonElement sub : arr(main, "sub_categories")) {
                categories.put(s(sub, "id"), sub.getAsJsonObject());
                parents.put(s(sub, "id"), s(main, "id"));
                for (JsonElement leaf : arr(sub, "leaf_categories")) {
                    categories.put(s(leaf, "id"), leaf.getAsJsonObject());
                    parents.put(s(leaf, "id"), s(sub, "id"));
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("feedback")) {
            Feedback f = new Feedback();
            f.id = nextId();
            f.dealId = s(e, "deal_id");
            f.ratedBy = s(e, "rated_by");
            f.rating = (int) n(e, "rating");
            f.comment = s(e, "comment");
            f.date = LocalDate.now().minusDays(n(e, "days_ago"));
            feedback.add(f);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = newUser(s(e, "firstname"), s(e, "email"), s(e, "password"));
            u.lastname = s(e, "lastname");
            u.mobile = s(e, "mobile");
            u.mobileVerified = e.getAsJsonObject().get("mobile_verified").getAsBoolean();
            if (n(e, "wallet") > 0) credit(u, n(e, "wallet"), "Wallet top-up");
            for (JsonElement t : arr(e, "transactions")) u.transactions.add(new Txn(s(t, "name"), n(t, "amount"), LocalDate.now().minusDays(n(t, "days_ago"))));
            for (JsonElement a : arr(e, "addresses")) addAddress(u, s(a, "name"), s(a, "address_line"), s(a, "landmark"), s(a, "state"), s(a, "area"));
        }
    }

    // ---- small helpers --------------------------------------------------------------------------

    String nextId() { return String.valueOf(++nextId); }

    String digits(int count) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    static String s(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long n(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean b(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray arr(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }

    /** A JSON object from key/value pairs; values may be JSON elements, strings, numbers, booleans or collections. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], json(pairs[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return com.google.gson.JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new com.google.gson.JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new com.google.gson.JsonPrimitive((Number) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(json(x));
            return a;
        }
        return new com.google.gson.JsonPrimitive(v.toString());
    }

    static String timeAgo(LocalDate date) {
        long days = ChronoUnit.DAYS.between(date, LocalDate.now());
        return days <= 0 ? "today" : days == 1 ? "1 day ago" : days + " days ago";
    }

    // ---- users ----------------------------------------------------------------------------------

    User newUser(String firstname, String email, String password) {
        User u = new User();
        u.id = nextId();
        u.firstname = firstname;
        u.email = email;
        u.password = password;
        users.put(email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    User byEmail(String email) { return users.get(email.trim().toLowerCase(Locale.ROOT)); }

    User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    String signIn(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        return token;
    }

    void credit(User u, long amount, String reason) {
        u.wallet += amount;
        u.transactions.add(0, new Txn(reason, amount));
    }

    void debit(User u, long amount, String reason) {
        u.wallet -= amount;
        u.transactions.add(0, new Txn(reason, -amount));
    }

    JsonObject addAddress(User u, String name, String line, String landmark, String state, String area) {
        JsonObject a = obj("id", nextId(), "name", name, "address_line", line, "landmark", landmark, "state", state, "area", area, "global", "false");
        u.addresses.add(a);
        return a;
    }

    /** The user's own address or a GalroVan pickup point with this id, or null. */
    JsonObject address(User u, String id) {
        for (JsonObject a : u.addresses) if (s(a, "id").equals(id)) return a;
        JsonObject p = pickups.get(id);
        return p == null ? null : pickupAddress(p);
    }

    static JsonObject pickupAddress(JsonObject p) {
        return obj("id", s(p, "id"), "name", s(p, "name"), "address_line", s(p, "address_line"), "landmark", s(p, "landmark"),
                "state", s(p, "state"), "area", s(p, "area"), "global", "true");
    }

    static String addressText(JsonObject a) {
        StringJoiner j = new StringJoiner(", ");
        for (String k : new String[]{"name", "address_line", "landmark", "area", "state"}) if (!s(a, k).isEmpty()) j.add(s(a, k));
        return j.toString();
    }

    // ---- catalogue ------------------------------------------------------------------------------

    List<JsonObject> variantsOf(JsonObject deal) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement v : deal.getAsJsonArray("variants")) list.add(v.getAsJsonObject());
        return list;
    }

    int remaining(JsonObject variant) { return (int) n(variant, "quantity") - sold.get(s(variant, "id")); }

    boolean soldOut(JsonObject deal) {
        for (JsonObject v : variantsOf(deal)) if (remaining(v) > 0) return false;
        return true;
    }

    int soldCount(JsonObject deal) {
        int total = 0;
        for (JsonObject v : variantsOf(deal)) total += sold.get(s(v, "id"));
        return total;
    }

    int quantity(JsonObject deal) {
        int total = 0;
        for (JsonObject v : variantsOf(deal)) total += n(v, "quantity");
        return total;
    }

    JsonObject cheapest(JsonObject deal) {
        JsonObject best = null;
        for (JsonObject v : variantsOf(deal)) {
            if (best == null || (remaining(v) > 0 && (remaining(best) <= 0 || n(v, "price") < n(best, "price")))) best = v;
        }
        return best;
    }

    boolean samePrice(JsonObject deal) {
        Set<Long> prices = new HashSet<>();
        for (JsonObject v : variantsOf(deal)) prices.add(n(v, "price"));
        return prices.size() == 1;
    }

    boolean hasOptions(JsonObject deal) { return arr(deal, "options").size() > 0; }

    LocalDate endDate(JsonObject deal) { return LocalDate.now().plusDays(n(deal, "end_in_days")); }

    /** A deal is offered in a state when it names no states or names this one. */
    boolean inState(JsonObject dealOrCategory, String stateId) {
        JsonArray states = arr(dealOrCategory, "state_ids");
        return stateId.isEmpty() || states.size() == 0 || states.contains(json(stateId));
    }

    /** True when the deal's leaf category is the given category or lies under it, or the deal belongs to that store. */
    boolean inCategory(JsonObject deal, String categoryId) {
        if (s(deal, "store_id").equals(categoryId)) return true;
        for (String c = s(deal, "category_id"); c != null; c = parents.get(c)) if (c.equals(categoryId)) return true;
        return false;
    }

    /**
     * A category or store by id or by its name's slug (deep links pass slugs): the name in lower
     * case, each run of other characters a hyphen.
     */
    JsonObject category(String key) {
        if (categories.containsKey(key)) return categories.get(key);
        for (JsonObject c : categories.values()) if (s(c, "name").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").equals(key)) return c;
        return null;
    }

    JsonObject deal(String idOrPermalink) {
        if (deals.containsKey(idOrPermalink)) return deals.get(idOrPermalink);
        for (JsonObject d : deals.values()) if (s(d, "permalink").equals(idOrPermalink)) return d;
        return null;
    }

    /** The feedback on deals that pass the filter, newest first. */
    private List<Feedback> feedbackOn(Predicate<JsonObject> deal) {
        List<Feedback> list = new ArrayList<>();
        for (Feedback f : feedback) if (deal.test(deals.get(f.dealId))) list.add(f);
        list.sort((a, b) -> b.date.compareTo(a.date));
        return list;
    }

    List<Feedback> feedbackFor(JsonObject deal) { return feedbackOn(d -> s(d, "id").equals(s(deal, "id"))); }

    List<Feedback> feedbackForMerchant(String merchantId) { return feedbackOn(d -> s(d, "merchant_id").equals(merchantId)); }

    static float average(List<Feedback> list) {
        if (list.isEmpty()) return 0;
        float sum = 0;
        for (Feedback f : list) sum += f.rating;
        return Math.round(sum * 10 / list.size()) / 10f;
    }

    int followers(String merchantId) {
        int count = (int) n(merchants.get(merchantId), "followers");
        for (User u : users.values()) if (u.follows.contains(merchantId)) count++;
        return count;
    }

    JsonObject merchantJson(String merchantId, User u) {
        JsonObject m = merchants.get(merchantId);
        List<Feedback> fb = feedbackForMerchant(merchantId);
        float rating = average(fb);
        return obj("merchant_id", merchantId, "merchant_name", s(m, "name"), "merchant_rating", rating,
                "merchant_rating_description", rating >= 4 ? "Excellent" : rating >= 3 ? "Good" : rating > 0 ? "Fair" : "Not rated yet",
                "total_feedbacks", fb.size(), "is_following", u != null && u.follows.contains(merchantId), "followers_count", followers(merchantId));
    }

    JsonArray pickupLocations(JsonObject deal) {
        JsonArray a = new JsonArray();
        for (JsonElement id : arr(deal, "pickup_location_ids")) {
            JsonObject p = pickups.get(id.getAsString());
            a.add(obj("id", s(p, "id"), "address", addressText(p)));
        }
        return a;
    }

    /** A deal as listings show it (models.deals.Deal). */
    JsonObject dealJson(JsonObject deal, User u) {
        JsonObject least = cheapest(deal);
        String id = s(deal, "id");
        return obj("id", id, "permalink", s(deal, "permalink"), "short_title", s(deal, "short_title"), "title", s(deal, "title"),
                "keywords", s(deal, "keywords"), "image", s(deal, "image"), "is_added_to_wishlist", u != null && u.wishlist.contains(id),
                "pickup_locations", pickupLocations(deal), "display_sold_out?", soldOut(deal), "is_new_deal?", b(deal, "new"),
                "presale?", false, "mobile_banner_image", s(deal, "image"), "web_banner_image", s(deal, "image"),
                "hover_location", s(merchants.get(s(deal, "merchant_id")), "area_name"),
                "least_priced_variant", obj("id", s(least, "id"), "discounted_price", String.valueOf(n(least, "price")),
                        "list_price", String.valueOf(n(least, "list_price")), "variants_have_same_price", samePrice(deal) ? "1" : "0"),
                "is_web", false, "targetUrl", "", "adult_content", false);
    }

    /** The user's first bought line of this deal without feedback, in the order with this id unless it is empty; or null. */
    Line unratedLine(User u, String dealId, String orderId) {
        if (u == null) return null;
        for (Order o : orders) {
            if (o.user != u || !(orderId.isEmpty() || orderId.equals(o.id))) continue;
            for (Line l : o.lines) if (l.dealId.equals(dealId) && !l.rated) return l;
        }
        return null;
    }

    /** A deal as the details page shows it (models.deals.DealDetails.DealDetails). */
    JsonObject dealDetailsJson(JsonObject deal, User u) {
        String id = s(deal, "id");
        JsonObject least = cheapest(deal);
        JsonObject m = merchants.get(s(deal, "merchant_id"));
        long list = n(least, "list_price"), price = n(least, "price");
        int soldCount = soldCount(deal), quantity = quantity(deal);
        long secondsLeft = ChronoUnit.SECONDS.between(LocalDateTime.now(), endDate(deal).atTime(23, 59, 59));
        return obj("id", id, "permalink", s(deal, "permalink"), "short_title", s(deal, "short_title"), "average_rating", average(feedbackFor(deal)),
                "is_added_to_wishlist", u != null && u.wishlist.contains(id), "merchant", merchantJson(s(deal, "merchant_id"), u),
                "main_image", s(deal, "image"), "additional_images", arr(deal, "additional_images"),
                "store_ribbon", s(deal, "store_ribbon"), "sold_out", soldOut(deal), "available", true, "cancelled", false,
                "percent_discount", String.valueOf(percentOff(list, price)), "display_sold_quantity", true,
                "bought_count", String.valueOf(soldCount), "highlights", s(deal, "highlights"), "fine_prints", s(deal, "fine_prints"),
                "description", s(deal, "description"), "latitude", s(m, "latitude"), "longitude", s(m, "longitude"),
                "shipping_charge_message", b(deal, "shippable") ? "Delivery costs N" + n(data.getAsJsonObject("configuration"), "shipping_charge") + " per order" : "",
                "can_add_feedback", unratedLine(u, id, "") != null, "has_feedbacks", !feedbackFor(deal).isEmpty(),
                "time_left", String.valueOf(Math.max(secondsLeft, 0)), "show_timer", b(deal, "show_timer"),
                "variants_enabled", hasOptions(deal), "master_variant_id", s(variantsOf(deal).get(0), "id"),
                "is_product_deal", b(deal, "product"), "variants_have_same_price", samePrice(deal),
                "discounted_price", String.valueOf(price), "list_price", String.valueOf(list), "saving", String.valueOf(list - price),
                "percent_sold", String.valueOf(quantity == 0 ? 0 : soldCount * 100 / quantity), "remaining_quantity", String.valueOf(quantity - soldCount),
                "address_line1", s(m, "address"), "address_line2", s(m, "area_name") + ", " + s(m, "state_name"),
                "shippable", b(deal, "shippable") ? "1" : "0");
    }

    /** One variant as the variant screens read it (models.deals.variants.Variant). */
    JsonObject variantJson(JsonObject deal, JsonObject v, Map<String, Integer> imageIds) {
        long list = n(v, "list_price"), price = n(v, "price");
        JsonArray options = new JsonArray();
        JsonArray types = arr(deal, "options"), values = arr(v, "values");
        for (int i = 0; i < values.size(); i++) {
            options.add(obj("option_type", types.get(i).getAsString(), "option_value", values.get(i).getAsString()));
        }
        String image = s(v, "image").isEmpty() ? s(deal, "image") : s(v, "image");
        imageIds.putIfAbsent(image, 100 + imageIds.size());
        int quantity = (int) n(v, "quantity"), soldCount = sold.get(s(v, "id"));
        return obj("id", s(v, "id"), "percent_discount", String.valueOf(percentOff(list, price)),
                "saving", String.valueOf(list - price), "discounted_price", String.valueOf(price), "list_price", String.valueOf(list),
                "bought_count", String.valueOf(soldCount), "remaining_quantity", String.valueOf(quantity - soldCount),
                "percent_sold", String.valueOf(quantity == 0 ? 0 : soldCount * 100 / quantity), "sold_out", remaining(v) <= 0,
                "options_text", optionText(v), "image", image, "image_id", imageIds.get(image), "options", options);
    }

    static long percentOff(long list, long price) { return list == 0 ? 0 : Math.round((list - price) * 100.0 / list); }

    /** A variant's option values, as its name. */
    static String optionText(JsonObject v) {
        StringJoiner text = new StringJoiner(", ");
        for (JsonElement x : arr(v, "values")) text.add(x.getAsString());
        return text.toString();
    }

    // ---- cart -----------------------------------------------------------------------------------

    long subtotal(User u) {
        long total = 0;
        for (Item i : u.cart) total += n(variants.get(i.variantId), "price") * i.quantity;
        return total;
    }

    JsonObject promo(String code) {
        for (JsonElement p : data.getAsJsonArray("promo_codes")) if (s(p, "code").equalsIgnoreCase(code.trim())) return p.getAsJsonObject();
        return null;
    }

    long discount(User u) {
        JsonObject p = u.promoCode == null ? null : promo(u.promoCode);
        long subtotal = subtotal(u);
        if (p == null || subtotal < n(p, "minimum")) return 0;
        return Math.min(subtotal, n(p, "amount") + subtotal * n(p, "percent") / 100);
    }

    boolean needsShipping(User u) {
        for (Item i : u.cart) if (b(deals.get(i.dealId), "shippable")) return true;
        return false;
    }

    long shipping(User u) { return needsShipping(u) ? n(data.getAsJsonObject("configuration"), "shipping_charge") : 0; }

    long total(User u) { return subtotal(u) - discount(u) + shipping(u); }

    int count(User u) {
        int count = 0;
        for (Item i : u.cart) count += i.quantity;
        return count;
    }

    static final int LIMIT_PER_ITEM = 10;

    int available(Item i) { return Math.max(0, Math.min(LIMIT_PER_ITEM, remaining(variants.get(i.variantId)))); }

    JsonObject cartJson(User u, String errorMessage) {
        JsonArray items = new JsonArray();
        for (Item i : u.cart) {
            JsonObject deal = deals.get(i.dealId), v = variants.get(i.variantId);
            JsonObject pickup = i.pickupId == null ? null : pickups.get(i.pickupId);
            long price = n(v, "price");
            String problem = i.quantity > available(i) ? (available(i) == 0 ? "This item is sold out" : "Only " + available(i) + " left, please reduce the quantity") : "";
            items.add(obj("id", i.id, "deal_id", i.dealId, "variant_id", i.variantId, "size_id", i.variantId,
                    "deal", obj("id", i.dealId, "short_title", s(deal, "short_title"), "permalink", s(deal, "permalink"), "pickup_locations", pickupLocations(deal)),
                    "variant", obj("option_value_text", optionText(v)),
                    "image_for_cart", s(v, "image").isEmpty() ? s(deal, "image") : s(v, "image"),
                    "unit_price", String.valueOf(price), "total_price", String.valueOf(price * i.quantity), "quantity", String.valueOf(i.quantity),
                    "available_quantity", String.valueOf(available(i)), "end_date", endDate(deal).format(ISO),
                    "expiration_time", endDate(deal).atTime(23, 59, 59).toString(), "delivery_option", b(deal, "shippable"),
                    "pickup_location", pickup == null ? null : obj("id", s(pickup, "id"), "address", addressText(pickup)), "error_messages", problem));
        }
        JsonObject address = u.addressId == null ? null : address(u, u.addressId);
        return obj("id", "cart-" + u.id, "cart_sub_total", String.valueOf(subtotal(u)), "discounted_amount", String.valueOf(discount(u)),
                "cart_items_count", String.valueOf(count(u)), "includes_shipping_item", needsShipping(u),
                "shipping_address", address, "error_messages", errorMessage,
                "user", obj("email", u.email, "mobile", u.mobile, "mobile_verified", u.mobileVerified), "cart_items", items);
    }

    /** Best sellers, suggested when a cart or a search is empty. */
    JsonArray bestsellers(User u, String stateId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : deals.values()) if (inState(d, stateId) && !soldOut(d)) list.add(d);
        list.sort((a, b) -> soldCount(b) - soldCount(a));
        JsonArray a = new JsonArray();
        for (JsonObject d : list.subList(0, Math.min(4, list.size()))) a.add(dealJson(d, u));
        return a;
    }

    /** The body shared by the cart and checkout replies: cart, removed deals and suggestions. */
    JsonObject cartReply(User u, boolean success, String message, String cartError, List<String> removed) {
        JsonArray removedJson = new JsonArray();
        for (String title : removed) removedJson.add(obj("short_title", title));
        return obj("success", success, "message", message, "error_message", success ? "" : message, "cart", cartJson(u, cartError),
                "deals_removed", removedJson, "bestseller_deals", u.cart.isEmpty() ? bestsellers(u, "") : new JsonArray());
    }

    /** Drops items whose deal sold out and returns their titles. */
    List<String> dropSoldOut(User u) {
        List<String> removed = new ArrayList<>();
        for (Iterator<Item> it = u.cart.iterator(); it.hasNext(); ) {
            Item i = it.next();
            if (remaining(variants.get(i.variantId)) <= 0) {
                removed.add(s(deals.get(i.dealId), "short_title"));
                it.remove();
            }
        }
        return removed;
    }

    // ---- orders ---------------------------------------------------------------------------------

    /** Turns the user's cart into a paid order; walletPart of the total comes from the wallet. */
    Order placeOrder(User u, String mode, long walletPart) {
        Order o = new Order();
        o.id = nextId();
        o.number = "GV" + o.id;
        o.user = u;
        o.total = total(u);
        o.shippingAddress = needsShipping(u) && u.addressId != null ? address(u, u.addressId) : null;
        for (Item i : u.cart) {
            Line l = new Line();
            l.dealId = i.dealId;
            l.variantId = i.variantId;
            l.pickupId = i.pickupId;
            l.quantity = i.quantity;
            l.unitPrice = n(variants.get(i.variantId), "price");
            for (int k = 0; k < i.quantity; k++) {
                Coupon c = new Coupon();
                c.id = nextId();
                c.number = "GV-" + digits(4) + "-" + digits(4);
                c.order = o;
                c.line = l;
                l.coupons.add(c);
                coupons.put(c.id, c);
            }
            sold.merge(i.variantId, i.quantity, Integer::sum);
            o.lines.add(l);
        }
        if (walletPart > 0) debit(u, walletPart, "Payment for order " + o.number);
        u.cart.clear();
        u.promoCode = null;
        orders.add(o);
        System.out.println("[stub backend] order " + o.number + " placed for " + u.email + " (" + mode + "), e-mail confirmation sent");
        return o;
    }

    JsonObject variantSummary(Line l) {
        JsonObject v = variants.get(l.variantId);
        long list = n(v, "list_price"), price = n(v, "price");
        return obj("saving", String.valueOf(list - price), "discount", (percentOff(list, price)) + "%");
    }

    /** An order as the orders list reads it (models.orders.OrdersPlaced). */
    JsonObject orderJson(Order o) {
        JsonArray lines = new JsonArray();
        for (Line l : o.lines) {
            JsonObject deal = deals.get(l.dealId);
            JsonArray coupons = new JsonArray();
            for (Coupon c : l.coupons) coupons.add(obj("id", c.id, "coupon_number", c.number, "status", "Active"));
            lines.add(obj("image", s(deal, "image"), "variant", variantSummary(l), "unit_price", String.valueOf(l.unitPrice),
                    "coupons", coupons, "quantity", String.valueOf(l.quantity), "price", String.valueOf(l.unitPrice * l.quantity), "cancelled", false,
                    "deal", obj("id", l.dealId, "permalink", s(deal, "permalink"), "short_title", s(deal, "short_title"), "can_add_feedback", !l.rated)));
        }
        return obj("id", o.id, "order_number", o.number, "total_price", String.valueOf(o.total), "created_at", o.created.format(DMY),
                "shipping_address", o.shippingAddress == null ? "" : addressText(o.shippingAddress), "paid", true, "line_items", lines);
    }

    /** An order as the order details read it (models.orders.OrderDetails.OrderDetails). */
    JsonObject orderDetailsJson(Order o) { return obj("user", obj("mobile_verified", o.user.mobileVerified)); }

    /** A coupon as the coupon screen reads it (models.orders.CouponDetails.Coupon); its PDF (Api.couponPdf) also reads company and the option text. */
    JsonObject couponJson(Coupon c) {
        JsonObject deal = deals.get(c.line.dealId), m = merchants.get(s(deal, "merchant_id"));
        JsonObject pickup = c.line.pickupId == null ? null : pickups.get(c.line.pickupId);
        String where = pickup != null ? addressText(pickup) : s(m, "address") + ", " + s(m, "area_name") + ", " + s(m, "state_name");
        JsonObject variant = variantSummary(c.line);
        variant.addProperty("option_value_text", optionText(variants.get(c.line.variantId)));
        return obj("coupon_number", c.number, "purchased_on", c.order.created.format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.ENGLISH)),
                "recipient", (c.order.user.firstname + " " + c.order.user.lastname).trim(), "expiration_date", endDate(deal).plusMonths(3).format(ISO),
                "pickup_location", where, "fine_prints", s(deal, "fine_prints"), "highlights", s(deal, "highlights"), "company", s(m, "name"),
                "line_item", obj("unit_price", String.valueOf(c.line.unitPrice), "quantity", String.valueOf(c.line.quantity),
                        "deal", obj("id", c.line.dealId, "short_title", s(deal, "short_title"), "permalink", s(deal, "permalink")), "variant", variant));
    }
}
