/*
 * Button click handler that cancels its dialog on any click; the button index is unused.
 */
package com.melneren.econnect.generic;

import android.content.DialogInterface;

/**
 * Cancels the popup dialog.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
