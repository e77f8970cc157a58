/*
 * Immutable pair of a web origin and a game server address, with value equality. Two instances are
 * equal when both strings match.
 */
package app.web;

import kotlin.jvm.internal.Intrinsics;

public final class ServerEndpoints {
    public final String webOrigin;
    public final String gameServer;

    public ServerEndpoints(String webOrigin, String gameServer) {
        this.webOrigin = webOrigin;
        this.gameServer = gameServer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerEndpoints)) return false;
        ServerEndpoints otherEndpoints = (ServerEndpoints) o;

        String otherWebOrigin = otherEndpoints.webOrigin;
        // Intrinsics.areEqual compares with null handled, so equals works even if a field is null.
        if (!Intrinsics.areEqual(webOrigin, otherWebOrigin)) return false;

        if (!Intrinsics.areEqual(gameServer, otherEndpoints.gameServer)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines both hashes as 31 times the web origin hash plus the game server hash; both
        // fields must be non-null here.
        int result = webOrigin.hashCode();
        result = 31 * result;
        return result + gameServer.hashCode();
    }

    @Override
    public String toString() {
        // The label printed is "Values", not the class name.
        return "Values(webOrigin=" + webOrigin + ", gameServer=" + gameServer + ")";
    }
}
