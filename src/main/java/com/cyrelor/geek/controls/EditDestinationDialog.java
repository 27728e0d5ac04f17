/*
 * A SWAGDialog subclass that adds only a TAG string constant and no behaviour of its own.
 */
package com.cyrelor.geek.controls;

import com.cyrelor.utils.controls.dialogs.SWAGDialog;

public class EditDestinationDialog extends SWAGDialog
{
	public static final String TAG = "EditDestinationDialog";
}
