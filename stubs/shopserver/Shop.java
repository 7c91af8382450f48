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
    }

    JsonObject customerJson(Customer c) {
        JsonObject json = c.profile.deepCopy();
        json.addProperty("uid", c.uid);
        json.addProperty("displayUid", c.uid);
        String name = (str(json, "firstName") + " " + str(json, "lastName")).replace("null", "").trim();
        json.addProperty("name", name);
        json.addProperty("fullName", name);
        JsonObject currency = new JsonObject();
        currency.addProperty("isocode", catalog.currency());
        json.add("currency", currency);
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
                address.addProperty(ADDRESS_FORM[i + 1], Boolean.parseBoolean(value));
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
        JsonObject json = a.deepCopy();
        String line1 = ((str(a, "streetNumber") == null ? "" : str(a, "streetNumber") + " ")
                + (str(a, "streetName") == null ? "" : str(a, "streetName"))).trim();
        json.addProperty("line1", line1);
        JsonObject country = new JsonObject();
        country.addProperty("isocode", str(a, "countryIso") == null ? "FR" : str(a, "countryIso"));
        json.add("country", country);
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
        JsonObject json = new JsonObject();
        json.addProperty("cardNumber", c.cardNumber);
        json.addProperty("points", card.get("points").getAsInt());
        json.addProperty("tierName", str(card, "tierName"));
        json.addProperty("tierStartDate", str(card, "tierStartDate"));
        return json;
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
        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", number);
        card.addProperty("zipCode", zipCode);
        card.addProperty("tierName", "privilege");
        card.addProperty("points", 0);
        card.addProperty("tierStartDate", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
        cards.put(number, card);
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
            JsonObject json = v.deepCopy();
            json.addProperty("currencyCode", catalog.currency());
            list.add(json);
        }
        return list;
    }

    // ---- personal offers -------------------------------------------------------------------

    JsonObject offerJson(Customer c, JsonObject o) {
        String number = str(o, "number");
        boolean activated = c != null && c.activatedOffers.contains(number);
        JsonObject json = new JsonObject();
        json.addProperty("number", number);
        json.addProperty("description", str(o, "description"));
        json.addProperty("activationRequired", o.get("activationRequired").getAsBoolean());
        json.addProperty("activated", activated || !o.get("activationRequired").getAsBoolean());
        json.addProperty("activationLimit", 1);
        json.addProperty("amountActivations", activated ? 1 : 0);
        json.addProperty("maximumRedemptions", 1);
        json.addProperty("redemptions", 0);
        json.addProperty("redeemed", false);
        json.addProperty("startDate", str(o, "validFrom"));
        json.addProperty("validFrom", str(o, "validFrom"));
        json.addProperty("validTo", str(o, "validTo"));
        json.addProperty("expirationDate", str(o, "validTo"));
        long hoursLeft = Math.max(0, (parseDate(str(o, "validTo")).getTime() - System.currentTimeMillis()) / 3_600_000L);
        json.addProperty("hoursLeft", hoursLeft);
        json.addProperty("daysLeft", hoursLeft / 24);
        json.addProperty("expirationNotification", hoursLeft < 24 * 7);
        JsonObject promo = new JsonObject();
        promo.addProperty("description", str(o, "description"));
        promo.addProperty("promoType", str(o, "promoType"));
        promo.addProperty("promoValue", str(o, "promoValue"));
        promo.addProperty("tileImageUrl", str(o, "tileImageUrl"));
        promo.addProperty("smallPromoImageUrl", str(o, "tileImageUrl"));
        promo.addProperty("expandedImageUrl", str(o, "tileImageUrl"));
        json.add("igcPromotionData", promo);
        return json;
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
                JsonObject json = b.getAsJsonObject().deepCopy();
                json.add("offers", mine);
                list.add(json);
            }
        }
        return list;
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
        JsonObject json = new JsonObject();
        json.addProperty("statusCode", added == quantity ? "success" : "lowStock");
        json.addProperty("quantityAdded", added);
        json.addProperty("quantity", entry.quantity);
        json.add("entry", entryJson(c.cart.indexOf(entry), entry));
        return json;
    }

    JsonObject updateEntry(Customer c, int index, int quantity) {
        CartEntry entry = entry(c, index);
        if (quantity <= 0) {
            c.cart.remove(index);
        } else {
            entry.quantity = Math.min(quantity, Catalog.stock(catalog.item(entry.code), "online"));
        }
        JsonObject json = new JsonObject();
        json.addProperty("statusCode", quantity > 0 && entry.quantity < quantity ? "lowStock" : "success");
        json.addProperty("quantity", quantity <= 0 ? 0 : entry.quantity);
        return json;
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
        JsonObject json = new JsonObject();
        json.addProperty("entryNumber", index);
        json.addProperty("quantity", e.quantity);
        json.add("product", catalog.variantProductJson(item));
        json.add("basePrice", catalog.price(item.price()));
        json.add("totalPrice", catalog.price(item.price() * e.quantity));
        json.add("finalEntryPrice", catalog.price(item.price() * e.quantity));
        json.addProperty("giftWrapAvailable", false);
        return json;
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
        JsonObject json = new JsonObject();
        json.addProperty("code", "cart-" + Integer.toHexString(c.uid.hashCode()));
        json.add("entries", entries);
        json.addProperty("totalUnitCount", units);
        json.add("subTotal", catalog.price(total));
        json.add("totalPrice", catalog.price(total));
        json.add("totalTax", catalog.price(total - total / (1 + taxRate)));
        json.add("totalDiscounts", catalog.price(0));
        json.addProperty("estimatedEarnedPoints", (int) Math.floor(total));
        json.add("appliedVouchers", new JsonArray());
        return json;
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
            JsonObject json = new JsonObject();
            json.addProperty("pk", Integer.toHexString((c.uid + w.name).hashCode()));
            json.addProperty("name", w.name);
            json.addProperty("description", w.description);
            json.addProperty("defaultList", c.wishLists.indexOf(w) == 0);
            JsonArray entries = new JsonArray();
            w.entries.forEach((code, desired) -> {
                Catalog.Item item = catalog.item(code);
                JsonObject entry = new JsonObject();
                entry.addProperty("addedDate", format.format(w.added.get(code)));
                entry.addProperty("desired", desired);
                entry.addProperty("received", 0);
                entry.add("baseProduct", catalog.productJson(item.product()));
                entry.add("variantProduct", catalog.variantProductJson(item));
                entries.add(entry);
            });
            json.add("entries", entries);
            lists.add(json);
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
        JsonObject json = new JsonObject();
        json.addProperty("code", str(o, "code"));
        json.addProperty("placed", str(o, "placed"));
        json.addProperty("statusDisplay", str(o, "status"));
        json.addProperty("consignmentStatusCode", str(o, "status"));
        json.addProperty("articlesNumber", String.valueOf(units));
        json.add("total", catalog.price(total));
        json.add("totalPricePriceData", catalog.price(total));
        json.addProperty("totalPrice", Math.round(total * 100) / 100.0);
        json.add("deliveryAddress", addressJson(address(c, str(o, "address"))));
        return json;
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
            JsonObject entry = new JsonObject();
            entry.add("product", catalog.variantProductJson(item));
            entry.addProperty("quantity", quantity);
            entry.add("basePrice", catalog.price(item.price()));
            entry.add("totalPrice", catalog.price(item.price() * quantity));
            entry.add("finalEntryPrice", catalog.price(item.price() * quantity));
            entries.add(entry);
        }
        JsonObject address = addressJson(address(c, str(o, "address")));
        JsonObject mode = new JsonObject();
        mode.addProperty("code", "standard");
        mode.addProperty("name", "Standard delivery");
        mode.add("deliveryCost", catalog.price(delivery));
        JsonObject json = new JsonObject();
        json.addProperty("code", str(o, "code"));
        json.addProperty("statusDisplay", str(o, "status"));
        json.add("entries", entries);
        json.addProperty("totalItems", units);
        json.add("subTotal", catalog.price(subTotal));
        json.add("deliveryCost", catalog.price(delivery));
        json.add("deliveryMode", mode);
        json.addProperty("deliveryModeDisplayName", "Standard delivery");
        json.add("totalPrice", catalog.price(total));
        json.add("totalPriceWithTax", catalog.price(total));
        json.add("totalTax", catalog.price(total - total / (1 + taxRate)));
        json.add("totalDiscounts", catalog.price(0));
        json.add("deliveryAddress", address);
        json.add("paymentAddress", address);
        json.addProperty("igcTrackingUrl", str(o, "trackingUrl"));
        return json;
    }

    // ---- reviews ---------------------------------------------------------------------------

    JsonObject reviewsJson(String productCode, String voter, int startIndex, int amount, String sort) {
        List<JsonObject> list = new ArrayList<>(catalog.reviews(productCode));
        String s = sort == null ? "" : sort.toUpperCase();
        if (s.contains("RAT") || s.contains("NOTE")) {
            list.sort((a, b) -> Integer.compare(a.get("rating").getAsInt(), b.get("rating").getAsInt()));
            if (!s.contains("LOW")) {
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
            json.addProperty("usefulness", votes(usefulVotes, code) - votes(uselessVotes, code));
            json.addProperty("alreadyReported", reports.getOrDefault(code, Set.of()).contains(voter));
            reviews.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("reviews", reviews);
        json.addProperty("total", list.size());
        return json;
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
