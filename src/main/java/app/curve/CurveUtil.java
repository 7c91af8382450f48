package app.curve;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.view.animation.PathInterpolator;

import java.util.Objects;

public final class CurveUtil {

    /**
     * Returns one control point per segment between consecutive knots, where n = knots.length - 1.
     * Callers use each point as a quadratic control point.
     */
    private static ControlPoint[] controlPoints(ControlPoint[] knots) {
        final int n = knots.length - 1;
        ControlPoint[] controls = new ControlPoint[n];

        // For example, knots (0,0) and (255,255) give the control point (85,85), one third of the
        // way along.
        if (n == 1) { // Special case: Bezier curve should be a straight line.
            // 3P1 = 2P0 + P3
            controls[0] = new ControlPoint((2 * knots[0].x + knots[1].x) / 3, (2 * knots[0].y + knots[1].y) / 3);
            return controls;
        }

        // Calculate first Bezier control points
        // Right hand side vector
        float[] rhs = new float[n];

        // Set right hand side X values
        for (int i = 1; i < n - 1; ++i) {
            rhs[i] = 4 * knots[i].x + 2 * knots[i + 1].x;
        }
        rhs[0] = knots[0].x + 2 * knots[1].x;
        rhs[n - 1] = (8 * knots[n - 1].x + knots[n].x) / 2.0f;
        // Get first control points X-values
        final float[] x = solveTridiagonal(rhs);

        // Set right hand side Y values
        for (int i = 1; i < n - 1; ++i) {
            rhs[i] = 4 * knots[i].y + 2 * knots[i + 1].y;
        }
        rhs[0] = knots[0].y + 2 * knots[1].y;
        rhs[n - 1] = (8 * knots[n - 1].y + knots[n].y) / 2.0f;
        // Get first control points Y-values
        final float[] y = solveTridiagonal(rhs);

        // Fill output arrays.
        for (int i = 0; i < n; ++i) {
            // First control point
            controls[i] = new ControlPoint(x[i], y[i]);
        }

        return controls;
    }

    /**
     * Build a lookup table that contains fixed number(256) of values that dictate how the channels must be
     * increased/decreased to achieve the look related to the curve.
     *
     * @param knots - knot points that are used to build a smooth curve.
     * @return an integer array of 256 entries that holds the LUT data(values range 0 to 255).
     */
    public static int[] buildLookupTable(ControlPoint[] knots) {
        // Needs at least two knots. An array of length 0 or 1 throws IllegalArgumentException.
        Objects.requireNonNull(knots, "Knots cannot be null");
        if ((knots.length - 1) < 1) {
            throw new IllegalArgumentException("Atleast two points are required");
        }
        // PathInterpolator exists from API 21. Older devices sample the same curve with
        // PathMeasure instead.
        if (Build.VERSION.SDK_INT >= 21) {
            return buildTableFromPath(knots);
        } else {
            return buildTableFromMeasure(knots);
        }
    }

    /**
     * Thomas algorithm for a tridiagonal system. The off-diagonals are 1, and the diagonal is 2 on
     * the first row, 4 in the middle rows and 3.5 on the last row. controlPoints only calls it
     * when n is 2 or more.
     */
    private static float[] solveTridiagonal(float[] rhs) {
        final int n = rhs.length;
        // the solution vector.
        float[] x = new float[n];

        // temp workspace.
        float[] tmp = new float[n];

        float b = 2.0f;
        x[0] = rhs[0] / b;

        // Decomposition and forward substitution.
        for (int i = 1; i < n; i++) {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0f : 3.5f) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }

        // Back substitution.
        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= tmp[n - i] * x[n - i];
        }

        return x;
    }

    private static int[] buildTableFromPath(ControlPoint[] knots) {
        ControlPoint[] controls = controlPoints(knots);

        final Path workingPath = new Path();
        workingPath.moveTo(0, 0);
        // Coordinates are divided by 255 because PathInterpolator works in the unit square from
        // (0,0) to (1,1).
        workingPath.lineTo((knots[0].x) / 255.0f, (knots[0].y) / 255.0f);
        workingPath.moveTo((knots[0].x) / 255.0f, (knots[0].y) / 255.0f);
        for (int i = 1; i < knots.length; i++) {
            workingPath.quadTo((controls[i - 1].x) / 255.0f, controls[i - 1].y / 255.0f, knots[i].x / 255.0f, knots[i].y / 255.0f);
            workingPath.moveTo(knots[i].x / 255.0f, knots[i].y / 255.0f);
        }
        workingPath.lineTo(1, 1);
        workingPath.moveTo(1, 1);
        final PathInterpolator pathInterpolator = new PathInterpolator(workingPath);
        float[] out = new float[256];
        for (int i = 0; i < 256; i++) {
            out[i] = pathInterpolator.getInterpolation(i / 255.0f) * 255;
        }

        // Pins both ends of the table to the first and last knot y values instead of the sampled
        // ones.
        out[0] = knots[0].y;
        out[out.length - 1] = knots[knots.length - 1].y;
        return toIntTable(out);
    }

    private static int[] buildTableFromMeasure(ControlPoint[] knots) {
        ControlPoint[] controls = controlPoints(knots);

        final Path workingPath = new Path();
        workingPath.moveTo(0, 0);
        workingPath.lineTo(knots[0].x, knots[0].y);
        workingPath.moveTo(knots[0].x, knots[0].y);
        for (int i = 1; i < knots.length; i++) {
            workingPath.quadTo(controls[i - 1].x, controls[i - 1].y, knots[i].x, knots[i].y);
            workingPath.moveTo(knots[i].x, knots[i].y);
        }
        workingPath.lineTo(255, 255);
        workingPath.moveTo(255, 255);
        float[] out = new float[256];
        final PathMeasure measure = new PathMeasure(workingPath, false);
        for (int i = 0; i < out.length; i++) {
            out[i] = -1;
        }

        final float[] position = {0, 0};
        // Step length along each contour. Smaller steps fill more entries directly but cost more
        // getPosTan calls.
        float interval = 0.08f;
        int aIndex = 0;
        do {
            float length = measure.getLength();
            for (float i = 0; i <= length; i += interval) {
                measure.getPosTan(i, position, null);
                // Entry aIndex takes the y of the first sample whose truncated x exceeds it. For
                // example, entry 10 gets the y at the first x of 11 or more. aIndex carries across
                // contours, and the break leaves only the inner loop.
                if (((int) position[0]) > aIndex && aIndex < 256) {
                    out[aIndex] = position[1];
                    aIndex++;
                }
                if (aIndex > 255) {
                    break;
                }
            }
        } while (measure.nextContour());


        // Set before the gap fill, so unfilled entries copy forward from a known starting value.
        out[0] = knots[0].y;
        for (int i = 0; i < out.length; i++) {
            if (out[i] == -1)
                out[i] = out[i - 1];
        }
        out[out.length - 1] = knots[knots.length - 1].y;
        return toIntTable(out);
    }

    /**
     * Clamps each value to 0..255 and rounds it. For example, 254.6 becomes 255 and -3.2 becomes
     * 0.
     */
    private static int[] toIntTable(float[] out) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            if (out[i] > 255)
                table[i] = 255;
            else if (out[i] < 0)
                table[i] = 0;
            else
                table[i] = Math.round(out[i]);
        }
        return table;
    }
}
