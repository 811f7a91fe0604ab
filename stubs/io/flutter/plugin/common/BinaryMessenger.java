// Stand-in for Flutter's embedding, which no registry serves: the host's side of the channels.
package io.flutter.plugin.common;

/** What carries method calls between the plugins and the Dart side; the host implements it. */
public interface BinaryMessenger {
    /** Routes calls that Dart makes on the named channel to the handler. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call that a plugin makes on the named channel to the Dart side. */
    void send(String channel, MethodCall call);
}
