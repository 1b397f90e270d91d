/*
 * Swaps the banner topic ids in the test server's store while holding the store's lock, and
 * returns a copy of the previous ids so a test can put them back.
 */
package server;

import java.util.ArrayList;
import java.util.List;

/** The topics the server replacement's home banner shows (selected.app), for the tests. */
public final class Banners {

	private Banners() {
	}

	/** Sets the banner's topic ids; returns the ones it had. */
	public static List<Integer> set(WeiTuServer server, List<Integer> ids) {
		synchronized (server.store) {
			List<Integer> old = new ArrayList<Integer>(server.store.banners);
			server.store.banners.clear();
			server.store.banners.addAll(ids);
			return old;
		}
	}
}
