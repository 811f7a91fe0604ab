// Stand-in for Flutter's embedding, which no registry serves.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

public interface PluginRegistry {
    /** What the host hands each plugin's registerWith. */
    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();
    }
}
