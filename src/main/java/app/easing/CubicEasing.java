/*
 * Cubic easing: easeOut slows down as it approaches originValue plus maxGap, and easeInOut speeds
 * up over the first half of runningLimit and slows down over the second half.
 */
package app.easing;

public class CubicEasing implements Easing {

    @Override
    public double easeInOut(double timeGap,
                            double originValue,
                            double maxGap,
                            double runningLimit) {
        // Rescales time into half-durations. For example, runningLimit 2 and timeGap 0.5 give 0.5,
        // so the first branch returns maxGap/16 plus originValue.
        if ((timeGap /= runningLimit / 2) < 1) {
            return maxGap / 2 * timeGap * timeGap * timeGap + originValue;
        }
		return maxGap / 2 * ((timeGap -= 2) * timeGap * timeGap + 2)
                + originValue;
    }

    @Override
    public double easeOut(double timeGap,
                          double originValue,
                          double maxGap,
                          double runningLimit) {
        double t = timeGap / runningLimit - 1;
        return maxGap * (t * t * t + 1) + originValue;
    }

}
