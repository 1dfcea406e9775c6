/*
 * Reads and changes the stub server's group records directly in its Store, so group tests can set
 * up and check group state without going through the app. Every method locks the Store object
 * first, so a read or change never interleaves with other code that locks it, such as WalletSeed.
 * Lists are handed back as copies, so they stay as they were when read. An unknown group id fails
 * with a NullPointerException from the map lookup.
 */
package server;

import com.drasadex.group.mall.testing.AppDriver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The group tests' look into the running stub server's groups, as its operator would have. */
public final class GroupStore {
    private GroupStore() {
    }

    /**
     * The Store is fetched anew on each call. The synchronized blocks below call this once for the
     * lock and again in their body, so they rely on it returning the same Store object both times.
     */
    private static Store store() throws IOException {
        return AppDriver.server(0).store;
    }

    /** A new group of the owner and the others, so that each test has its own. */
    public static String newGroup(String owner, String... others) throws IOException {
        synchronized (store()) {
            // The name is only a tag: nanoTime % 10000 keeps its last four digits, so 123456789
            // gives 组6789. Names can repeat across tests; the id that createGroup returns is what
            // keeps each test's group apart.
            return store().createGroup("组" + System.nanoTime() % 10000, owner, List.of(others)).id;
        }
    }

    public static List<String> members(String id) throws IOException {
        synchronized (store()) {
            // Copied while the lock is held, so the caller can iterate the list after the lock is
            // released.
            return new ArrayList<>(store().imGroups.get(id).members);
        }
    }

    public static List<String> admins(String id) throws IOException {
        synchronized (store()) {
            return new ArrayList<>(store().imGroups.get(id).admins);
        }
    }

    /** Whether the user may not speak in the group now, alone or with everyone. */
    public static boolean muted(String id, String user) throws IOException {
        synchronized (store()) {
            Store.ImGroup group = store().imGroups.get(id);
            // True when either check holds: the member's own mute, or the group-wide one that
            // allMuted decides for this user.
            return Store.muted(group, user) || group.allMuted(user);
        }
    }

    public static boolean barredFromPackets(String id, String user) throws IOException {
        synchronized (store()) {
            return store().imGroups.get(id).forbidPacket.contains(user);
        }
    }

    public static void barFromPackets(String id, String user) throws IOException {
        synchronized (store()) {
            store().imGroups.get(id).forbidPacket.add(user);
        }
    }

    public static String token(String id) throws IOException {
        synchronized (store()) {
            return store().imGroups.get(id).token;
        }
    }

    /** Makes the member's last message in the group the given number of days old. */
    public static void silentFor(String id, String user, int days) throws IOException {
        synchronized (store()) {
            // The time is set backwards from now by whole days: 3 days gives 3 × 86,400,000 =
            // 259,200,000 ms before the current time.
            store().imGroups.get(id).lastActive.put(user, System.currentTimeMillis() - days * 24 * 3600 * 1000L);
        }
    }

    /** Mutes the member, or the whole group (the owner's actions, as the server keeps them). */
    public static void mute(String id, String user, boolean everyone) throws IOException {
        synchronized (store()) {
            // With everyone true, the user argument is ignored and only the group's bannedStatus
            // changes.
            if (everyone) store().imGroups.get(id).bannedStatus = "1";
            else store().imGroups.get(id).mutes.put(user, Long.MAX_VALUE);
        }
    }

    public static String name(String id) throws IOException {
        synchronized (store()) {
            return store().imGroups.get(id).name;
        }
    }
}
