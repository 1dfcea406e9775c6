/*
 * Edits users, friends and withdrawals in the stub server's Store directly, each under the Store's
 * lock. slowly uses that same lock to keep the server from answering while its steps run. Every
 * method expects the phone, or both friends, to be in the Store already; a missing one fails with
 * a NullPointerException.
 */
package server;

/** Test set-up of a wallet on the running stub server: a balance and a payment password. */
public final class WalletSeed {
    private WalletSeed() {
    }

    public static void fund(StubServer server, String phone, String balance, String payPassword) {
        synchronized (server.store) {
            Store.User user = server.store.users.get(phone);
            user.balance = balance;
            user.payPassword = payPassword;
        }
    }

    public static String balance(StubServer server, String phone) {
        synchronized (server.store) {
            return server.store.users.get(phone).balance;
        }
    }

    /** Makes the two users friends, as an accepted friend request would. */
    public static void befriend(StubServer server, String a, String b) {
        synchronized (server.store) {
            server.store.friends.get(a).add(b);
            server.store.friends.get(b).add(a);
        }
    }

    /** As the staff would: the phone's last withdrawal turns to the status, its log noting why. */
    public static void review(StubServer server, String phone, String status, String note) {
        synchronized (server.store) {
            // The reduce keeps the last match in list order, so the withdrawal added most recently
            // is chosen. If the phone has no withdrawal, get throws NoSuchElementException.
            Store.Withdrawal withdrawal = server.store.withdrawals.stream().filter(each -> each.phone.equals(phone)).reduce((earlier, later) -> later).get();
            withdrawal.status = status;
            // Log ids count up from the log's length: with two entries already, the new one gets
            // "3". created_at and updated_at come from two separate Store.now() calls.
            withdrawal.log.add(Req.map("app_id", "1", "created_at", Store.now(), "id", String.valueOf(withdrawal.log.size() + 1), "note", note,
                    "status", status, "updated_at", Store.now(), "username", phone, "withdraw_id", String.valueOf(withdrawal.id)));
        }
    }

    /** Runs the steps while the server holds every answer back, as a slow network would. */
    public static void slowly(StubServer server, Runnable steps) {
        // Java locks are reentrant, so steps on this thread that lock the Store still run. Other
        // threads that lock it wait until the steps end.
        synchronized (server.store) {
            steps.run();
        }
    }

    /** The user's balance, withdrawal accounts (Alipay, WeChat ID, WeChat name) and payment password. */
    public static String state(StubServer server, String phone) {
        synchronized (server.store) {
            Store.User user = server.store.users.get(phone);
            // Fields are joined with single spaces; a field that is unset shows as "null".
            return user.balance + " " + user.alipayUsername + " " + user.wxNumber + " " + user.wxName + " " + user.payPassword;
        }
    }
}
