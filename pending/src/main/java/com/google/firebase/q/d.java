/*
 * Builds a space-separated "name/version" string from the container's set of g_2 entries once, at
 * construction. Each call to a() then appends the entries currently held by the e_2 registry. The
 * static b() declares the set dependency and supplies the factory that passes that set together
 * with e_2.a().
 */
package com.google.firebase.q;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins the registered library versions, and those of the global registry, into one string.
 */
public class d implements i_2 {
    private final String a;
    private final e_2 b;

    d(Set<g_2> versions, e_2 registry) {
        // Formatted once, so later calls to a() reuse this string rather than re-reading the set.
        this.a = d(versions);
        this.b = registry;
    }

    public static Component<i_2> b() {
        return Component.builder(i_2.class)
                .add(Dependency.setOf(g_2.class))
                .factory(container -> new d(container.setOf(g_2.class), e_2.a()))
                .build();
    }

    // Formats each version as "name/version", separated by spaces.
    private static String d(Set<g_2> versions) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<g_2> iter = versions.iterator(); iter.hasNext(); ) {
            g_2 version = iter.next();
            builder.append(version.b());
            builder.append('/');
            builder.append(version.c());
            if (iter.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String a() {
        if (b.b().isEmpty()) {
            return a;
        }
        // For example, a stored "x/1 y/2" and a registry holding z/3 give "x/1 y/2 z/3"; when the
        // registry is empty, the stored string is returned alone.
        return a + ' ' + d(b.b());
    }
}
