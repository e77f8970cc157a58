// Stand-in name for android.view.inputmethod.InputConnection as the shrunk build calls it; each member hands on to the real one.
package support;

import android.view.inputmethod.InputConnection;

public final class EditConnection {
    private final InputConnection connection;

    public EditConnection(InputConnection connection) {
        this.connection = connection;
    }

    public boolean beginBatchEdit() { return connection.beginBatchEdit(); }

    public boolean endBatchEdit() { return connection.endBatchEdit(); }
}
