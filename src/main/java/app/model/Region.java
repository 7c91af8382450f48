/*
 * Lists three face regions, each carrying a lowercase label that getLabel returns.
 */
package app.model;

/**
 * Face regions.
 * */

public enum Region {

    /**
     * Eyes */
    EYE("eye"),

    /**
     * Lips */
    LIP("lip"),

    /**
     * Face */
    FACE("face");

    private final String value;

    public final String getLabel() {
        return this.value;
    }

    Region(String value) {
        this.value = value;
    }
}
