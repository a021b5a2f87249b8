// Stand-in for the remote config's settings and their builder (remote config is not part of
// this project).
package q3;

public class g_2 {
    public final long minimumFetchInterval;

    public g_2(long minimumFetchInterval) {
        this.minimumFetchInterval = minimumFetchInterval;
    }

    public static class b_2 {
        public long minimumFetchInterval;

        public b_2 d(long seconds) {
            minimumFetchInterval = seconds;
            return this;
        }

        public g_2 c() {
            return new g_2(minimumFetchInterval);
        }
    }
}
