/*
 * Wraps the factory of each named component from a registrar so that building it is bracketed by
 * c.b(name) before and c.a() after, and returns the components in registrar order.
 */
package app.flags;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * A {s} which wraps the factory of every named {o_2} so that its creation runs between c.b and c.a.
 */
public class b implements ComponentRegistrarProcessor {

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> processed = new ArrayList<>();
        for (Component<?> component : registrar.getComponents()) {
            final String name = component.getName();
            // Components with a null name are added unchanged.
            if (name != null) {
                @SuppressWarnings("unchecked")
                final Component<Object> original = (Component<Object>) component;
                component = original.withFactory((container) -> {
                    // The finally block makes c.a() run even when the original factory throws.
                    try {
                        c.b(name);
                        return original.getFactory().create(container);
                    } finally {
                        c.a();
                    }
                });
            }
            processed.add(component);
        }
        return processed;
    }

}
