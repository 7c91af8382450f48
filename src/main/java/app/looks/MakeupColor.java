/*
 * An immutable value: two colours are equal when both the value string and the intensity match,
 * and hashCode is built from the same two fields.
 */
package app.looks;

import java.util.Objects;

/**
 * A make-up colour: the colour value as given by the catalog (e.g. "#B0304A") and the intensity
 * it is applied with.
 */
public final class MakeupColor {
    private final String value;
    private final float intensity;

    public MakeupColor(String value, float intensity) {
        this.value = value;
        this.intensity = intensity;
    }

    public final String getValue() {
        return value;
    }

    public final float getIntensity() {
        return intensity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MakeupColor)) {
            return false;
        }
        MakeupColor other = (MakeupColor) o;
        // Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, which keeps
        // equals consistent with Float.hashCode.
        return Objects.equals(value, other.value) && Float.compare(intensity, other.intensity) == 0;
    }

    @Override
    public int hashCode() {
        // Example: a null value hashes as 0, so the result is just the intensity's hash.
        return Objects.hashCode(value) * 31 + Float.hashCode(intensity);
    }

    @Override
    public String toString() {
        return "MakeupColor(value=" + value + ", intensity=" + intensity + ")";
    }
}
