package src;

/**
 * Angle helpers that avoid Math.atan2 and compute atan with only basic arithmetic.
 */
public final class MathUtil {

    /** @return the angle in radians from (-PI, PI]; (0, 0) returns 0. */
    public static double atan2(double y, double x) {
        // (0, 0) has no defined angle, and y / x would be 0 / 0 = NaN, so it is answered first.
        if (y == 0.0 && x == 0.0) {
            return 0.0;
        }
        if (x > 0.0) {
            return MathUtil.atanApprox(y / x);
        }
        if (x < 0.0) {
            if (y < 0.0) {
                // Third quadrant: y / x is positive, so PI minus its atan is negated into (-PI,
                // -PI/2).
                return -(Math.PI - MathUtil.atanApprox(y / x));
            }
            // x < 0 and y >= 0: -y / x is never negative, giving (PI/2, PI]; y == 0 returns
            // exactly PI.
            return Math.PI - MathUtil.atanApprox(-y / x);
        }
        // x == 0: straight up or down, where y / x would divide by zero.
        if (y < 0.0) {
            return -1.5707963267948966;
        }
        return 1.5707963267948966;
    }

    /**
     * Approximation of atan(x) using range reduction and a rational approximation.
     *
     * @param x  input value
     * @return   atan(x) in radians, range (-PI/2, PI/2)
     */
    private static double atanApprox(double x) {
        boolean n = false;
        boolean inv = false;
        int sc = 0;
        if (x < 0.0) {
            x = -x;
            n = true;
        }
        // For x > 1 use atan(x) = PI/2 - atan(1/x), so the loop below only sees x in [0, 1].
        if (x > 1.0) {
            x = 1.0 / x;
            inv = true;
        }
        // Each step uses atan(x) = PI/6 + atan((x*sqrt(3) - 1) / (x + sqrt(3))) until x <= PI/12;
        // sc counts the PI/6 terms to add back. From x = 1 one step gives about 0.268, a second
        // gives about 0, so sc = 2.
        while (x > 0.2617993877991494) {
            x = (x * 1.7320508075688772 - 1.0) * (1.0 / (x + 1.7320508075688772));
            ++sc;
        }
        // Rational approximation only valid on the reduced range [0, PI/12].
        double x2 = x * x;
        double a = x2 + 1.4087812;
        a = 0.60310579 + 0.55913709 / a;
        a -= 0.05160454 * x2;
        a *= x;
        while (sc > 0) {
            a += 0.5235987755982988;
            --sc;
        }
        if (inv) {
            a = 1.5707963267948966 - a;
        }
        if (n) {
            a = -a;
        }
        return a;
    }
}
