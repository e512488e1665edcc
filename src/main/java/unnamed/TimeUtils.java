package unnamed;

public class TimeUtils {

    /** True once the given point in time (ms since the epoch) has passed. */
    public static boolean isTimeElapsed(long timeMillis) {
        return System.currentTimeMillis() >= timeMillis;
    }
}
