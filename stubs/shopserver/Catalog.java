// Stand-in for the shop's REST back end (not the real server): the catalogue of the shopserver
// stand-in. It turns the products of the data file into the JSON the app's models read, and does
// text search, facet filters, facet counts, sorting and paging over them.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Catalog {

    /** A product of the data file and one of its variants. */
    record Item(JsonObject product, JsonObject variant) {
        String code() {
            return variant.get("code").getAsString();
        }

        double price() {
            return variant.get("price").getAsDouble();
        }
    }

    /**
     * A parsed q string. The app builds "freeText:sort:facet:value:facet:value...", e.g.
     * ":relevance:brand:lumen" or ":relevance:finalPriceFacet:[15 TO 40]". Where the second part is no
     * sort, the pairs start there, as in ":finalPriceFacet:[6 TO 9]" set on a list with no query yet.
     */
    record Query(String text, String sort, List<String[]> filters) {
        static Query parse(String q, String text, String sort) {
            String[] parts = q == null ? new String[0] : q.split(":", -1);
            String freeText = parts.length > 0 ? parts[0].trim() : "";
            if (freeText.isEmpty() && text != null) {
                freeText = text.trim();
            }
            String qSort = parts.length > 1 && !parts[1].isBlank() ? parts[1].trim() : null;
            boolean noSort = qSort != null && Arrays.stream(SORTS).noneMatch(s -> s[0].equals(qSort));
            List<String[]> filters = new ArrayList<>();
            for (int i = noSort ? 1 : 2; i + 1 < parts.length; i += 2) {
                if (!parts[i].isBlank()) {
                    filters.add(new String[]{parts[i].trim(), parts[i + 1].trim().replace("%23", "#")});
                }
            }
            String chosen = sort != null && !sort.isBlank() ? sort : qSort != null && !noSort ? qSort : "relevance";
            return new Query(freeText, chosen, filters);
        }

        /** The q string for this query with one facet value added or, if present, removed. */
        String toggled(String facet, String value) {
            StringBuilder sb = new StringBuilder(text).append(':').append(sort);
            boolean removed = false;
            for (String[] f : filters) {
                if (f[0].equals(facet) && (f[1].equals(value) || facet.equals("finalPriceFacet"))) {
                    removed = f[1].equals(value);
                    continue;
                }
                sb.append(':').append(f[0]).append(':').append(encode(f));
            }
            if (!removed) {
                sb.append(':').append(facet).append(':').append(encode(new String[]{facet, value}));
            }
            return sb.toString();
        }

        private static String encode(String[] filter) {
            return filter[0].equals("colorGroup") ? filter[1].replace("#", "%23") : filter[1];
        }

        boolean selected(String facet, String value) {
            return filters.stream().anyMatch(f -> f[0].equals(facet) && f[1].equals(value));
        }
    }

    static final String[][] SORTS = {
            {"relevance", "Relevance"}, {"topRated", "Top rated"}, {"price-asc", "Price (lowest first)"},
            {"price-desc", "Price (highest first)"}, {"name-asc", "Name (A-Z)"}, {"newest", "Newest"},
            {"ranking", "Best sellers"}};

    private final String currency;
    private final List<JsonObject> products = new ArrayList<>();
    private final Map<String, JsonObject> productsByCode = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, String> brandNames = new LinkedHashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, String> parents = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> reviews = new LinkedHashMap<>();

    Catalog(JsonObject data) {
        currency = data.get("currency").getAsString();
        for (JsonElement b : data.getAsJsonArray("brands")) {
            brandNames.put(str(b, "code"), str(b, "name"));
        }
        for (JsonElement c : data.getAsJsonArray("categories")) {
            indexCategory(c.getAsJsonObject(), null);
        }
        for (JsonElement r : data.getAsJsonArray("reviews")) {
            reviews.computeIfAbsent(str(r, "product"), k -> new ArrayList<>()).add(r.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.add(p);
            productsByCode.put(str(p, "code"), p);
            for (JsonElement v : p.getAsJsonArray("variants")) {
                items.put(str(v, "code"), new Item(p, v.getAsJsonObject()));
            }
        }
    }

    private void indexCategory(JsonObject c, String parent) {
        categories.put(str(c, "code"), c);
        if (parent != null) {
            parents.put(str(c, "code"), parent);
        }
        if (c.has("children")) {
            for (JsonElement child : c.getAsJsonArray("children")) {
                indexCategory(child.getAsJsonObject(), str(c, "code"));
            }
        }
    }

    // ---- look-ups -------------------------------------------------------------------------

    JsonObject product(String code) {
        Item item = items.get(code);
        return item != null ? item.product() : productsByCode.get(code);
    }

    JsonObject productByEan(String ean) {
        return items.values().stream().filter(i -> ean.equals(str(i.variant(), "ean")))
                .map(Item::product).findFirst().orElse(null);
    }

    /** The variant with this code; a product code stands for its first variant. */
    Item item(String code) {
        Item item = items.get(code);
        if (item == null && productsByCode.containsKey(code)) {
            JsonObject p = productsByCode.get(code);
            item = new Item(p, p.getAsJsonArray("variants").get(0).getAsJsonObject());
        }
        return item;
    }

    List<JsonObject> products() {
        return products;
    }

    List<JsonObject> reviews(String productCode) {
        return reviews.getOrDefault(productCode, List.of());
    }

    boolean isCategory(String code) {
        return categories.containsKey(code);
    }

    String brandName(String code) {
        return brandNames.get(code);
    }

    Map<String, String> brands() {
        return brandNames;
    }

    String currency() {
        return currency;
    }

    // ---- JSON of the app's models ----------------------------------------------------------

    JsonObject price(double value) {
        return obj("value", Math.round(value * 100) / 100.0, "currencyIso", currency, "priceType", "BUY",
                "formattedValue", String.format(Locale.FRANCE, "%.2f €", value));
    }

    /** storeOnly: none online, but some in a store. */
    static JsonObject stockJson(double level, boolean storeOnly) {
        return obj("stockLevel", level, "stockLevelStatus", stockStatus(level), "storeOnly", storeOnly);
    }

    static boolean inStoresOnly(Item item) {
        return stock(item, "online") <= 0
                && item.variant().getAsJsonObject("stock").entrySet().stream().anyMatch(e -> e.getValue().getAsInt() > 0);
    }

    static String stockStatus(double level) {
        return level <= 0 ? "outOfStock" : level <= 5 ? "lowStock" : "inStock";
    }

    /** ProductCategory: the node with its children, counting the products under each. */
    JsonObject categoryJson(JsonObject c) {
        String code = str(c, "code");
        JsonObject json = obj("code", code, "name", str(c, "name"), "url", "/c/" + code,
                "mobileAppImageUrl", "/img/cat-" + code + ".png", "rootCategoryCode", root(code),
                "count", products.stream().filter(p -> inCategory(p, code)).count());
        JsonArray children = new JsonArray();
        if (c.has("children")) {
            for (JsonElement child : c.getAsJsonArray("children")) {
                children.add(categoryJson(child.getAsJsonObject()));
            }
        }
        json.add("childCategories", children);
        return json;
    }

    /** The whole tree under one root node, as getCategories returns it. */
    JsonObject categoryTree() {
        JsonObject root = obj("code", "root", "name", "Catalogue", "count", products.size());
        JsonArray children = new JsonArray();
        for (JsonObject c : categories.values()) {
            if (!parents.containsKey(str(c, "code"))) {
                children.add(categoryJson(c));
            }
        }
        root.add("childCategories", children);
        return root;
    }

    JsonObject categoryJson(String code) {
        return categoryJson(categories.get(code));
    }

    /** The names from the root down to the category, the category's own in bold: "Make-up &gt; <b>Lips</b>". */
    String breadcrumbs(String code) {
        String crumbs = "<b>" + str(categories.get(code), "name") + "</b>";
        for (String c = parents.get(code); c != null; c = parents.get(c)) {
            crumbs = str(categories.get(c), "name") + " &gt; " + crumbs;
        }
        return crumbs;
    }

    /** Product, with its variants as variantOptions and its price the lowest variant price. */
    JsonObject productJson(JsonObject p) {
        String code = str(p, "code");
        JsonArray variants = p.getAsJsonArray("variants");
        Item cheapest = null;
        double onlineStock = 0;
        boolean storeOnly = true;
        String defaultVariant = null;
        JsonArray options = new JsonArray();
        JsonArray matrix = new JsonArray();
        for (JsonElement e : variants) {
            Item item = new Item(p, e.getAsJsonObject());
            if (cheapest == null || item.price() < cheapest.price()) {
                cheapest = item;
            }
            int stock = stock(item, "online");
            onlineStock += stock;
            if (defaultVariant == null && stock > 0) {
                defaultVariant = item.code();
            }
            storeOnly &= inStoresOnly(item);
            JsonObject option = variantOptionJson(item);
            options.add(option);
            String type = str(option, "variantType");
            matrix.add(obj("isLeaf", true, "parentVariantCategory", obj("code", type, "name", type),
                    "variantValueCategory", obj("code", "color".equals(type) ? str(option, "colorHexCode") : item.code(),
                            "name", str(option, "color".equals(type) ? "colorDescription" : "variantSize")),
                    "variantOption", option));
        }
        String brand = str(p, "brand");
        JsonObject json = obj("code", code, "name", str(p, "name"), "rangeName", str(p, "name"), "description", str(p, "description"),
                "url", "/" + str(p, "category") + "/p/" + code, "brandName", brandNames.get(brand),
                "brandData", obj("code", brand, "name", brandNames.get(brand)));
        JsonArray hierarchy = new JsonArray();
        for (String c = str(p, "category"); c != null; c = parents.get(c)) {
            hierarchy.add(c);
        }
        json.add("categoryHierarchy", hierarchy);
        prices(json, "price", cheapest);
        JsonArray images = new JsonArray();
        for (JsonElement url : p.getAsJsonArray("images")) {
            images.add(image(url.getAsString(), str(p, "name")));
        }
        for (JsonElement url : p.getAsJsonArray("images")) {
            images.add(obj("url", url.getAsString(), "format", "zoom", "imageType", "GALLERY", "altText", str(p, "name")));
        }
        json.add("images", images);
        json.add("thumbnailImage", images.get(0));
        json.addProperty("thumbnailURL", p.getAsJsonArray("images").get(0).getAsString());
        addRatings(json, code);
        put(json, "eanCode", str(cheapest.variant(), "ean"), "purchasable", onlineStock > 0, "stock", stockJson(onlineStock, storeOnly),
                "defaultVariantCode", defaultVariant != null ? defaultVariant : cheapest.code(),
                "igcVariantType", cheapest.variant().has("colour") ? "color" : "size",
                "variantsNumber", variants.size(), "variantOptions", options, "variantMatrix", matrix);
        return json;
    }

    /** The product as one variant of it: the code, price, EAN and stock of that variant. */
    JsonObject variantProductJson(Item item) {
        JsonObject json = productJson(item.product());
        int level = stock(item, "online");
        put(json, "code", item.code(), "baseProduct", str(item.product(), "code"),
                "eanCode", str(item.variant(), "ean"), "stock", stockJson(level, inStoresOnly(item)), "purchasable", level > 0);
        if (item.variant().has("size")) {
            // a size such as "50 ml" is the variant's content: its amount and its unit
            String[] content = str(item.variant(), "size").split(" ", 2);
            put(json, "contentSize", content[0], "contentUnit", content[1]);
        }
        return prices(json, "price", item);
    }

    /**
     * The regular price under the given name: the variant's price, or its former price (oldPrice)
     * when the data has one; the variant's price then goes in igcMarkDownPrice, which the app shows
     * as the price to pay beside the regular one struck through.
     */
    private JsonObject prices(JsonObject json, String name, Item item) {
        JsonElement former = item.variant().get("oldPrice");
        return put(json, name, price(former != null ? former.getAsDouble() : item.price()),
                "igcMarkDownPrice", former != null ? price(item.price()) : null);
    }

    private JsonObject variantOptionJson(Item item) {
        JsonObject v = item.variant();
        int level = stock(item, "online");
        JsonObject json = prices(obj("code", item.code(), "ean", str(v, "ean"),
                "stock", stockJson(level, inStoresOnly(item)), "qualitativeStock", stockStatus(level)), "priceData", item);
        if (v.has("colour")) {
            put(json, "variantType", "color", "colorDescription", str(v, "colour"), "colorHexCode", str(v, "colourHex"),
                    "igcVariantOptionQualifiers", obj("colour", str(v, "colour")));
        } else {
            put(json, "variantType", "size", "variantSize", str(v, "size"),
                    "igcVariantOptionQualifiers", obj("size", str(v, "size")));
        }
        return json;
    }

    JsonObject image(String url, String alt) {
        return obj("url", url, "format", "product", "imageType", "PRIMARY", "altText", alt);
    }

    private void addRatings(JsonObject json, String code) {
        List<JsonObject> list = reviews(code);
        int[] scores = new int[6];
        double sum = 0;
        for (JsonObject r : list) {
            int rating = r.get("rating").getAsInt();
            scores[rating]++;
            sum += rating;
        }
        put(json, "numberOfReviews", list.size(),
                "averageRating", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0,
                "ratingDistribution", obj("score1", scores[1], "score2", scores[2], "score3", scores[3],
                        "score4", scores[4], "score5", scores[5]));
    }

    double averageRating(JsonObject p) {
        return reviews(str(p, "code")).stream().mapToInt(r -> r.get("rating").getAsInt()).average().orElse(0);
    }

    static int stock(Item item, String where) {
        JsonObject stock = item.variant().getAsJsonObject("stock");
        return stock.has(where) ? stock.get(where).getAsInt() : 0;
    }

    double minPrice(JsonObject p) {
        double min = Double.MAX_VALUE;
        for (JsonElement v : p.getAsJsonArray("variants")) {
            min = Math.min(min, v.getAsJsonObject().get("price").getAsDouble());
        }
        return min;
    }

    // ---- search ----------------------------------------------------------------------------

    boolean inCategory(JsonObject p, String category) {
        for (String c = str(p, "category"); c != null; c = parents.get(c)) {
            if (c.equals(category)) {
                return true;
            }
        }
        return false;
    }

    private String root(String code) {
        String c = code;
        while (parents.containsKey(c)) {
            c = parents.get(c);
        }
        return c;
    }

    /** Every word of the text appears in the name, brand or description. */
    boolean matchesText(JsonObject p, String text) {
        if (text == null || text.isBlank()) {
            return true;
        }
        String haystack = (str(p, "name") + " " + brandNames.get(str(p, "brand")) + " " + str(p, "description"))
                .toLowerCase(Locale.ROOT);
        for (String word : text.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Values of one facet are alternatives (OR); different facets must all match (AND). */
    boolean matchesFilters(JsonObject p, List<String[]> filters) {
        Map<String, List<String>> byFacet = new LinkedHashMap<>();
        for (String[] f : filters) {
            byFacet.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f[1]);
        }
        for (Map.Entry<String, List<String>> facet : byFacet.entrySet()) {
            if (facet.getValue().stream().noneMatch(value -> matchesFilter(p, facet.getKey(), value))) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesFilter(JsonObject p, String facet, String value) {
        switch (facet) {
            case "brand":
                return value.equals(str(p, "brand"));
            case "category":
                return inCategory(p, value);
            case "colorGroup":
                for (JsonElement v : p.getAsJsonArray("variants")) {
                    if (value.equalsIgnoreCase(str(v, "colourHex"))) {
                        return true;
                    }
                }
                return false;
            case "finalPriceFacet": {
                double[] range = range(value);
                double price = minPrice(p);
                return range != null && price >= range[0] && price <= range[1];
            }
            case "averageRatingRangeFacet": {
                double[] range = range(value);
                double rating = averageRating(p);
                return range != null ? rating >= range[0] && rating <= range[1] : rating >= parse(value);
            }
            default:
                return false;
        }
    }

    /** "[15 TO 40]" as {15, 40}, or null. */
    private static double[] range(String value) {
        String v = value.replace("[", "").replace("]", "").trim();
        String[] bounds = v.split("\\s+TO\\s+");
        if (bounds.length != 2) {
            return null;
        }
        return new double[]{parse(bounds[0]), parse(bounds[1])};
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    List<JsonObject> sorted(List<JsonObject> list, String sort, String text) {
        Comparator<JsonObject> bySales = Comparator.comparingInt((JsonObject p) -> p.get("sales").getAsInt()).reversed();
        Comparator<JsonObject> order = switch (sort) {
            case "topRated" -> Comparator.comparingDouble(this::averageRating).reversed();
            case "price-asc" -> Comparator.comparingDouble(this::minPrice);
            case "price-desc" -> Comparator.comparingDouble(this::minPrice).reversed();
            case "name-asc" -> Comparator.comparing((JsonObject p) -> str(p, "name"));
            case "newest" -> Comparator.comparing((JsonObject p) -> str(p, "added")).reversed();
            case "ranking" -> bySales;
            default -> Comparator.comparingInt((JsonObject p) -> nameHit(p, text) ? 0 : 1).thenComparing(bySales);
        };
        List<JsonObject> result = new ArrayList<>(list);
        result.sort(order);
        return result;
    }

    private static boolean nameHit(JsonObject p, String text) {
        return text != null && !text.isBlank()
                && str(p, "name").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /** The products under a category or brand code (null = all) that match the query. */
    List<JsonObject> search(String scope, Query query) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject p : products) {
            boolean inScope = scope == null || scope.isBlank() || inCategory(p, scope) || scope.equals(str(p, "brand"));
            if (inScope && matchesText(p, query.text()) && matchesFilters(p, query.filters())) {
                result.add(p);
            }
        }
        return sorted(result, query.sort(), query.text());
    }

    /** ProductsPagination: one page of the matches with their facets and the sort options. */
    JsonObject page(List<JsonObject> matches, Query query, int page, int pageSize) {
        int size = pageSize > 0 ? pageSize : 20;
        JsonArray results = new JsonArray();
        for (int i = page * size; i < Math.min(matches.size(), (page + 1) * size); i++) {
            results.add(productJson(matches.get(i)));
        }
        JsonArray sorts = new JsonArray();
        for (String[] s : SORTS) {
            sorts.add(obj("code", s[0], "name", s[1], "selected", s[0].equals(query.sort())));
        }
        return obj("results", results, "pagination", pagination(page, size, matches.size(), query.sort()),
                "sorts", sorts, "facets", facets(matches, query), "freeTextSearch", query.text());
    }

    /** Facets counted over the matching products; each value carries the q that toggles it. */
    JsonArray facets(List<JsonObject> matches, Query query) {
        Map<String, Integer> brands = new TreeMap<>();
        Map<String, Integer> cats = new TreeMap<>();
        Map<String, Integer> colours = new TreeMap<>();
        Map<String, String> colourNames = new LinkedHashMap<>();
        Map<String, Integer> ratings = new TreeMap<>(Comparator.reverseOrder());
        double min = Double.MAX_VALUE;
        double max = 0;
        for (JsonObject p : matches) {
            brands.merge(str(p, "brand"), 1, Integer::sum);
            cats.merge(str(p, "category"), 1, Integer::sum);
            Set<String> hexes = new LinkedHashSet<>();
            for (JsonElement v : p.getAsJsonArray("variants")) {
                if (v.getAsJsonObject().has("colourHex")) {
                    hexes.add(str(v, "colourHex"));
                    colourNames.putIfAbsent(str(v, "colourHex"), str(v, "colour"));
                }
            }
            hexes.forEach(h -> colours.merge(h, 1, Integer::sum));
            double rating = averageRating(p);
            for (int stars = 1; stars <= 5; stars++) {
                if (rating >= stars) {
                    ratings.merge(String.valueOf(stars), 1, Integer::sum);
                }
            }
            min = Math.min(min, minPrice(p));
            max = Math.max(max, minPrice(p));
        }
        JsonArray facets = new JsonArray();
        facets.add(facet("brand", "Brand", true, false, brands, brandNames, query));
        Map<String, String> catNames = new LinkedHashMap<>();
        cats.keySet().forEach(c -> catNames.put(c, str(categories.get(c), "name")));
        facets.add(facet("category", "Category", false, true, cats, catNames, query));
        if (!colours.isEmpty()) {
            facets.add(facet("colorGroup", "Colour", true, false, colours, colourNames, query));
        }
        facets.add(facet("averageRatingRangeFacet", "Rating", false, false, ratings, Map.of(), query));
        if (!matches.isEmpty()) {
            Map<String, Integer> prices = new LinkedHashMap<>();
            prices.put(String.valueOf((int) Math.floor(min)), matches.size());
            prices.put(String.valueOf((int) Math.ceil(max)), matches.size());
            facets.add(facet("finalPriceFacet", "Price", false, false, prices, Map.of(), query));
        }
        return facets;
    }

    private static JsonObject facet(String code, String name, boolean multi, boolean category,
                                    Map<String, Integer> counts, Map<String, String> names, Query query) {
        JsonArray values = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            List<String> keys = new ArrayList<>(counts.keySet());
            String q = code.equals("finalPriceFacet")
                    ? query.toggled(code, "[" + keys.get(0) + " TO " + keys.get(keys.size() - 1) + "]")
                    : query.toggled(code, e.getKey());
            values.add(obj("code", e.getKey(), "name", names.getOrDefault(e.getKey(), e.getKey()), "count", e.getValue(),
                    "selected", query.selected(code, e.getKey()),
                    "query", obj("query", obj("value", q), "url", "/search?q=" + q)));
        }
        return obj("code", code, "name", name, "visible", true, "multiSelect", multi, "category", category, "values", values);
    }

    /** Pagination as the app's model names it; pages are counted from 0. */
    static JsonObject pagination(int page, int size, int total, String sort) {
        return obj("currentPage", page, "pageSize", size, "numberOfPages", (total + size - 1) / size,
                "totalNumberOfResults", total, "sort", sort);
    }

    /** A JSON object from name/value pairs: strings, numbers, booleans, JSON elements or null. */
    static JsonObject obj(Object... pairs) {
        return put(new JsonObject(), pairs);
    }

    static JsonObject put(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement e) {
                o.add(key, e);
            } else if (v instanceof Number n) {
                o.addProperty(key, n);
            } else if (v instanceof Boolean b) {
                o.addProperty(key, b);
            } else {
                o.add(key, v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    static String str(JsonElement e, String key) {
        JsonObject o = e.getAsJsonObject();
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
