/*
 * Reads one waiting code from the server's shared store while holding that store's lock, so no
 * other thread changes the map during the read.
 */
package server;

/** The codes that the server replacement's SMS stand-in has sent and still waits for, for the tests. */
public final class Sms {

	private Sms() {
	}

	/** judge 0: a registration code, 1: a password reset code; null when none waits. */
	public static String code(WeiTuServer server, int judge, String phone) {
		synchronized (server.store) {
			// The key is judge, a colon, then the phone: judge 1 and phone p give "1:" followed by
			// p.
			return server.store.codes.get(judge + ":" + phone);
		}
	}
}
