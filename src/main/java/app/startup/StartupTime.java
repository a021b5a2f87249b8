/*
 * Holds three long time readings as an immutable value object, exposing them through the
 * StartupTimeBase getters and comparing and hashing by all three fields.
 */
package app.startup;

public final class StartupTime extends StartupTimeBase {
    public final long epochMillis;
    public final long elapsedRealtime;
    public final long uptimeMillis;

    public StartupTime(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public long getEpochMillis() {
        return epochMillis;
    }

    @Override
    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    @Override
    public long getUptimeMillis() {
        return uptimeMillis;
    }

    @Override
    public String toString() {
        return "StartupTime{"
                + "epochMillis=" + epochMillis
                + ", elapsedRealtime=" + elapsedRealtime
                + ", uptimeMillis=" + uptimeMillis
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality extends to any StartupTimeBase, read through its getters, so a different
        // implementation holding the same three values counts as equal to this one.
        if (o instanceof StartupTimeBase) {
            StartupTimeBase that = (StartupTimeBase) o;
            return this.epochMillis == that.getEpochMillis()
                    && this.elapsedRealtime == that.getElapsedRealtime()
                    && this.uptimeMillis == that.getUptimeMillis();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR-ing its high and low halves, mixed into the running
        // value, then multiplied by 1000003 before the next field; for example, 0x100000002 folds
        // to 3.
        int h1 = 1000003;
        long value = epochMillis;
        h1 ^= (int) (value ^ (value >>> 32));
        h1 *= 1000003;
        value = elapsedRealtime;
        h1 ^= (int) (value ^ (value >>> 32));
        h1 *= 1000003;
        value = uptimeMillis;
        h1 ^= (int) (value ^ (value >>> 32));
        return h1;
    }
}
