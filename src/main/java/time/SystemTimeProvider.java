package time;

/** The app's time source: clock().now() is the system's wall clock in milliseconds. */
public final class SystemTimeProvider {
    public interface Clock {
        long now();
    }

    private static final Clock SYSTEM = System::currentTimeMillis;

    private SystemTimeProvider() {}

    public static Clock clock() {
        return SYSTEM;
    }
}
