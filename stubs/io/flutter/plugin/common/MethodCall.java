// Stand-in for Flutter's embedding, which no registry serves.
package io.flutter.plugin.common;

import java.util.Map;

/** A method name with its arguments, as the codec hands them over. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a map, null when there are none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // Unlike Flutter's MethodCall, which also reads a JSONObject, this stub reads only a Map.
        // Other arguments throw ClassCastException.
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
