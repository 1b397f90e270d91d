/*
 * Reassigns the city of every channel that matches from, holding the store's lock while it changes
 * them.
 */
package server;

/** The server replacement's topic channels, moved from one city to another for the tests. */
public final class Channels {

	private Channels() {
	}

	public static void move(WeiTuServer server, String from, String to) {
		synchronized (server.store) {
			for (Store.Channel c : server.store.channels.values()) {
				if (c.city.equals(from)) {
					c.city = to;
				}
			}
		}
	}
}
