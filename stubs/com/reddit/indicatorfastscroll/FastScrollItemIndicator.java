// Stand-in for Reddit's indicator-fast-scroll library (not served by any registry): the indicator an item is listed under in the fast scroller; only the text kind.
package com.reddit.indicatorfastscroll;

import java.util.Objects;

public abstract class FastScrollItemIndicator {
    private FastScrollItemIndicator() {}

    /** A text indicator; two are equal when their texts are. */
    public static final class Text extends FastScrollItemIndicator {
        private final String text;

        public Text(String text) { this.text = Objects.requireNonNull(text, "text"); }

        public String getText() { return text; }

        @Override
        public boolean equals(Object o) { return o instanceof Text && ((Text) o).text.equals(text); }

        @Override
        public int hashCode() { return text.hashCode(); }

        @Override
        public String toString() { return "Text(text=" + text + ")"; }
    }
}
