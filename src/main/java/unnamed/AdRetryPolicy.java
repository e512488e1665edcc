/*
 * Records failures per key in a static map shared by all instances, and decides whether enough
 * idle time has passed to try that key again. putPoint records a failure, checkPoint compares the
 * time since the last failure with an idle time chosen by failure count, and removePoint clears
 * the key after a success. Idle times come from a fixed table in seconds or, for networks marked
 * by AdConfigLoader.isAdmLimited, from a schedule parsed from AdConfig.idleSchedule. Subclasses
 * can replace the table lookup and the exhaustion test.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdRetryPolicy {
    /**
     * Counts successful schedule parses; after three, the cached customSteps are used without
     * parsing again.
     */
    private static int parseCount;
    private static final Map<String, FailureRecord> pointsByKey = new ConcurrentHashMap<>();

    /**
     * Seconds per failure count; idleTimeAt turns them into milliseconds.
     */
    private static final long[] idleSteps = {0, 10, 30, 60, 120, 240, 480};
    private static final int stepCount = idleSteps.length;

    private static final List<Long> customSteps = Collections.synchronizedList(new ArrayList<Long>());

    /**
     * A first failure creates a record with count 1 and the current time. Later failures raise the
     * count and time only if the last checkPoint allowed a reload, so failures while blocked do
     * not lengthen the wait.
     */
    public void putPoint(AdNetwork network, String key) {
        try {
            FailureRecord record = pointsByKey.containsKey(key) ? pointsByKey.get(key) : null;

            if (record == null) {
                record = new FailureRecord();
                pointsByKey.put(key, record);
            } else if (record.allowReload) {
                record.count++;
                record.lastFailTime = System.currentTimeMillis();
            }

            if (AdLog.isEnabled()) {
                long idleTime = idleTimeFor(network, record.count);
                AdLog.info("putPoint: " + key + record.toString() + "idleTime (" + (idleTime / 1000) + "s)");
            }
        } catch (Throwable err) {
            // ignore
        }
    }

    /**
     * The unit comes from the schedule's last character; any other ending gives 0, which stops
     * idleTimeFor from parsing.
     */
    private long getUnitMillis() {
        if (AdConfig.idleSchedule.endsWith("s")) {
            return 1000;
        } else if (AdConfig.idleSchedule.endsWith("m")) {
            return 1000 * 60;
        } else if (AdConfig.idleSchedule.endsWith("h")) {
            return 1000 * 60 * 60;
        } else if (AdConfig.idleSchedule.endsWith("d")) {
            return 1000 * 60 * 60 * 24;
        } else {
            return 0;
        }
    }

    /**
     * With schedule "10s30s60s", splitting on "s" gives 10, 30 and 60, so the list is 0, 10000,
     * 30000, 60000 ms; count 5 picks index 5 % 4 = 1, that is 10000 ms. Entries that parse to zero
     * or less are dropped; a list holding only the leading 0 falls back to idleTimeAt.
     */
    private long idleTimeFor(AdNetwork network, int num) {
        if (AdConfigLoader.isAdmLimited(network)) {
            try {
                if (parseCount < 3) {
                    // unit
                    long unitTime = getUnitMillis();
                    String unitLabel = unitForMillis(unitTime);
                    // do parse
                    if (unitLabel != null && unitTime > 0) {
                        String[] parts = AdConfig.idleSchedule.split(unitLabel);
                        if (parts != null && parts.length > 0) {
                            List<Long> list = new ArrayList<>();
                            // as default
                            list.add(0L);
                            for (String item : parts) {
                                long amount = ParseUtils.parseLongOrDefault(item, 0L);
                                long ms = amount * unitTime;
                                if (ms > 0) {
                                    list.add(ms);
                                }
                            }
                            if (list.size() > 1) {
                                parseCount++;
                                customSteps.clear();
                                customSteps.addAll(list);
                                return list.get(num % list.size());
                            }
                        }
                    }
                } else {
                    if (!customSteps.isEmpty()) {
                        return customSteps.get(num % customSteps.size());
                    }
                }
            } catch (Throwable err) {
                // ignore this error
            }
        }
        return idleTimeAt(num);
    }

    /**
     * Wraps past the table's end: count 8 uses index 1, giving 10 s.
     */
    protected long idleTimeAt(int num) {
        num = num % stepCount;
        return idleSteps[num] * 1000;
    }

    /**
     * With a custom schedule of four steps, count 4 or more counts as exhausted.
     */
    private boolean exhaustedFor(AdNetwork network, int num) {
        if (AdConfigLoader.isAdmLimited(network)) {
            if (!customSteps.isEmpty()) {
                return num >= customSteps.size();
            }
        }
        return exhausted(num);
    }

    protected boolean exhausted(int num) {
        return num >= stepCount;
    }

    public void removePoint(AdNetwork network, String key) {
        try {
            pointsByKey.remove(key);
        } catch (Throwable err) {
            // ignore
        }
    }

    /**
     * No record means loading is allowed. The result is stored in allowReload, which decides
     * whether the next putPoint counts, and an exhausted count restarts at 0, whose idle time is
     * the first step.
     */
    public boolean checkPoint(AdNetwork network, String key) {
        boolean canLoad = true;
        try {
            FailureRecord record = pointsByKey.containsKey(key) ? pointsByKey.get(key) : null;

            if (record != null && record.count >= 0) {
                long idleTime = idleTimeFor(network, record.count);
                long currentTime = System.currentTimeMillis();
                canLoad = currentTime - record.lastFailTime >= idleTime;
                record.allowReload = canLoad;

                if (exhaustedFor(network, record.count)) {
                    record.count = 0;
                }

                if (AdLog.isEnabled()) {
                    AdLog.debug("checkPoint: " + key + record.toString() + reloadMessage(canLoad) + " idleTime (" + (idleTime / 1000) + "s)");
                }
            }
        } catch (Throwable err) {
            // ignore
        }
        return canLoad;
    }

    private String unitForMillis(long unitTime) {
        if (unitTime == 1000) {
            return "s";
        } else if (unitTime == (1000 * 60)) {
            return "m";
        } else if (unitTime == (1000 * 60 * 60)) {
            return "h";
        } else if (unitTime == (1000 * 60 * 60 * 24)) {
            return "d";
        } else {
            return null;
        }
    }

    /**
     * A new record starts at count 1, allowing reload, stamped with its creation time.
     */
    private class FailureRecord {
        private boolean allowReload = true;
        private int count = 1;
        private long lastFailTime = System.currentTimeMillis();

        @Override
        public String toString() {
            return ", AdFailed (num: " + count + ", time: " + lastFailTime + "). ";
        }
    }

    private String reloadMessage(boolean allowReload) {
        return allowReload ? "Ad can re-load." : "Ad can't re-load.";
    }
}
