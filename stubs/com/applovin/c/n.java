// Stand-in for the AppLovin ad SDK's entry class, named as the app calls it: no ad service is
// reached. b starts the SDK, c(context).c() gives its settings and a(boolean) sets one of them.
package com.applovin.c;

import android.content.Context;

public class n {
    public static void b(Context context) {
    }

    public static n c(Context context) {
        return new n();
    }

    public n c() {
        return this;
    }

    public void a(boolean value) {
    }
}
