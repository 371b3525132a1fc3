package app.easing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CubicEasingTest {
    private final Easing easing = new CubicEasing();

    @Test
    public void givesItsDocumentedValues() {
        // easeInOut(timeGap, originValue, maxGap, runningLimit): the comment's example is maxGap/16 + originValue.
        assertEquals(10 + 16 / 16.0, easing.easeInOut(0.5, 10, 16, 2), 1e-9);
        assertEquals(18, easing.easeInOut(1, 10, 16, 2), 1e-9);
        assertEquals(25, easing.easeInOut(1.5, 10, 16, 2), 1e-9);
        assertEquals(26, easing.easeInOut(2, 10, 16, 2), 1e-9);
        // easeOut starts at originValue, is past three quarters of the change half way, ends at originValue + maxGap.
        assertEquals(10, easing.easeOut(0, 10, 16, 2), 1e-9);
        assertEquals(24, easing.easeOut(1, 10, 16, 2), 1e-9);
        assertEquals(26, easing.easeOut(2, 10, 16, 2), 1e-9);
    }
}
