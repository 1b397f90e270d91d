// Small working replacement for KJFrame's HttpConfig: request settings. No response cache is kept, so
// cacheTime has no effect.
package org.kymjs.kjframe.http;

public class HttpConfig {
	/** Connect and read timeout in ms. */
	public int timeOut = 15000;
	public int cacheTime;
}
