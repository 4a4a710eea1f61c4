// Stand-in for the store's licensing service (the licence server), which can't be had here.
// It always refuses: every check answers "not licensed". Nothing here grants a licence.
package store.licensing;

/**
 * Answers licence checks through a Callback. This stand-in refuses every check.
 */
public final class LicenseServer {

    /**
     * Reason given with a refusal.
     */
    public static final int NOT_LICENSED = 1;

    /**
     * How the licensing service answers a check: allowed, refused, or an error.
     */
    public interface Callback {
        void allow(int reason);

        void dontAllow(int reason);

        void applicationError(int errorCode);
    }

    private LicenseServer() {
    }

    /**
     * Asks whether this copy is licensed; the answer comes back through the callback.
     */
    public static void checkAccess(Callback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
