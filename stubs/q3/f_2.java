// Stand-in for the remote config (remote config is not part of this project): no value is ever
// fetched, so strings read empty and numbers 0, and callers keep their defaults.
package q3;

import v2.g_2;

public class f_2 {
    public static final f_2 INSTANCE = new f_2();

    public static f_2 i() {
        return INSTANCE;
    }

    public g_2 s(q3.g_2 settings) {
        return new g_2();
    }

    public String l(String key) {
        return "";
    }

    public long k(String key) {
        return 0L;
    }

    public void h() {
    }
}
