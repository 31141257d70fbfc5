package com.fenreren.mwt.err;

import ej.error.ErrorMessages;

/**
 * Error messages of MWT.
 */
public class MWTErrorMessages implements ErrorMessages {
	
	/**
	 * A widget cannot be in several hierarchies.
	 */
	public static final int WidgetHierarchy = 1;
	
	@Override
	public String category() {
		return "MWT-1.0"; //$NON-NLS-1$
	}
	
	@Override
	public String messageAt(int errorID) {
		switch (errorID) {
		case WidgetHierarchy:
			return "A widget cannot be in several hierarchies."; //$NON-NLS-1$
		default:
			// Any other ID yields generic text, for example 7 gives "Unknown error (7)".
			return "Unknown error (" + errorID + ')'; //$NON-NLS-1$
		}
	}
	
}
