/*
 * Captures List<Component> as a runtime type so Gson can parse the wishlist category config.
 */
package app.ui.fragment;

import com.google.gson.reflect.TypeToken;
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse;

import java.util.List;

final public class CategoryTypeToken extends TypeToken<List<? extends NavigationMenuResponse.Component>> {
    CategoryTypeToken() {}
}
