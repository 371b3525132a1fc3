/*
 * Interface for easing curves that take elapsed time, a start value, a total change and a
 * duration, and return the current value.
 */
package app.easing;

public interface Easing {
    double easeInOut(double timeGap,
                             double originValue,
                             double maxGap,
                             double runningLimit);

    double easeOut(double timeGap,
                      double originValue,
                      double maxGap,
                      double runningLimit);
}
