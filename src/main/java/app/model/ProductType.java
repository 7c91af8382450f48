/*
 * Lists eight product categories, each carrying a lowercase label that getLabel returns; EYEBROW's
 * label is "brow", not its constant name.
 */
package app.model;

/**
 * Product types.
 * */
public enum ProductType {

    MASCARA("mascara"),

    EYELINER("eyeliner"),

    EYESHADOW("eyeshadow"),

    EYEBROW("brow"),

    LIPCOLOR("lipcolor"),

    LIPLINER("lipliner"),

    BLUSH("blush"),

    FOUNDATION("foundation");

    private final String value;

    public final String getLabel() {
        return this.value;
    }

    ProductType(String value) {
        this.value = value;
    }
}
