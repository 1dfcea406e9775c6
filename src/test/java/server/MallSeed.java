/*
 * Replaces the handler for one GET path with a fixed success answer, and returns a task that puts
 * the earlier handler back.
 */
package server;

/** Test set-up of the running stub server's mall lists. */
public final class MallSeed {
    private MallSeed() {
    }

    /** Makes GET path answer success with the data (null too) until the returned task runs. */
    public static Runnable answer(StubServer server, String path, Object data) {
        StubServer.Handler before = server.route("GET", path, req -> req.ok(data));
        return () -> server.route("GET", path, before);
    }
}
