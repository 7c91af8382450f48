/*
 * Passes a String through unchanged as a shared one-argument Kotlin function, arity 1 given to
 * Lambda, handed to the carrier delegate in SessionLog. identity rejects null, and invoke casts
 * its argument, so a non-String fails.
 */
package app.log;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CarrierIdentity extends Lambda implements Function1 {
    public static final CarrierIdentity INSTANCE = new CarrierIdentity();

    public final String identity(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it;
    }

    /**
     * Invokes the function.
     */
    @Override public Object invoke(Object p1) {
        return identity((String) p1);
    }

    public CarrierIdentity() {
        super(1);
    }
}
