package app.curve;

/**
 * Mutable point. CurveUtil expects x and y on a 0 to 255 scale.
 */
public class ControlPoint {
    public float x;
    public float y;

    /**
     * @param x - x value of the point
     * @param y - y value of the point
     */
    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
