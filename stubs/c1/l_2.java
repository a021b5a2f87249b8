// Stand-in for the ad SDK's consent request (ads are not part of this project): it answers at
// once with a status that needs no form.
package c1;

import android.content.Context;

import i1.a_2;

public class l_2 {
    public static void a(Context context, Listener listener) {
        listener.a(new a_2());
    }

    public interface Listener {
        void a(a_2 consentInfo);
    }
}
