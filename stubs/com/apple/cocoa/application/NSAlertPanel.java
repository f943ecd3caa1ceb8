// Plain stand-in for the Mac UI bridge: alerts are only reported; a modal alert answers with its default button, a sheet answers nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

public class NSAlertPanel extends NSObject {
	public static final int DefaultReturn = 1, AlternateReturn = 0, OtherReturn = -1;

	public static int runAlert(String title, String message, String defaultButton, String alternateButton, String otherButton) {
		System.out.println("NSAlertPanel: alert \"" + title + "\": " + message);
		return DefaultReturn;
	}

	/**
	 * didEndSelector is never called here; Cocoa calls it on dismissal.
	 */
	public static void beginInformationalAlertSheet(String title, String defaultButton, String alternateButton, String otherButton, NSWindow docWindow,
			Object modalDelegate, NSSelector didEndSelector, NSSelector didDismissSelector, Object contextInfo, String message) {
		System.out.println("NSAlertPanel: sheet \"" + title + "\": " + message);
	}
}
