/*
 * Creates set components that contribute g_2 entries: either a fixed library/version pair or one
 * whose version is computed from the Context.
 */
package com.google.firebase.q;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/**
 * Provides methods for constructing {@link Component}s for {@link g_2}
 * instances.
 */
public class h_2 {

    public static Component<?> a(String library, String version) {
        return Component.intoSet(g_2.a(library, version), g_2.class);
    }

    /**
     * The version is resolved only when the container builds the set, by calling extractor.a on
     * the required Context.
     */
    public static Component<?> b(String library, a<Context> extractor) {
        return Component.intoSetBuilder(g_2.class).add(Dependency.required(Context.class))
                .factory(container -> g_2.a(library, extractor.a(container.get(Context.class)))).build();
    }

    public interface a<T> {
        String a(T input);
    }

}
