// Plain stand-in for iFlytek's SpeechError: why a listening session ended without a result.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final String description;

	public SpeechError(int errorCode, String description) {
		// The error code survives only inside the message text; iFlytek's getErrorCode() is
		// absent.
		super(description + " (" + errorCode + ")");
		this.description = description;
	}

	public String getErrorDescription() {
		return description;
	}
}
