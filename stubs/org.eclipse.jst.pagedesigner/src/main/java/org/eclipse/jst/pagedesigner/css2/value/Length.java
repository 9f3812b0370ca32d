// Stand-in for Length of JSF Tools' Web Page Editor: a computed length in pixels, or a percentage.
package org.eclipse.jst.pagedesigner.css2.value;

public class Length {
    private final int value;
    private final boolean percentage;

    public Length(int value, boolean percentage) {
        this.value = value;
        this.percentage = percentage;
    }

    public int getValue() {
        return value;
    }

    public boolean isPercentage() {
        return percentage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Length && ((Length) o).value == value && ((Length) o).percentage == percentage;
    }

    @Override
    public int hashCode() {
        return percentage ? -value : value;
    }

    @Override
    public String toString() {
        return value + (percentage ? "%" : "px"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
