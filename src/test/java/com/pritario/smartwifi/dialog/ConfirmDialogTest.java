/*
 * Checks ConfirmDialog in a Robolectric activity by opening dialogs with open and clicking their
 * platform button views. Every click from any dialog goes into the shared clicks list, so the
 * list's order is the order of clicks across all dialogs in a test.
 */
package com.pritario.smartwifi.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> clicks = new ArrayList<Integer>();
	/**
	 * Records only the button code, so one assertion at the end can check every click in sequence.
	 */
	private final DialogClickListener listener = new DialogClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			clicks.add(which);
		}
	};

	/**
	 * Title, message and buttons are set before show, and the dialog is returned already shown,
	 * because the tests look up android.R.id.button1 to button3 on it right away.
	 */
	private ConfirmDialog open(String positive, String negative, String neutral, DialogClickListener l) {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitle("Title");
		dialog.setMessage("Message");
		dialog.setButtons(positive, negative, neutral, l);
		dialog.show();
		return dialog;
	}

	@Test
	public void buttonsReportTheirCodesAndANullLabelLeavesTheButtonOut() {
		ConfirmDialog first = open("Rate", null, "Later", listener);
		// button2 holds the negative button, and a null negative label must leave no view under
		// that id.
		assertNull(first.findViewById(android.R.id.button2));
		first.findViewById(android.R.id.button3).performClick();
		assertFalse(first.isShowing());

		ConfirmDialog second = open("Rate", "Mail", "Later", listener);
		second.findViewById(android.R.id.button1).performClick();
		ConfirmDialog third = open("Rate", "Mail", null, listener);
		third.findViewById(android.R.id.button2).performClick();

		// Expected order: neutral (button3) from the first dialog, positive (button1) from the
		// second, negative (button2) from the third.
		assertEquals(java.util.Arrays.asList(DialogInterface.BUTTON_NEUTRAL,
			DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
	}

	@Test
	public void withoutAListenerAButtonOnlyClosesTheDialog() {
		// With a null listener no click can be recorded, so the test only asks that the button
		// closes the dialog.
		ConfirmDialog dialog = open("OK", null, null, null);
		dialog.findViewById(android.R.id.button1).performClick();
		assertFalse(dialog.isShowing());
	}
}
