// Stand-in name for okhttp3.Dispatcher (a final class) as the shrunk build merged it: new t_2(3) is new Dispatcher(), and
// h is the dispatcher's private promoteAndExecute, reached here by setting the request limit to its current value.
package androidx.emoji2.text;

import okhttp3.Dispatcher;

public final class t_2 {
    public final Dispatcher dispatcher = new Dispatcher();

    public t_2(int classId) {
    }

    public final void h() { dispatcher.setMaxRequests(dispatcher.getMaxRequests()); }
}
