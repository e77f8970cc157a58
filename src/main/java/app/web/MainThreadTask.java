package app.web;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

/**
 * Main-thread bodies named by {@link #kind}: 4 hands a download {@code Progress} to the progress
 * sink, 8 handles one page message of a {@link JsBridge}.
 */
public final class MainThreadTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public MainThreadTask(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                ((Function1) target).invoke(arg);
                return;
            default: {
                JsBridge bridge = (JsBridge) target;
                // After a close every later message is ignored.
                if (bridge.closed)
                    return;
                // A message is either JSON with a "type" string or the type as plain text.
                String text = ((String) arg).trim();
                JSONObject json = null;
                String type = text;
                if (text.startsWith("{")) {
                    try {
                        json = new JSONObject(text);
                        type = json.optString("type");
                    } catch (JSONException e) {
                    }
                }
                switch (type) {
                    case "ready":
                        bridge.reporter.invoke();
                        return;
                    case "session":
                        bridge.messageHandler.invoke(json != null && json.optBoolean("inSession", false));
                        return;
                    case "download":
                        bridge.activeCheck.invoke();
                        return;
                    case "close":
                        bridge.closed = true;
                        bridge.callback.invoke();
                        return;
                    default:
                        // Unknown types are ignored.
                        return;
                }
            }
        }
    }
}
