package server;

/** Test set-up of a wallet on the running stub server: a balance and a payment password. */
public final class WalletSeed {
    private WalletSeed() {
    }

    public static void fund(StubServer server, String phone, String balance, String payPassword) {
        synchronized (server.store) {
            Store.User u = server.store.users.get(phone);
            u.balance = balance;
            u.payPassword = payPassword;
        }
    }

    /** The user's balance, withdrawal accounts (Alipay, WeChat ID, WeChat name) and payment password. */
    public static String state(StubServer server, String phone) {
        synchronized (server.store) {
            Store.User u = server.store.users.get(phone);
            return u.balance + " " + u.alipayUsername + " " + u.wxNumber + " " + u.wxName + " " + u.payPassword;
        }
    }
}
