// Stand-in for the FMOD engine's Java side (not served here): init and close do nothing.
package org.fmod;

import android.content.Context;

public class FMOD {

    public static boolean init(Context context) {
        return true;
    }

    public static void close() {
    }
}
