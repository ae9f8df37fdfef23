package src;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The angle that steers a snake toward a tap: every quadrant, the axes and the origin. */
public class MathUtilTest {

    @Test
    public void atan2MatchesJavaInEveryQuadrantAndOnTheAxes() {
        double[] values = {-7, -1, -0.2, 0, 0.3, 1, 5};
        for (double y : values) {
            for (double x : values) {
                double expected = x == 0 && y == 0 ? 0 : Math.atan2(y, x);
                assertEquals(y + ", " + x, expected, MathUtil.atan2(y, x), 1e-6);
            }
        }
    }
}
