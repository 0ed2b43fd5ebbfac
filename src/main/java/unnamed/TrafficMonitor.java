/*
 * Samples the device-wide byte counters from TrafficStats once a second on a daemon thread, adds
 * the growth to a shared Stats object and reports the running totals through Logger.updateTraffic.
 * startUpdates and stopUpdates, synchronized on the singleton, manage one feeder thread. A thread
 * keeps looping only while updates are enabled and it is still the current feeder, so a stopped or
 * replaced thread exits at its next check. Stats, synchronized on itself, keeps received and sent
 * totals plus two rolling bucket histories, and it moves them to the current time before each
 * addition.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TrafficMonitor {
    /**
     * Created lazily by getInstance, which is synchronized on the class, so concurrent first calls
     * still share one instance.
     */
    public static TrafficMonitor INSTANCE;
    public Stats stats = new Stats();
    public boolean enabled = false;

    public static synchronized TrafficMonitor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TrafficMonitor();
        }
        return INSTANCE;
    }

    public synchronized Stats getStats() {
        return stats;
    }

    /**
     * The thread currently allowed to feed; stopUpdates sets it to null, which makes isFeeder
     * false for any earlier thread.
     */
    public Thread feeder;

    /**
     * Feeds the stats once a second until stopUpdates(): the device's traffic since the last tick, and the totals
     * to the status hub (Logger.updateTraffic).
     */
    public synchronized void startUpdates() {
        // A second call while enabled does nothing, so only one feeder is started.
        if (enabled) {
            return;
        }
        enabled = true;
        feeder = new Thread(() -> {
            while (isFeeder(Thread.currentThread())) {
                Stats s = getStats();
                long rx = s.getRxDelta();
                long tx = s.getTxDelta();
                // Non-positive deltas are skipped, e.g. when a counter has not moved or has
                // dropped below the previous reading.
                if (rx > 0) {
                    s.addRxBytes(rx);
                }
                if (tx > 0) {
                    s.addTxBytes(tx);
                }
                // Reported on every tick, even when no new bytes were added.
                Logger.updateTraffic(s.getRxTotal(), s.getTxTotal());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt from stopUpdates ends the loop at once; one arriving outside
                    // sleep leaves the flag set, so the next sleep throws immediately.
                    return;
                }
            }
        });
        // As a daemon, the feeder does not keep the JVM alive.
        feeder.setDaemon(true);
        feeder.start();
    }

    public synchronized void stopUpdates() {
        enabled = false;
        if (feeder != null) {
            feeder.interrupt();
            feeder = null;
        }
    }

    private synchronized boolean isFeeder(Thread thread) {
        return enabled && feeder == thread;
    }

    public static class Stats {
        public boolean running;
        public long startTime;
        public long txTotal = 0;
        public long rxTotal = 0;
        public long lastTxTotal = 0;
        /**
         * A zero value means no baseline has been read yet, and the next delta call takes one
         * first.
         */
        public long lastRxTotal = 0;

        // Rolling histories of BUCKET_COUNT slots, one per 300 s and one per second
        public ArrayList<Bucket> minuteBuckets;
        public ArrayList<Bucket> secondBuckets;
        public long minuteMark;
        public long secondMark;

        /**
         * 300000 ms is five minutes, so 288 minute buckets span 24 hours, while 288 second buckets
         * span 288 seconds.
         */
        private static final int MINUTE_BUCKET_SIZE = 300000;
        private static final int SECOND_BUCKET_SIZE = 1000;
        private static final int BUCKET_COUNT = 288;

        public Stats() {
            reset();
        }

        public synchronized void addRxBytes(long rxBytes) {
            this.rxTotal = this.rxTotal + rxBytes;
            // Buckets are advanced before adding, so the bytes land in the bucket for the current
            // time.
            advanceBuckets();
            addRxToBuckets(rxBytes);
        }

        public synchronized void addTxBytes(long txBytes) {
            this.txTotal = this.txTotal + txBytes;
            advanceBuckets();
            addTxToBuckets(txBytes);
        }

        public final void addRxToBuckets(long rxBytes) {
            // The last element is always the bucket for the current interval.
            Bucket minuteBucket = minuteBuckets.get(minuteBuckets.size()-1);
            minuteBucket.rxBytes = minuteBucket.rxBytes + rxBytes;
            Bucket secondBucket = secondBuckets.get(secondBuckets.size()-1);
            secondBucket.rxBytes = secondBucket.rxBytes + rxBytes;
        }

        public final void addTxToBuckets(long txBytes) {
            Bucket minuteBucket = minuteBuckets.get(minuteBuckets.size()-1);
            minuteBucket.txBytes = minuteBucket.txBytes + txBytes;
            Bucket secondBucket = secondBuckets.get(secondBuckets.size()-1);
            secondBucket.txBytes = secondBucket.txBytes + txBytes;
        }

        /**
         * Truncating integer division aligns to a boundary, e.g. roundDown(1234567, 300000) gives
         * 1200000.
         */
        public final long roundDown(long value, long to) {
            return (value / to) * to;
        }

        /**
         * Splits milliseconds into hours, minutes and seconds, e.g. 3723000 becomes 1, 2 and 3
         * before formatting.
         */
        public String formatDuration(long duration) {
            long hours = TimeUnit.MILLISECONDS.toHours(duration);
            duration -= TimeUnit.HOURS.toMillis(hours);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
            duration -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
            return String.format(StringDecoder.decode("", ""), hours, minutes, seconds);
        }

        public synchronized long getRxDelta() {
            // On the first call the baseline and the current reading are taken back to back, so
            // the first delta is near zero rather than the whole counter since boot.
            if (lastRxTotal == 0) {
                lastRxTotal = TrafficStats.getTotalRxBytes();
            }
            long current = TrafficStats.getTotalRxBytes();
            long diff = current - lastRxTotal;
            lastRxTotal = current;
            return diff;
        }

        public synchronized long getTxDelta() {
            if (lastTxTotal == 0) {
                lastTxTotal = TrafficStats.getTotalTxBytes();
            }
            long current = TrafficStats.getTotalTxBytes();
            long diff = current - lastTxTotal;
            lastTxTotal = current;
            return diff;
        }

        /**
         * Measured from start(); before start, startTime is 0 and the result is the full
         * elapsedRealtime value.
         */
        public synchronized long getElapsed() {
            long stopTime = SystemClock.elapsedRealtime();
            return stopTime - startTime;
        }

        public synchronized long getRxTotal() {
            return rxTotal;
        }

        public synchronized long getTxTotal() {
            return txTotal;
        }

        /**
         * Example: with minuteMark 1200000 and the clock at 1850000, the gap 650000 pushes two new
         * minute buckets and sets minuteMark to 1800000.
         */
        public final void advanceBuckets() {
            long currentTime = SystemClock.elapsedRealtime();
            long minuteDiff = currentTime - minuteMark;
            if (minuteDiff >= MINUTE_BUCKET_SIZE) {
                appendBuckets(minuteDiff, MINUTE_BUCKET_SIZE, minuteBuckets);
                minuteMark = roundDown(currentTime, MINUTE_BUCKET_SIZE);
            }
            long secondDiff = currentTime - secondMark;
            if (secondDiff >= SECOND_BUCKET_SIZE) {
                appendBuckets(secondDiff, SECOND_BUCKET_SIZE, secondBuckets);
                secondMark = roundDown(currentTime, SECOND_BUCKET_SIZE);
            }
        }

        public final ArrayList<Bucket> newBuckets() {
            ArrayList<Bucket> buckets = new ArrayList<>();
            for (int i=0; i<BUCKET_COUNT; i++) {
                buckets.add(new Bucket());
            }
            return buckets;
        }

        public final void initBuckets() {
            long currentTime = SystemClock.elapsedRealtime();
            // Marks start at bucket boundaries, so later gaps are counted in whole intervals.
            minuteMark = roundDown(currentTime, MINUTE_BUCKET_SIZE);
            minuteBuckets = newBuckets();
            secondMark = roundDown(currentTime, SECOND_BUCKET_SIZE);
            secondBuckets = newBuckets();
        }

        public final void appendBuckets(long timeDiff, long bucketSize, ArrayList<Bucket> buckets) {
            // A long gap pushes one bucket per elapsed interval, e.g. a 1000 s gap pushes 1000
            // second buckets, and trimming leaves only empty recent ones.
            long pushNumber = timeDiff / bucketSize;
            for(int i=0; i < pushNumber; i++) {
                buckets.add(buckets.size(), new Bucket());
                // Dropping the oldest bucket after each push keeps the list at BUCKET_COUNT
                // entries.
                if (buckets.size() >= BUCKET_COUNT) {
                    buckets.remove(0);
                }
            }
        }

        public synchronized boolean isRunning() {
            return running;
        }

        public synchronized void start() {
            running = true;
            startTime = SystemClock.elapsedRealtime();
        }

        /**
         * The previous counter readings are not cleared, so the next delta still continues from
         * the last sample.
         */
        public synchronized void reset() {
            running = false;
            startTime = 0;
            rxTotal = 0;
            txTotal = 0;
            initBuckets();
        }

        /**
         * Bytes received and sent within one bucket interval.
         */
        public static class Bucket {
            public long txBytes = 0;
            public long rxBytes = 0;

            public Bucket() {
            }
        }
    }
}
