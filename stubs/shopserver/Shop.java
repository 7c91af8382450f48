// Stand-in for the shop's REST back end (not the real server): the in-memory state of the
// shopserver stand-in (customers, carts, wish lists, addresses, orders, loyalty cards, offers,
// review votes) and the JSON of the app's customer-side models built from it.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static shopserver.Catalog.obj;
import static shopserver.Catalog.put;
import static shopserver.Catalog.str;

final class Shop {

    /** An error answer: HTTP status, error type and message. */
    static class ApiError extends RuntimeException {
        final int status;
        final String type;

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    static final class CartEntry {
        final String code;
        int quantity;

        CartEntry(String code, int quantity) {
            this.code = code;
            this.quantity = quantity;
        }
    }

    static final class WishList {
        final String name;
        final String description;
        final Map<String, Integer> entries = new LinkedHashMap<>();
        final Map<String, Date> added = new LinkedHashMap<>();

        WishList(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }

    static final class Customer {
        String uid;
        String password;
        final JsonObject profile = new JsonObject();
        String cardNumber;
        final List<JsonObject> addresses = new ArrayList<>();
        final List<CartEntry> cart = new ArrayList<>();
        final List<WishList> wishLists = new ArrayList<>();
        final List<JsonObject> vouchers = new ArrayList<>();
        final List<String> offers = new ArrayList<>();
        final Set<String> activatedOffers = new HashSet<>();
        int nextAddressId = 100;
    }

    static final String[] ADDRESS_FORM = {"firstName", "firstName", "lastName", "lastName", "titleCode", "titleCode",
            "companyName", "companyName", "streetNumber", "streetNumber", "streetName", "streetName", "line3", "line3",
            "province", "province", "email", "email", "landLine", "phone", "mobile", "mobilePhone", "city", "town",
            "postcode", "postalCode", "countryIso", "countryIso", "igcLine3", "igcLine3", "igcLine4", "igcLine4",
            "shippingAddress", "shippingAddress", "billingAddress", "billingAddress",
            "defaultAddress", "defaultAddress", "contactAddress", "contactAddress"};
    static final String[] PROFILE_FORM = {"titleCode", "firstName", "lastName", "mobilePhone", "phone", "birthday",
            "genderCode", "emailFlag", "smsFlag", "mailFlag", "marketingEmail", "marketingDecision"};
    /** The marketing opt-ins as the preferences form sends them, and as mktNotificationData holds them. */
    static final String[] OPT_IN_FORM = {"marketingNotifications.internalEmailFlag", "acceptsInternalPromotionsByEMail",
            "marketingNotifications.internalSmsFlag", "acceptsInternalPromotionsBySMS",
            "marketingNotifications.internalMailFlag", "acceptsInternalPromotionsByStandardMail"};
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

    final Catalog catalog;
    final JsonObject data;
    final double taxRate;
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, JsonObject> cards = new LinkedHashMap<>();
    final Map<String, JsonObject> offers = new LinkedHashMap<>();
    final List<JsonObject> orders = new ArrayList<>();
    final Map<String, Set<String>> usefulVotes = new LinkedHashMap<>();
    final Map<String, Set<String>> uselessVotes = new LinkedHashMap<>();
    final Map<String, Set<String>> reports = new LinkedHashMap<>();
    final List<String[]> stockNotifications = new ArrayList<>();
    final Map<String, String> devices = new LinkedHashMap<>();
    private long nextCard = 3;

    Shop(JsonObject data) {
        this.data = data;
        this.catalog = new Catalog(data);
        this.taxRate = data.get("taxRate").getAsDouble();
        for (JsonElement c : data.getAsJsonArray("loyaltyCards")) {
            cards.put(str(c, "cardNumber"), c.getAsJsonObject().deepCopy());
        }
        for (JsonElement o : data.getAsJsonArray("offers")) {
            offers.put(str(o, "number"), o.getAsJsonObject());
        }
        for (JsonElement o : data.getAsJsonArray("orders")) {
            orders.add(o.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            Customer customer = new Customer();
            customer.uid = str(c, "uid");
            customer.password = str(c, "password");
            for (String key : new String[]{"titleCode", "firstName", "lastName"}) {
                customer.profile.addProperty(key, str(c, key));
            }
            if (c.has("mktNotificationData")) {
                customer.profile.add("mktNotificationData", c.get("mktNotificationData").deepCopy());
            }
            customer.cardNumber = str(c, "cardNumber");
            c.getAsJsonArray("addresses").forEach(a -> customer.addresses.add(a.getAsJsonObject().deepCopy()));
            c.getAsJsonArray("vouchers").forEach(v -> customer.vouchers.add(v.getAsJsonObject()));
            c.getAsJsonArray("offers").forEach(o -> customer.offers.add(o.getAsString()));
            customers.put(customer.uid, customer);
        }
    }

    Customer customer(String uid) {
        Customer c = uid == null ? null : customers.get(uid);
        if (c == null) {
            throw new ApiError(401, "InvalidTokenError", "A customer token is needed");
        }
        return c;
    }

    // ---- customers -------------------------------------------------------------------------

    Customer register(Map<String, String> form) {
        String uid = first(form, "email", "login", "uid");
        String password = first(form, "pwd", "password");
        if (uid == null || password == null || !uid.contains("@")) {
            throw new ApiError(400, "ValidationError", "E-mail and password are required");
        }
        uid = uid.trim().toLowerCase();
        if (customers.containsKey(uid)) {
            throw new ApiError(400, "DuplicateUidError", "An account already exists for " + uid);
        }
        Customer c = new Customer();
        c.uid = uid;
        c.password = password;
        updateProfile(c, form);
        JsonObject contact = addressFromForm(form, new JsonObject());
        if (contact.has("postalCode") || contact.has("town")) {
            contact.addProperty("contactAddress", true);
            saveAddress(c, contact);
        }
        customers.put(uid, c);
        if ("yes".equals(form.get("associateCard")) && form.get("cardNumber") != null) {
            associate(c, form.get("cardNumber"), first(form, "postcode", "zipCode"));
        }
        return c;
    }

    void updateProfile(Customer c, Map<String, String> form) {
        for (String key : PROFILE_FORM) {
            if (form.containsKey(key)) {
                c.profile.addProperty(key, form.get(key));
            }
        }
        if (form.containsKey("mobile")) {
            c.profile.addProperty("mobilePhone", form.get("mobile"));
        }
        if (form.containsKey("mobilePhoneNumber.number")) {
            c.profile.add("mobilePhoneNumber", obj("number", form.get("mobilePhoneNumber.number"),
                    "countryIsoCode", form.get("mobilePhoneNumber.countryIsoCode")));
        }
        JsonObject optIns = c.profile.has("mktNotificationData") ? c.profile.getAsJsonObject("mktNotificationData") : new JsonObject();
        if (form.containsKey("marketingNotifications.personalPromoReceivingType")) {
            optIns.addProperty("personalPromoReceivingType", form.get("marketingNotifications.personalPromoReceivingType"));
        }
        for (int i = 0; i < OPT_IN_FORM.length; i += 2) {
            if (form.containsKey(OPT_IN_FORM[i])) {
                optIns.addProperty(OPT_IN_FORM[i + 1], Boolean.parseBoolean(form.get(OPT_IN_FORM[i])));
            }
        }
        if (optIns.size() > 0) {
            c.profile.add("mktNotificationData", optIns);
        }
    }

    JsonObject customerJson(Customer c) {
        JsonObject json = c.profile.deepCopy();
        String name = (str(json, "firstName") + " " + str(json, "lastName")).replace("null", "").trim();
        put(json, "uid", c.uid, "displayUid", c.uid, "name", name, "fullName", name,
                "currency", obj("isocode", catalog.currency()));
        if (c.cardNumber != null) {
            json.add("loyalty", loyaltyJson(c));
        }
        JsonArray addresses = new JsonArray();
        for (JsonObject a : c.addresses) {
            JsonObject address = addressJson(a);
            addresses.add(address);
            if (bool(a, "contactAddress")) {
                json.add("contactAddress", address);
            }
            if (bool(a, "defaultAddress") && bool(a, "shippingAddress")) {
                json.add("defaultShippingAddress", address);
            }
            if (bool(a, "defaultAddress") && bool(a, "billingAddress")) {
                json.add("defaultBillingAddress", address);
            }
        }
        json.add("addresses", addresses);
        return json;
    }

    // ---- addresses -------------------------------------------------------------------------

    JsonObject addressFromForm(Map<String, String> form, JsonObject address) {
        for (int i = 0; i < ADDRESS_FORM.length; i += 2) {
            String value = form.get(ADDRESS_FORM[i]);
            if (value == null) {
                continue;
            }
            if (ADDRESS_FORM[i].endsWith("Address")) {
                address.addProperty(ADDRESS_FORM[i + 1], "1".equals(value) || Boolean.parseBoolean(value));
            } else {
                address.addProperty(ADDRESS_FORM[i + 1], value);
            }
        }
        return address;
    }

    JsonObject saveAddress(Customer c, JsonObject address) {
        if (!address.has("id")) {
            address.addProperty("id", "A" + c.nextAddressId++);
            c.addresses.add(address);
        }
        if (bool(address, "contactAddress")) {
            c.addresses.stream().filter(a -> a != address).forEach(a -> a.addProperty("contactAddress", false));
        }
        return address;
    }

    JsonObject address(Customer c, String id) {
        return c.addresses.stream().filter(a -> str(a, "id").equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, "UnknownIdentifierError", "No address " + id));
    }

    void deleteAddress(Customer c, String id) {
        JsonObject address = address(c, id);
        if (bool(address, "contactAddress")) {
            throw new ApiError(400, "ValidationError", "The contact address cannot be deleted");
        }
        c.addresses.remove(address);
    }

    JsonObject addressJson(JsonObject a) {
        String line1 = ((str(a, "streetNumber") == null ? "" : str(a, "streetNumber") + " ")
                + (str(a, "streetName") == null ? "" : str(a, "streetName"))).trim();
        JsonObject json = put(a.deepCopy(), "line1", line1,
                "country", obj("isocode", str(a, "countryIso") == null ? "FR" : str(a, "countryIso")));
        JsonArray formatted = new JsonArray();
        formatted.add((str(a, "firstName") + " " + str(a, "lastName")).replace("null", "").trim());
        formatted.add(line1);
        formatted.add((str(a, "postalCode") + " " + str(a, "town")).replace("null", "").trim());
        json.add("fendeniaFormattedAddress", formatted);
        return json;
    }

    // ---- loyalty ---------------------------------------------------------------------------

    JsonObject loyaltyJson(Customer c) {
        if (c.cardNumber == null) {
            throw new ApiError(404, "UnknownIdentifierError", "The customer has no loyalty card");
        }
        JsonObject card = cards.get(c.cardNumber);
        return obj("cardNumber", c.cardNumber, "points", card.get("points").getAsInt(),
                "tierName", str(card, "tierName"), "tierStartDate", str(card, "tierStartDate"));
    }

    /** Attaches an existing card whose postcode matches and that no other customer holds. */
    JsonObject associate(Customer c, String cardNumber, String zipCode) {
        JsonObject card = cards.get(cardNumber);
        if (card == null || zipCode != null && !zipCode.equals(str(card, "zipCode"))) {
            throw new ApiError(400, "LoyaltyCardError", "Unknown card number or postcode");
        }
        Customer holder = cardHolder(cardNumber);
        if (holder != null && holder != c) {
            throw new ApiError(400, "LoyaltyCardError", "This card belongs to another account");
        }
        c.cardNumber = cardNumber;
        return loyaltyJson(c);
    }

    /** Issues a new card to a customer who has none. */
    JsonObject requestCard(Customer c, String zipCode) {
        if (c.cardNumber != null) {
            throw new ApiError(400, "LoyaltyCardError", "The customer already has a card");
        }
        String number = ean13("29" + String.format("%010d", nextCard++));
        cards.put(number, obj("cardNumber", number, "zipCode", zipCode, "tierName", "privilege", "points", 0,
                "tierStartDate", new SimpleDateFormat(DATE_FORMAT).format(new Date())));
        c.cardNumber = number;
        return loyaltyJson(c);
    }

    Customer cardHolder(String cardNumber) {
        return customers.values().stream().filter(c -> cardNumber.equals(c.cardNumber)).findFirst().orElse(null);
    }

    static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return twelve + (10 - sum % 10) % 10;
    }

    JsonArray vouchersJson(Customer c) {
        JsonArray list = new JsonArray();
        for (JsonObject v : c.vouchers) {
            list.add(put(v.deepCopy(), "currencyCode", catalog.currency()));
        }
        return list;
    }

    // ---- personal offers -------------------------------------------------------------------

    JsonObject offerJson(Customer c, JsonObject o) {
        String number = str(o, "number");
        boolean activated = c != null && c.activatedOffers.contains(number);
        boolean required = o.get("activationRequired").getAsBoolean();
        long hoursLeft = Math.max(0, (parseDate(str(o, "validTo")).getTime() - System.currentTimeMillis()) / 3_600_000L);
        JsonObject promo = obj("description", str(o, "description"), "promoType", str(o, "promoType"),
                "promoValue", str(o, "promoValue"), "tileImageUrl", str(o, "tileImageUrl"),
                "smallPromoImageUrl", str(o, "tileImageUrl"), "expandedImageUrl", str(o, "tileImageUrl"));
        return obj("number", number, "description", str(o, "description"), "activationRequired", required,
                "activated", activated || !required, "activationLimit", 1, "amountActivations", activated ? 1 : 0,
                "maximumRedemptions", 1, "redemptions", 0, "redeemed", false,
                "startDate", str(o, "validFrom"), "validFrom", str(o, "validFrom"), "validTo", str(o, "validTo"),
                "expirationDate", str(o, "validTo"), "hoursLeft", hoursLeft, "daysLeft", hoursLeft / 24,
                "expirationNotification", hoursLeft < 24 * 7, "igcPromotionData", promo);
    }

    JsonArray offersJson(Customer c, boolean onlyNew) {
        JsonArray list = new JsonArray();
        int rank = 1;
        for (String number : c.offers) {
            if (!onlyNew || !c.activatedOffers.contains(number)) {
                JsonObject json = offerJson(c, offers.get(number));
                json.addProperty("rank", rank++);
                list.add(json);
            }
        }
        return list;
    }

    JsonArray bundlesJson(Customer c) {
        JsonArray list = new JsonArray();
        for (JsonElement b : data.getAsJsonArray("bundles")) {
            JsonArray mine = new JsonArray();
            b.getAsJsonObject().getAsJsonArray("offers").forEach(o -> {
                if (c.offers.contains(o.getAsString())) {
                    mine.add(o.getAsString());
                }
            });
            if (!mine.isEmpty()) {
                list.add(put(b.getAsJsonObject().deepCopy(), "offers", mine));
            }
        }
        return list;
    }

    /** Activates every offer of the bundle that the customer holds. */
    void activateBundle(Customer c, String bundleId) {
        for (JsonElement b : data.getAsJsonArray("bundles")) {
            if (bundleId.equals(str(b, "id"))) {
                b.getAsJsonObject().getAsJsonArray("offers").forEach(o -> {
                    if (c.offers.contains(o.getAsString())) {
                        c.activatedOffers.add(o.getAsString());
                    }
                });
                return;
            }
        }
        throw new ApiError(404, "UnknownIdentifierError", "No such bundle: " + bundleId);
    }

    void activate(Customer c, String number) {
        if (number == null || !c.offers.contains(number)) {
            throw new ApiError(400, "PromotionError", "No such offer for this customer: " + number);
        }
        c.activatedOffers.add(number);
    }

    // ---- cart ------------------------------------------------------------------------------

    JsonObject addToCart(Customer c, String code, int quantity) {
        Catalog.Item item = catalog.item(code == null ? "" : code);
        if (item == null) {
            throw new ApiError(400, "UnknownIdentifierError", "No product " + code);
        }
        if (quantity < 1) {
            throw new ApiError(400, "ValidationError", "Quantity must be at least 1");
        }
        CartEntry entry = c.cart.stream().filter(e -> e.code.equals(item.code())).findFirst().orElse(null);
        int inCart = entry == null ? 0 : entry.quantity;
        int added = Math.min(quantity, Catalog.stock(item, "online") - inCart);
        if (added <= 0) {
            throw new ApiError(400, "InsufficientStockError", "Not enough stock for " + item.code());
        }
        if (entry == null) {
            entry = new CartEntry(item.code(), 0);
            c.cart.add(entry);
        }
        entry.quantity += added;
        return obj("statusCode", added == quantity ? "success" : "lowStock", "quantityAdded", added,
                "quantity", entry.quantity, "entry", entryJson(c.cart.indexOf(entry), entry));
    }

    JsonObject updateEntry(Customer c, int index, int quantity) {
        CartEntry entry = entry(c, index);
        if (quantity <= 0) {
            c.cart.remove(index);
        } else {
            entry.quantity = Math.min(quantity, Catalog.stock(catalog.item(entry.code), "online"));
        }
        return obj("statusCode", quantity > 0 && entry.quantity < quantity ? "lowStock" : "success",
                "quantity", quantity <= 0 ? 0 : entry.quantity);
    }

    void removeEntry(Customer c, int index) {
        entry(c, index);
        c.cart.remove(index);
    }

    private CartEntry entry(Customer c, int index) {
        if (index < 0 || index >= c.cart.size()) {
            throw new ApiError(400, "CartEntryError", "No cart entry " + index);
        }
        return c.cart.get(index);
    }

    private JsonObject entryJson(int index, CartEntry e) {
        Catalog.Item item = catalog.item(e.code);
        return obj("entryNumber", index, "quantity", e.quantity, "product", catalog.variantProductJson(item),
                "basePrice", catalog.price(item.price()), "totalPrice", catalog.price(item.price() * e.quantity),
                "finalEntryPrice", catalog.price(item.price() * e.quantity), "giftWrapAvailable", false);
    }

    /** Cart: entries with prices from the catalogue, totals = sum of price x quantity. */
    JsonObject cartJson(Customer c) {
        JsonArray entries = new JsonArray();
        double total = 0;
        int units = 0;
        for (int i = 0; i < c.cart.size(); i++) {
            CartEntry e = c.cart.get(i);
            entries.add(entryJson(i, e));
            total += catalog.item(e.code).price() * e.quantity;
            units += e.quantity;
        }
        return obj("code", "cart-" + Integer.toHexString(c.uid.hashCode()), "entries", entries, "totalUnitCount", units,
                "subTotal", catalog.price(total), "totalPrice", catalog.price(total),
                "totalTax", catalog.price(total - total / (1 + taxRate)), "totalDiscounts", catalog.price(0),
                "estimatedEarnedPoints", (int) Math.floor(total), "appliedVouchers", new JsonArray());
    }

    // ---- wish lists ------------------------------------------------------------------------

    void createWishList(Customer c, String name, String description) {
        if (name == null || name.isBlank()) {
            throw new ApiError(400, "ValidationError", "A wish list needs a name");
        }
        if (c.wishLists.stream().anyMatch(w -> w.name.equals(name))) {
            throw new ApiError(400, "DuplicateWishListError", "A wish list named " + name + " exists");
        }
        c.wishLists.add(new WishList(name, description));
    }

    void addToWishList(Customer c, String name, String productCode, int desired) {
        WishList list = c.wishLists.stream().filter(w -> w.name.equals(name)).findFirst()
                .orElseThrow(() -> new ApiError(404, "UnknownIdentifierError", "No wish list " + name));
        Catalog.Item item = catalog.item(productCode == null ? "" : productCode);
        if (item == null) {
            throw new ApiError(400, "UnknownIdentifierError", "No product " + productCode);
        }
        list.entries.merge(item.code(), Math.max(1, desired), Integer::sum);
        list.added.putIfAbsent(item.code(), new Date());
    }

    JsonArray wishListsJson(Customer c) {
        JsonArray lists = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        for (WishList w : c.wishLists) {
            JsonArray entries = new JsonArray();
            w.entries.forEach((code, desired) -> {
                Catalog.Item item = catalog.item(code);
                entries.add(obj("addedDate", format.format(w.added.get(code)), "desired", desired, "received", 0,
                        "baseProduct", catalog.productJson(item.product()), "variantProduct", catalog.variantProductJson(item)));
            });
            lists.add(obj("pk", Integer.toHexString((c.uid + w.name).hashCode()), "name", w.name,
                    "description", w.description, "defaultList", c.wishLists.indexOf(w) == 0, "entries", entries));
        }
        return lists;
    }

    // ---- orders ----------------------------------------------------------------------------

    List<JsonObject> orders(Customer c) {
        return orders.stream().filter(o -> c.uid.equals(str(o, "customer"))).toList();
    }

    JsonObject order(Customer c, String code) {
        return orders(c).stream().filter(o -> code.equals(str(o, "code"))).findFirst()
                .orElseThrow(() -> new ApiError(404, "UnknownIdentifierError", "No order " + code));
    }

    private double orderSubTotal(JsonObject o) {
        double sum = 0;
        for (JsonElement e : o.getAsJsonArray("entries")) {
            sum += catalog.item(str(e, "product")).price() * e.getAsJsonObject().get("quantity").getAsInt();
        }
        return sum;
    }

    JsonObject orderHistoryJson(Customer c, JsonObject o) {
        double total = orderSubTotal(o) + o.get("deliveryCost").getAsDouble();
        int units = 0;
        for (JsonElement e : o.getAsJsonArray("entries")) {
            units += e.getAsJsonObject().get("quantity").getAsInt();
        }
        return obj("code", str(o, "code"), "placed", str(o, "placed"), "statusDisplay", str(o, "status"),
                "consignmentStatusCode", str(o, "status"), "articlesNumber", String.valueOf(units),
                "total", catalog.price(total), "totalPricePriceData", catalog.price(total),
                "totalPrice", Math.round(total * 100) / 100.0, "deliveryAddress", addressJson(address(c, str(o, "address"))));
    }

    JsonObject orderDetailJson(Customer c, JsonObject o) {
        double subTotal = orderSubTotal(o);
        double delivery = o.get("deliveryCost").getAsDouble();
        double total = subTotal + delivery;
        JsonArray entries = new JsonArray();
        int units = 0;
        for (JsonElement e : o.getAsJsonArray("entries")) {
            Catalog.Item item = catalog.item(str(e, "product"));
            int quantity = e.getAsJsonObject().get("quantity").getAsInt();
            units += quantity;
            entries.add(obj("product", catalog.variantProductJson(item), "quantity", quantity,
                    "basePrice", catalog.price(item.price()), "totalPrice", catalog.price(item.price() * quantity),
                    "finalEntryPrice", catalog.price(item.price() * quantity)));
        }
        JsonObject address = addressJson(address(c, str(o, "address")));
        JsonObject mode = obj("code", "standard", "name", "Standard delivery", "deliveryCost", catalog.price(delivery));
        return obj("code", str(o, "code"), "statusDisplay", str(o, "status"), "entries", entries, "totalItems", units,
                "subTotal", catalog.price(subTotal), "deliveryCost", catalog.price(delivery), "deliveryMode", mode,
                "deliveryModeDisplayName", "Standard delivery", "totalPrice", catalog.price(total),
                "totalPriceWithTax", catalog.price(total), "totalTax", catalog.price(total - total / (1 + taxRate)),
                "totalDiscounts", catalog.price(0), "orderDiscounts", catalog.price(0), "deliveryAddress", address, "paymentAddress", address,
                "igcTrackingUrl", str(o, "trackingUrl"));
    }

    // ---- reviews ---------------------------------------------------------------------------

    JsonObject reviewsJson(String productCode, String voter, int startIndex, int amount, String sort) {
        List<JsonObject> list = new ArrayList<>(catalog.reviews(productCode));
        String s = sort == null ? "" : sort.toUpperCase();
        if (s.contains("RAT") || s.contains("NOTE")) {
            list.sort((a, b) -> Integer.compare(a.get("rating").getAsInt(), b.get("rating").getAsInt()));
            // lowest first when LOW comes before HIGH in the key (RATING_LOWEST_TO_HIGHEST)
            if (!s.contains("LOW") || (s.contains("HIGH") && s.indexOf("HIGH") < s.indexOf("LOW"))) {
                java.util.Collections.reverse(list);
            }
        } else if (s.contains("HELPFUL") || s.contains("USEFUL")) {
            list.sort((a, b) -> votes(usefulVotes, str(b, "code")) - votes(usefulVotes, str(a, "code")));
        } else {
            list.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
            if (s.contains("OLDEST")) {
                java.util.Collections.reverse(list);
            }
        }
        JsonArray reviews = new JsonArray();
        int end = Math.min(list.size(), Math.max(0, startIndex) + (amount > 0 ? amount : 10));
        for (int i = Math.max(0, startIndex); i < end; i++) {
            JsonObject json = list.get(i).deepCopy();
            String code = str(json, "code");
            json.remove("product");
            String selected = usefulVotes.getOrDefault(code, Set.of()).contains(voter) ? "USEFUL"
                    : uselessVotes.getOrDefault(code, Set.of()).contains(voter) ? "NOT_USEFUL" : null;
            reviews.add(put(json, "usefulness", obj("upVoteCount", votes(usefulVotes, code),
                            "downVoteCount", votes(uselessVotes, code), "selectedVote", selected),
                    "alreadyReported", reports.getOrDefault(code, Set.of()).contains(voter)));
        }
        return obj("reviews", reviews, "total", list.size());
    }

    private static int votes(Map<String, Set<String>> votes, String review) {
        return votes.getOrDefault(review, Set.of()).size();
    }

    void vote(String productCode, String reviewCode, String voter, boolean useful) {
        review(productCode, reviewCode);
        usefulVotes.computeIfAbsent(reviewCode, k -> new HashSet<>()).remove(voter);
        uselessVotes.computeIfAbsent(reviewCode, k -> new HashSet<>()).remove(voter);
        (useful ? usefulVotes : uselessVotes).get(reviewCode).add(voter);
    }

    void report(String productCode, String reviewCode, String voter) {
        review(productCode, reviewCode);
        reports.computeIfAbsent(reviewCode, k -> new HashSet<>()).add(voter);
    }

    private void review(String productCode, String reviewCode) {
        if (catalog.reviews(productCode).stream().noneMatch(r -> reviewCode.equals(str(r, "code")))) {
            throw new ApiError(404, "UnknownIdentifierError", "No review " + reviewCode);
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    static Date parseDate(String s) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(s);
        } catch (ParseException e) {
            throw new IllegalStateException("Bad date in data file: " + s, e);
        }
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static String first(Map<String, String> form, String... keys) {
        for (String key : keys) {
            if (form.get(key) != null && !form.get(key).isBlank()) {
                return form.get(key);
            }
        }
        return null;
    }
}
