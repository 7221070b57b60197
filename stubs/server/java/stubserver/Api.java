// Stand-in for the app's backend (test scope): one method per endpoint the app calls. Each answer is
// computed from the request and the in-memory Store; failures answer success:false with the
// message key the app reads for that call.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;
import java.util.function.Predicate;

import static stubserver.Store.*;

final class Api {

    private static final String SIGN_IN_AGAIN = "Please sign in to continue.";
    private static final String MOBILE_PATTERN = "^0(7|8|9)[0-9]{9}$";
    private static final String EMAIL_PATTERN = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";

    private final Store st;

    Api(Store st) { this.st = st; }

    private static JsonObject fail(String key, Object message) { return obj("success", false, key, message); }

    private static JsonObject errors(String field, String message) { return obj(field, List.of(message)); }

    private static <T> List<T> page(List<T> all, BackendServer.Req r, int defaultPerPage) {
        int perPage = Math.max(1, r.num("per_page", defaultPerPage)), page = Math.max(1, r.num("page", 1));
        int from = Math.min(all.size(), (page - 1) * perPage);
        return all.subList(from, Math.min(all.size(), from + perPage));
    }

    private static JsonObject paging(int total, BackendServer.Req r, int defaultPerPage) {
        return obj("total_entries", String.valueOf(total), "per_page", String.valueOf(Math.max(1, r.num("per_page", defaultPerPage))));
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    // ---- onboarding -----------------------------------------------------------------------------

    private JsonArray categoriesFor(String stateId) {
        JsonArray list = new JsonArray();
        for (JsonElement c : st.data.getAsJsonArray("categories")) if (st.inState(c.getAsJsonObject(), stateId)) list.add(c.deepCopy());
        return list;
    }

    Object configurations(BackendServer.Req r) {
        JsonObject c = st.data.getAsJsonObject("configuration");
        JsonObject reply = obj("states", st.data.getAsJsonArray("states").deepCopy(), "categories", categoriesFor(r.get("state_id")));
        for (String key : new String[]{"helpline_numbers", "contact_number", "help_email", "android_app_version", "minimum_supported_version",
                "android_update_message", "https_enabled"}) {
            reply.addProperty(key, s(c, key));
        }
        return reply;
    }

    Object stateCategories(BackendServer.Req r, String stateId) {
        for (JsonElement state : st.data.getAsJsonArray("states")) {
            if (s(state, "id").equals(stateId)) return obj("success", true, "categories", categoriesFor(stateId));
        }
        return fail("errors", "We do not serve this state yet.");
    }

    Object subscribe(BackendServer.Req r) {
        if (!r.get("email").matches(EMAIL_PATTERN)) return fail("errors", "Please enter a valid e-mail address.");
        return obj("success", true);
    }

    Object registerDevice(BackendServer.Req r) {
        return obj("success", !r.get("registration_id").isEmpty());
    }

    // ---- account --------------------------------------------------------------------------------

    private JsonObject signedIn(User u) {
        return obj("success", true, "auth_token", st.signIn(u), "name", u.firstname, "mobile", u.mobile, "mobile_verified", u.mobileVerified,
                "cart_items_count", String.valueOf(st.count(u)), "message", "", "code", "200");
    }

    private void sendMobileCode(User u) {
        u.mobileCode = st.digits(6);
        System.out.println("[stub backend] SMS to " + u.mobile + ": your GalroVan verification code is " + u.mobileCode);
    }

    Object signIn(BackendServer.Req r) {
        User u = st.byEmail(r.get("email"));
        if (u == null || !u.password.equals(r.raw("password"))) return obj("success", false, "message", "Invalid e-mail or password.", "code", "401");
        return signedIn(u);
    }

    Object facebook(BackendServer.Req r) {
        String fbId = r.get("user[fb_id]"), email = r.get("user[email]");
        if (fbId.isEmpty() || r.get("user[access_token]").isEmpty()) return obj("success", false, "message", "Facebook sign in failed, please try again.", "code", "401");
        User u = null;
        for (User x : st.users.values()) if (fbId.equals(x.fbId)) u = x;
        if (u == null && !email.isEmpty()) u = st.byEmail(email);
        if (u == null) {
            if (email.isEmpty()) return obj("success", false, "message", "Your Facebook account has no e-mail address.", "code", "422");
            u = st.newUser(r.get("user[firstname]"), email, UUID.randomUUID().toString());
            u.lastname = r.get("user[lastname]");
        }
        u.fbId = fbId;
        return signedIn(u);
    }

    Object signUp(BackendServer.Req r) {
        String firstname = r.get("user[firstname]"), email = r.get("user[email]"), password = r.raw("user[password]"), mobile = r.get("user[mobile]");
        JsonObject errors = new JsonObject();
        if (firstname.isEmpty()) merge(errors, errors("firstname", "Please enter your first name."));
        if (!email.matches(EMAIL_PATTERN)) merge(errors, errors("email", "Please enter a valid e-mail address."));
        else if (st.byEmail(email) != null) merge(errors, errors("email", "This e-mail address is already registered."));
        if (password.length() < 6) merge(errors, errors("password", "The password must have at least 6 characters."));
        if (!mobile.matches(MOBILE_PATTERN)) merge(errors, errors("mobile", "Please enter a valid mobile number."));
        else if (st.byMobile(mobile) != null) merge(errors, errors("mobile", "This mobile number is already registered."));
        if (errors.size() > 0) return obj("success", false, "errors", errors, "message", "Please correct the details below.", "code", "422");
        User u = st.newUser(firstname, email, password);
        u.mobile = mobile;
        u.mobileVerified = r.get("auto_verify").equals("1");
        if (!u.mobileVerified) sendMobileCode(u);
        JsonObject reply = signedIn(u);
        reply.addProperty("message", "Welcome to GalroVan, " + firstname + "!");
        return reply;
    }

    Object signOut(BackendServer.Req r) {
        User u = st.sessions.remove(r.get("auth_token"));
        if (u == null) return obj("success", false, "message", "You are not signed in.", "code", "401");
        return obj("success", true, "message", "You have been signed out.", "code", "200");
    }

    Object forgotPassword(BackendServer.Req r) {
        User u = st.byEmail(r.get("email"));
        if (u == null) return fail("errors", "We could not find an account with that e-mail address.");
        u.resetToken = st.digits(6);
        System.out.println("[stub backend] e-mail to " + u.email + ": your GalroVan password reset code is " + u.resetToken);
        return obj("success", true);
    }

    Object resetPassword(BackendServer.Req r) {
        String token = r.get("user[reset_password_token]"), password = r.raw("user[password]");
        User u = null;
        for (User x : st.users.values()) if (!token.isEmpty() && token.equals(x.resetToken)) u = x;
        if (u == null) return obj("success", false, "message", errors("reset_password_token", "The reset code is not valid."), "code", "422");
        if (password.length() < 6) return obj("success", false, "message", errors("password", "The password must have at least 6 characters."), "code", "422");
        if (!password.equals(r.raw("user[password_confirmation]"))) return obj("success", false, "message", errors("password", "The passwords do not match."), "code", "422");
        u.password = password;
        u.resetToken = null;
        JsonObject reply = signedIn(u);
        reply.remove("message");
        return reply;
    }

    Object changePassword(BackendServer.Req r) {
        User u = r.user();
        String password = r.raw("user[password]");
        String problem = u == null ? SIGN_IN_AGAIN
                : !u.password.equals(r.raw("user[current_password]")) ? "Your current password is not correct."
                : password.length() < 6 ? "The new password must have at least 6 characters."
                : !password.equals(r.raw("user[password_confirmation]")) ? "The new passwords do not match." : null;
        if (problem != null) return fail("errors", obj("error", List.of(problem)));
        u.password = password;
        return obj("success", true);
    }

    Object updateMobile(BackendServer.Req r) {
        User u = r.user();
        String mobile = r.get("mobile");
        if (u == null) return fail("errors", errors("mobile", SIGN_IN_AGAIN));
        if (!mobile.matches(MOBILE_PATTERN)) return fail("errors", errors("mobile", "Please enter a valid mobile number."));
        User owner = st.byMobile(mobile);
        if (owner != null && owner != u) return fail("errors", errors("mobile", "This mobile number is already registered."));
        if (!mobile.equals(u.mobile)) u.mobileVerified = false;
        u.mobile = mobile;
        if (!u.mobileVerified) sendMobileCode(u);
        return obj("success", true);
    }

    Object sendMobileCode(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return fail("errors", errors("mobile", SIGN_IN_AGAIN));
        if (!r.get("mobile").isEmpty() && !r.get("mobile").equals(u.mobile)) return updateMobile(r);
        if (!u.mobile.matches(MOBILE_PATTERN)) return fail("errors", errors("mobile", "Please enter a valid mobile number."));
        sendMobileCode(u);
        return obj("success", true);
    }

    Object verifyMobile(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return fail("errors", errors("mobile_verification_code", SIGN_IN_AGAIN));
        if (u.mobileCode == null || !u.mobileCode.equals(r.get("mobile_verification_code"))) {
            return fail("errors", errors("mobile_verification_code", "The verification code is not correct."));
        }
        u.mobileVerified = true;
        u.mobileCode = null;
        return obj("success", true);
    }

    // ---- catalogue ------------------------------------------------------------------------------

    Object banners(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement b : st.data.getAsJsonArray("banners")) {
            if (!s(b, "type").equals(r.get("type"))) continue;
            if (!s(b, "page_type").equals("deal") || st.deal(s(b, "page_id")) != null) {
                list.add(obj("image", s(b, "image"), "link", s(b, "link"), "page_id", s(b, "page_id"), "page_type", s(b, "page_type")));
            }
        }
        return obj("banner_images", list);
    }

    private JsonObject dealList(List<JsonObject> found, BackendServer.Req r, User u) {
        found.sort(Comparator.comparing(st::soldOut));
        JsonArray deals = new JsonArray();
        for (JsonObject d : page(found, r, 20)) deals.add(st.dealJson(d, u));
        return merge(obj("success", true, "cart_items_count", u == null ? "0" : String.valueOf(st.count(u)), "deals", deals), paging(found.size(), r, 20));
    }

    private List<JsonObject> deals(BackendServer.Req r, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : st.deals.values()) if (st.inState(d, r.get("state_id")) && filter.test(d)) found.add(d);
        return found;
    }

    Object topDeals(BackendServer.Req r) { return dealList(deals(r, d -> true), r, r.user()); }

    Object categoryDeals(BackendServer.Req r, String key) {
        JsonObject category = st.category(key);
        if (category == null) return merge(obj("success", false, "deals", new JsonArray()), paging(0, r, 20));
        return dealList(dealsIn(r, category), r, r.user());
    }

    private List<JsonObject> dealsIn(BackendServer.Req r, JsonObject category) {
        return deals(r, d -> st.inCategory(d, s(category, "id")));
    }

    Object search(BackendServer.Req r) {
        String query = r.get("search");
        // A shop link's deals page path (categories/<id or slug>, stores/<id or slug>) lists that
        // category's or store's deals; anything else is searched as words.
        JsonObject category = query.matches("(categories|stores)/[^/]+") ? st.category(query.substring(query.indexOf('/') + 1)) : null;
        String[] words = query.toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonObject> found = category != null ? dealsIn(r, category) : deals(r, d -> {
            String text = (s(d, "short_title") + " " + s(d, "title") + " " + s(d, "keywords") + " " + s(st.merchants.get(s(d, "merchant_id")), "name")).toLowerCase(Locale.ROOT);
            for (String w : words) if (!text.contains(w)) return false;
            return true;
        });
        JsonObject reply = dealList(found, r, r.user());
        reply.add("bestseller_deals", found.isEmpty() ? st.bestsellers(r.user(), r.get("state_id")) : new JsonArray());
        return reply;
    }

    Object dealDetails(BackendServer.Req r, String id) {
        JsonObject deal = st.deal(id);
        if (deal == null) return fail("error_message", "This deal is no longer available.");
        return obj("success", true, "error_message", "", "deal", st.dealDetailsJson(deal, r.user()));
    }

    Object variants(BackendServer.Req r, String id) {
        JsonObject deal = st.deal(id);
        if (deal == null || !st.hasOptions(deal)) return fail("error_message", "This deal has no options.");
        Map<String, Integer> imageIds = new LinkedHashMap<>();
        JsonArray list = new JsonArray();
        if (b(deal, "product")) {
            Map<String, JsonArray> rows = new LinkedHashMap<>();
            for (JsonObject v : st.variantsOf(deal)) {
                rows.computeIfAbsent(arr(v, "values").get(0).getAsString(), k -> new JsonArray()).add(st.variantJson(deal, v, imageIds));
            }
            rows.values().forEach(list::add);
        } else {
            for (JsonObject v : st.variantsOf(deal)) list.add(st.variantJson(deal, v, imageIds));
        }
        return obj("success", true, "error_message", "", "deal", obj("variants_have_same_price", st.samePrice(deal)), "variants", list);
    }

    private static JsonObject ratingJson(Feedback f) {
        return obj("rating", f.rating, "rated_by", f.ratedBy, "comment", f.comment, "time_ago", timeAgo(f.date));
    }

    Object feedbacks(BackendServer.Req r, String id) {
        JsonObject deal = st.deal(id);
        if (deal == null) return fail("message", "This deal is no longer available.");
        List<Feedback> all = st.feedbackFor(deal);
        JsonArray ratings = new JsonArray();
        for (Feedback f : page(all, r, 20)) ratings.add(ratingJson(f));
        return obj("success", true, "ratings", ratings, "total_entries", String.valueOf(all.size()));
    }

    Object addFeedback(BackendServer.Req r, String id) {
        User u = r.user();
        JsonObject deal = st.deal(id);
        if (u == null) return fail("message", "Please sign in to leave feedback.");
        if (deal == null) return fail("message", "This deal is no longer available.");
        int rating = r.num("feedback[rating]", 0);
        if (rating < 1 || rating > 5) return fail("message", "Please choose a rating from 1 to 5 stars.");
        Line line = st.unratedLine(u, s(deal, "id"), r.get("feedback[line_item_id]"));
        if (line == null) {
            boolean bought = false;
            for (Order o : st.orders) for (Line l : o.lines) bought |= o.user == u && l.dealId.equals(s(deal, "id"));
            return fail("message", bought ? "You have already left feedback for this deal." : "You can leave feedback only for deals you have bought.");
        }
        line.rated = true;
        Feedback f = new Feedback();
        f.id = st.nextId();
        f.dealId = s(deal, "id");
        f.ratedBy = (u.firstname + " " + u.lastname).trim().toLowerCase(Locale.ROOT);
        f.rating = rating;
        f.comment = r.get("feedback[comment]");
        f.date = java.time.LocalDate.now();
        st.feedback.add(f);
        return obj("success", true, "message", "Thank you for your feedback!", "rating", ratingJson(f));
    }

    Object merchant(BackendServer.Req r, String id) {
        JsonObject m = st.merchants.get(id);
        if (m == null) return new JsonObject();
        User u = r.user();
        List<JsonObject> found = new ArrayList<>();
        int sold = 0;
        for (JsonObject d : st.deals.values()) {
            if (s(d, "merchant_id").equals(id)) {
                found.add(d);
                sold += st.soldCount(d);
            }
        }
        JsonObject list = dealList(found, r, u);
        JsonObject merchant = merge(st.merchantJson(id, u), obj("id", id, "name", s(m, "name"), "address", s(m, "address"), "deals", list.get("deals"),
                "per_page", r.num("per_page", 20), "total_entries", found.size(), "total_deals_sold", sold,
                "total_delivered_packages", n(m, "delivered_packages"), "total_redeemed_coupons", n(m, "redeemed_coupons")));
        return obj("merchant", merchant);
    }

    Object merchantFeedbacks(BackendServer.Req r, String id) {
        List<Feedback> all = st.feedbackForMerchant(id);
        JsonArray ratings = new JsonArray();
        for (Feedback f : page(all, r, 20)) {
            JsonObject deal = st.deals.get(f.dealId);
            ratings.add(merge(ratingJson(f), obj("id", Integer.parseInt(f.id), "created_at", f.date.format(ISO),
                    "permalink", s(deal, "permalink"), "deal_title", s(deal, "short_title"))));
        }
        return obj("ratings", ratings, "total_entries", String.valueOf(all.size()));
    }

    Object follow(BackendServer.Req r) {
        User u = r.user();
        String id = r.get("merchant_key");
        JsonObject m = st.merchants.get(id);
        if (u == null) return fail("error_message", "Please sign in to follow this business.");
        if (m == null) return fail("error_message", "This business could not be found.");
        boolean follow = !r.get("user_action").equals("unfollow");
        if (follow == u.follows.contains(id)) {
            return obj("success", false, "error_message", (follow ? "You already follow " : "You do not follow ") + s(m, "name") + ".", "followers_count", st.followers(id));
        }
        if (follow) u.follows.add(id);
        else u.follows.remove(id);
        return obj("success", true, "message", (follow ? "You are now following " : "You have unfollowed ") + s(m, "name") + ".", "followers_count", st.followers(id));
    }

    Object wishList(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return merge(obj("success", false, "deals", new JsonArray()), paging(0, r, 20));
        List<JsonObject> found = new ArrayList<>();
        for (String id : u.wishlist) found.add(0, st.deals.get(id));
        return dealList(found, r, u);
    }

    Object toggleWish(BackendServer.Req r) {
        User u = r.user();
        JsonObject deal = st.deal(r.get("deal_id"));
        if (u == null) return fail("error_message", "Please sign in to use your wish list.");
        if (deal == null) return fail("error_message", "This deal is no longer available.");
        boolean add = r.get("status").equals("1");
        if (add) u.wishlist.add(s(deal, "id"));
        else u.wishlist.remove(s(deal, "id"));
        return obj("success", true, "message", add ? "Added to your wish list." : "Removed from your wish list.", "deal", st.dealJson(deal, u));
    }

    // ---- cart and checkout ----------------------------------------------------------------------

    private static JsonObject signedOutCart() {
        return obj("success", false, "message", SIGN_IN_AGAIN, "error_message", SIGN_IN_AGAIN, "error", SIGN_IN_AGAIN,
                "cart", obj("cart_items_count", "0", "cart_items", new JsonArray()), "deals_removed", new JsonArray(), "bestseller_deals", new JsonArray());
    }

    private Item item(User u, String id) {
        for (Item i : u.cart) if (i.id.equals(id)) return i;
        return null;
    }

    Object cart(BackendServer.Req r) {
        User u = r.user();
        return u == null ? signedOutCart() : st.cartReply(u, true, "", "", List.of());
    }

    Object addItem(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return signedOutCart();
        JsonObject deal = st.deal(r.get("deal_id"));
        if (deal == null) return st.cartReply(u, false, "This deal is no longer available.", "", List.of());
        String variantId = r.get("variant_id").isEmpty() ? s(st.variantsOf(deal).get(0), "id") : r.get("variant_id");
        if (!s(deal, "id").equals(st.variantDeal.get(variantId))) return st.cartReply(u, false, "Please choose an option of this deal.", "", List.of());
        if (st.remaining(st.variants.get(variantId)) <= 0) return st.cartReply(u, false, "Sorry, this option is sold out.", "", List.of());
        int quantity = Math.max(1, r.num("quantity", 1));
        Item existing = null;
        for (Item i : u.cart) if (i.variantId.equals(variantId)) existing = i;
        if (existing == null) {
            existing = new Item();
            existing.id = st.nextId();
            existing.dealId = s(deal, "id");
            existing.variantId = variantId;
            JsonArray pickups = arr(deal, "pickup_location_ids");
            existing.pickupId = pickups.size() == 0 ? null : pickups.get(0).getAsString();
            u.cart.add(existing);
        }
        existing.quantity = Math.min(existing.quantity + quantity, st.available(existing));
        return st.cartReply(u, true, "The deal has been added to your cart.", "", List.of());
    }

    Object checkout(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return signedOutCart();
        List<String> removed = st.dropSoldOut(u);
        if (!removed.isEmpty()) return st.cartReply(u, false, "Some deals in your cart are no longer available.", "", removed);
        String problem = payProblem(u);
        return st.cartReply(u, problem == null, problem == null ? "" : problem, "", removed);
    }

    Object removeItem(BackendServer.Req r, String id) {
        User u = r.user();
        if (u == null) return signedOutCart();
        Item i = item(u, id);
        if (i == null) return st.cartReply(u, false, "This item is not in your cart.", "", List.of());
        u.cart.remove(i);
        if (u.cart.isEmpty()) u.promoCode = null;
        return st.cartReply(u, true, "The item has been removed.", "", List.of());
    }

    Object changeQuantity(BackendServer.Req r, String id) {
        User u = r.user();
        if (u == null) return signedOutCart();
        Item i = item(u, id);
        int quantity = r.num("quantity", 0);
        if (i == null) return st.cartReply(u, false, "This item is not in your cart.", "", List.of());
        if (quantity < 1 || quantity > st.available(i)) return st.cartReply(u, false, "Only " + st.available(i) + " can be bought.", "", List.of());
        i.quantity = quantity;
        return st.cartReply(u, true, "The quantity has been updated.", "", List.of());
    }

    Object changePickup(BackendServer.Req r, String id) {
        User u = r.user();
        if (u == null) return signedOutCart();
        Item i = item(u, id);
        String pickupId = r.get("pickup_location_id");
        if (i == null) return st.cartReply(u, false, "This item is not in your cart.", "", List.of());
        if (!arr(st.deals.get(i.dealId), "pickup_location_ids").contains(json(pickupId))) {
            return st.cartReply(u, false, "This pickup location is not available for the deal.", "", List.of());
        }
        i.pickupId = pickupId;
        return st.cartReply(u, true, "The pickup location has been updated.", "", List.of());
    }

    Object applyDiscount(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return signedOutCart();
        String code = r.get("coupon_code");
        JsonObject promo = st.promo(code);
        if (promo == null) return st.cartReply(u, false, "", "The promo code " + code + " is not valid.", List.of());
        if (st.subtotal(u) < n(promo, "minimum")) {
            return st.cartReply(u, false, "", "The promo code " + code + " needs an order of at least \u20a6" + n(promo, "minimum") + ".", List.of());
        }
        u.promoCode = s(promo, "code");
        return st.cartReply(u, true, "The promo code has been applied.", "", List.of());
    }

    Object addresses(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return signedOutCart();
        JsonArray pickups = new JsonArray();
        for (JsonObject p : st.pickups.values()) pickups.add(pickupAddress(p));
        JsonObject reply = st.cartReply(u, !u.cart.isEmpty(), "", "", List.of());
        reply.add("user_addresses", json(u.addresses));
        reply.add("pickup_locations", pickups);
        return reply;
    }

    Object selectAddress(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return signedOutCart();
        JsonObject address = st.address(u, r.get("shipping_address_id"));
        if (address == null) {
            JsonObject reply = st.cartReply(u, false, "", "", List.of());
            reply.add("errors", errors("base", "Please choose a shipping address."));
            return reply;
        }
        u.addressId = s(address, "id");
        JsonObject reply = st.cartReply(u, true, "", "", List.of());
        reply.add("shipping_address", address);
        return reply;
    }

    Object createAddress(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return signedOutCart();
        String name = r.get("shipping_address[name]"), line = r.get("shipping_address[address_line]"), stateName = r.get("shipping_address[state]"),
                area = r.get("shipping_address[area]");
        JsonObject errors = new JsonObject(), state = null;
        for (JsonElement x : st.data.getAsJsonArray("states")) if (s(x, "name").equalsIgnoreCase(stateName)) state = x.getAsJsonObject();
        if (name.isEmpty()) merge(errors, errors("name", "Please enter a name."));
        if (line.isEmpty()) merge(errors, errors("address_line", "Please enter the address."));
        if (state == null) merge(errors, errors("state", "We do not deliver to this state."));
        else {
            boolean known = false;
            for (JsonElement a : arr(state, "areas")) known |= s(a, "name").equalsIgnoreCase(area);
            if (!known) merge(errors, errors("area", "Please choose an area of " + s(state, "name") + "."));
        }
        if (errors.size() > 0) {
            JsonObject reply = st.cartReply(u, false, "", "", List.of());
            reply.add("errors", errors);
            return reply;
        }
        JsonObject address = st.addAddress(u, name, line, r.get("shipping_address[landmark]"), s(state, "name"), area);
        u.addressId = s(address, "id");
        JsonObject reply = st.cartReply(u, true, "", "", List.of());
        reply.add("shipping_address", address);
        return reply;
    }

    /** Why the cart cannot be paid for yet, or null. */
    private String payProblem(User u) {
        if (u.cart.isEmpty()) return "Your cart is empty.";
        for (Item i : u.cart) if (i.quantity > st.available(i)) return "Some items in your cart are no longer available in that quantity.";
        if (st.needsShipping(u) && u.addressId == null) return "Please select a shipping address.";
        return null;
    }

    private long minimum(String mode) { return n(st.data.getAsJsonObject("configuration").getAsJsonObject("minimum_amounts"), mode); }

    Object paymentOptions(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return merge(signedOutCart(), obj("error_messages", errors("base", SIGN_IN_AGAIN)));
        String problem = payProblem(u);
        JsonObject reply = st.cartReply(u, problem == null, "", "", List.of());
        reply.add("error_messages", problem == null ? obj("base", new JsonArray()) : errors("base", problem));
        long total = st.total(u);
        boolean partial = u.wallet > 0 && u.wallet < total;
        return merge(reply, obj("sub_total", String.valueOf(st.subtotal(u) - st.discount(u)), "shipping_charges", String.valueOf(st.shipping(u)),
                "total_amount", String.valueOf(total), "partial_payment", partial,
                "amount_after_using_wallet", String.valueOf(Math.max(0, total - u.wallet)),
                "payment_modes", obj("wallet", obj("balance", String.valueOf(u.wallet)), "other_payment_options",
                        List.of(obj("display_name", "Card Payment", "name", "web_pay"), obj("display_name", "GTPay", "name", "gtpay"))),
                "minimum_amount", List.of(obj("name", "web_pay", "minimum_limit", String.valueOf(minimum("web_pay"))),
                        obj("name", "gtpay", "minimum_limit", String.valueOf(minimum("gtpay")))),
                "shipping_fee_message", st.needsShipping(u) ? "A delivery fee of \u20a6" + st.shipping(u) + " applies to this order." : "",
                "is_shippable", st.needsShipping(u)));
    }

    Object payByWallet(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return signedOutCart();
        List<String> removed = st.dropSoldOut(u);
        if (!removed.isEmpty()) return merge(st.cartReply(u, false, "", "", removed), obj("error", ""));
        String problem = payProblem(u);
        if (problem == null && u.wallet < st.total(u)) problem = "Your wallet balance is not enough for this order.";
        if (problem != null) return merge(st.cartReply(u, false, problem, "", removed), obj("error", problem));
        Order o = st.placeOrder(u, "wallet", st.total(u));
        return obj("success", true, "order_id", o.id, "error", "", "cart", st.cartJson(u, ""), "deals_removed", new JsonArray(), "bestseller_deals", new JsonArray());
    }

    Object payByGateway(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return signedOutCart();
        String mode = r.get("order[payment_mode]");
        List<String> removed = st.dropSoldOut(u);
        if (!removed.isEmpty()) return merge(st.cartReply(u, false, "", "", removed), obj("error", ""));
        String problem = !mode.equals("web_pay") && !mode.equals("gtpay") ? "Please choose a payment mode." : payProblem(u);
        boolean partial = r.get("partial_wallet_payment").equals("1") && u.wallet > 0;
        long byCard = st.total(u) - (partial ? Math.min(u.wallet, st.total(u)) : 0);
        if (problem == null && byCard < minimum(mode)) problem = "The minimum amount for this payment mode is \u20a6" + minimum(mode) + ".";
        if (problem != null) return merge(st.cartReply(u, false, problem, "", removed), obj("error", problem));
        Payment p = new Payment();
        p.user = u;
        p.mode = mode;
        p.partialWallet = partial;
        String token = UUID.randomUUID().toString().replace("-", "");
        st.payments.put(token, p);
        return obj("success", true, "payment_token", token, "error", "", "cart", st.cartJson(u, ""), "deals_removed", new JsonArray(), "bestseller_deals", new JsonArray());
    }

    private static String page(String title, String flash, String body) {
        String flashBlock = flash == null ? "" : "<div id=\"flash\"><div class=\"error\"><p>" + flash + "</p></div></div>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + flashBlock + body + "</body></html>";
    }

    /** The card/GTPay web page. The gateway is a billing service: unless the test switch says paid, no payment is taken. */
    Object paymentPage(BackendServer.Req r) {
        User u = r.user();
        Payment p = st.payments.get(r.get("payment_token"));
        if (u == null || p == null || p.user != u) {
            return BackendServer.Reply.html(page("Payment", "Your payment session has expired. Please try again.", ""));
        }
        if (!BackendServer.paid) {
            System.out.println("[stub backend] payment gateway (" + p.mode + ") is a billing service and is not available: no payment taken, no order placed");
            return BackendServer.Reply.html(page("Payment", "Your payment could not be completed: the payment service is not available. You have not been charged.",
                    "<p>Amount due: \u20a6" + st.total(u) + "</p>"));
        }
        st.payments.remove(r.get("payment_token"));
        Order o = st.placeOrder(u, p.mode, p.partialWallet ? Math.min(u.wallet, st.total(u)) : 0);
        return BackendServer.Reply.redirect(r.base() + "/web_view/orders/" + o.id + "/complete");
    }

    // ---- after the purchase ---------------------------------------------------------------------

    private List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : st.orders) if (o.user == u) list.add(0, o);
        return list;
    }

    Object orders(BackendServer.Req r) {
        User u = r.user();
        JsonArray list = new JsonArray();
        if (u != null) for (Order o : page(ordersOf(u), r, 20)) list.add(st.orderJson(o));
        return obj("orders", list);
    }

    Object order(BackendServer.Req r, String id) {
        User u = r.user();
        for (Order o : st.orders) if (o.user == u && o.id.equals(id)) return obj("order", st.orderDetailsJson(o));
        return new JsonObject();
    }

    private Coupon coupon(BackendServer.Req r, String id) {
        Coupon c = st.coupons.get(id);
        return c != null && r.user() != null && c.order.user == r.user() ? c : null;
    }

    Object couponDetails(BackendServer.Req r, String id) {
        Coupon c = coupon(r, id);
        if (c == null) return fail("error_message", "This coupon could not be found.");
        return obj("success", true, "error_message", "", "coupon", st.couponJson(c));
    }

    Object couponPdf(BackendServer.Req r, String id) {
        Coupon c = coupon(r, id);
        if (c == null) return BackendServer.Reply.notFound();
        JsonObject json = st.couponJson(c);
        List<String> lines = new ArrayList<>(List.of("GalroVan coupon " + c.number, "", s(json.getAsJsonObject("line_item").getAsJsonObject("deal"), "short_title"),
                "Option: " + s(json.getAsJsonObject("line_item").getAsJsonObject("variant"), "option_value_text"),
                "Recipient: " + s(json, "recipient"), "Purchased on: " + s(json, "purchased_on"), "Valid until: " + s(json, "expiration_date"),
                "Redeem at: " + s(json, "company") + ", " + s(json, "pickup_location"), "Order: " + c.order.number));
        return new BackendServer.Reply(200, "application/pdf", BackendServer.pdf(lines), null);
    }

    Object transactions(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return obj("success", false, "transactions", new JsonArray(), "total_entries", "0");
        JsonArray list = new JsonArray();
        for (Txn t : page(u.transactions, r, 20)) list.add(obj("name", t.name, "amount", String.valueOf(t.amount), "date", t.date.format(ISO)));
        return merge(obj("success", true, "transactions", list), paging(u.transactions.size(), r, 20));
    }

    Object wallet(BackendServer.Req r) {
        User u = r.user();
        if (u == null) return fail("message", SIGN_IN_AGAIN);
        return obj("success", true, "wallet", String.valueOf(u.wallet), "email", u.email);
    }

    Object bankAccounts(BackendServer.Req r) {
        if (r.user() == null) return obj("success", false);
        return obj("success", true, "bank_accounts", st.data.getAsJsonArray("bank_accounts").deepCopy());
    }

    private JsonObject voucher(String list, String code) {
        for (JsonElement v : st.data.getAsJsonArray(list)) if (s(v, "code").equalsIgnoreCase(code)) return v.getAsJsonObject();
        return null;
    }

    /** The voucher of this list and code that may still be used, or the reason it may not. */
    private Object usableVoucher(BackendServer.Req r, String list, String code) {
        if (r.user() == null) return SIGN_IN_AGAIN;
        if (code.isEmpty()) return "Please enter a voucher code.";
        JsonObject v = voucher(list, code);
        if (v == null) return "This voucher code is not valid.";
        if (st.usedVouchers.contains(s(v, "code"))) return "This voucher code has already been used.";
        return v;
    }

    private Object redeem(BackendServer.Req r, Object voucher, String what) {
        if (voucher instanceof String) return fail("message", voucher);
        JsonObject v = (JsonObject) voucher;
        User u = r.user();
        st.usedVouchers.add(s(v, "code"));
        st.credit(u, n(v, "amount"), what + " " + s(v, "code"));
        return obj("success", true, "message", "\u20a6" + n(v, "amount") + " has been added to your wallet.", "balance", String.valueOf(u.wallet),
                "amount", String.valueOf(n(v, "amount")));
    }

    Object redeemVoucher(BackendServer.Req r) {
        return redeem(r, usableVoucher(r, "voucher_codes", r.get("voucher_code")), "Voucher");
    }

    Object verifySuregifts(BackendServer.Req r) {
        Object v = usableVoucher(r, "suregifts", r.get("voucher_code"));
        if (v instanceof String) return fail("message", v);
        return obj("success", true, "amount", String.valueOf(n((JsonObject) v, "amount")),
                "message", "This Suregifts voucher is worth \u20a6" + n((JsonObject) v, "amount") + ".");
    }

    Object redeemSuregifts(BackendServer.Req r) {
        Object v = usableVoucher(r, "suregifts", r.get("suregifts_transaction[voucher_code]"));
        if (v instanceof JsonObject && r.num("suregifts_transaction[amount]", -1) != n((JsonObject) v, "amount")) {
            return fail("message", "The amount does not match the voucher.");
        }
        return redeem(r, v, "Suregifts voucher");
    }

    Object terms(BackendServer.Req r) {
        return BackendServer.Reply.html(page("Terms", null, s(st.data, "terms_html")));
    }

    Object webPage(BackendServer.Req r, String slug) {
        JsonObject pages = st.data.getAsJsonObject("pages");
        return pages.has(slug) ? BackendServer.Reply.html(s(pages, slug)) : BackendServer.Reply.notFound();
    }
}
