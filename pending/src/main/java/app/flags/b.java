package app.flags;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.o_2;
import com.google.firebase.components.s;

import java.util.ArrayList;
import java.util.List;

/**
 * A {s} which wraps the factory of every named {o_2} so that its creation runs between c.b and c.a.
 */
public class b implements s {

    @Override
    public List<o_2<?>> a(ComponentRegistrar registrar) {
        List<o_2<?>> processed = new ArrayList<>();
        for (o_2<?> component : registrar.getComponents()) {
            final String name = component.e();
            // Components without a name keep their original factory.
            if (name != null) {
                @SuppressWarnings("unchecked")
                final o_2<Object> original = (o_2<Object>) component;
                // The original factory is captured before p replaces it, so the wrapper calls the
                // old factory rather than itself.
                component = original.p((container) -> {
                    try {
                        c.b(name);
                        return original.d().a(container);
                    } finally {
                        c.a();
                    }
                });
            }
            // Output order matches the registrar's component order.
            processed.add(component);
        }
        return processed;
    }

}
