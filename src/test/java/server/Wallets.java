package server;

/**
 * Gives a user of the running stub server a balance and a payment password, as the wallet's own
 * screens (recharge, the payment password) would. For tests of what is paid with them.
 */
public final class Wallets {
    private Wallets() {
    }

    public static void fill(StubServer s, String phone, String balance, String payPassword) {
        synchronized (s.store) {
            Store.User u = s.store.users.get(phone);
            u.balance = balance;
            u.payPassword = payPassword;
        }
    }

    public static String balance(StubServer s, String phone) {
        synchronized (s.store) {
            return s.store.users.get(phone).balance;
        }
    }
}
