// Stand-in for the remote config's task (remote config is not part of this project): it is
// complete at once and unsuccessful, since nothing was fetched.
package v2;

public class g_2 {
    public g_2 c(Listener listener) {
        listener.a(this);
        return this;
    }

    public boolean m() {
        return false;
    }

    public interface Listener {
        void a(g_2 task);
    }
}
