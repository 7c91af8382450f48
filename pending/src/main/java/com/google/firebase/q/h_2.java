package com.google.firebase.q;

import android.content.Context;

import com.google.firebase.components.o_2;
import com.google.firebase.components.v;

/**
 * Provides methods for constructing {@link o_2}s for {@link g_2}
 * instances.
 */
public class h_2 {

    /**
     * The version is fixed when registered. No dependencies are needed.
     */
    public static o_2<?> a(String library, String version) {
        return o_2.h(g_2.a(library, version), g_2.class);
    }

    /**
     * The version is computed from the Context when the component is created, not when it is
     * registered. This is why the Context is declared as a dependency.
     */
    public static o_2<?> b(String library, a<Context> extractor) {
        return o_2.i(g_2.class).b(v.j(Context.class))
                .f(container -> g_2.a(library, extractor.a(container.a(Context.class)))).d();
    }

    public interface a<T> {
        String a(T input);
    }

}
