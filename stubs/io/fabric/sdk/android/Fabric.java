// Stand-in for Fabric, the crash-report service's starter called from
// SecretTextApplication.onCreate: it is not served here. Does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
