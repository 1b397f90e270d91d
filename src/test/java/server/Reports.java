/*
 * Returns a copy of the stored reports, taken under the store's lock, so the caller's list does
 * not change with later requests.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the server replacement keeps of the reports (report.app, reportComment.app), for the tests. */
public final class Reports {

	private Reports() {
	}

	public static List<Map<String, String>> of(WeiTuServer server) {
		synchronized (server.store) {
			return new ArrayList<Map<String, String>>(server.store.reports);
		}
	}
}
