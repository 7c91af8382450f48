package app.flags;

/** Boolean build flags. */
public final class BuildFlags {
    /**
     * Parsed from the literal "true", so this flag is always true.
     */
    public static final boolean enabled = Boolean.parseBoolean("true");
}
