package com.garneto.axonlib.jni;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garneto.axonlib.R;
import com.garneto.axonlib.base.Axon3dEditBoxDialog;
import com.garneto.axonlib.base.AxonBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's text input, in the full-screen dialog and in the inline field; the text reaches nativeSetEditTextDialogResult. */
@RunWith(RobolectricTestRunner.class)
public class AxonSystemHelperEditTextTest {
	private ActivityController<AxonBaseActivity> controller;
	private AxonBaseActivity activity;

	@Before
	public void setUp() {
		TestSupport.server();
		controller = TestSupport.startGame();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** The dialog opens with the engine's text; Send returns the typed text (logged as its UTF-8 length) and closes it. */
	@Test
	public void editDialogReturnsText() {
		AxonSystemHelper.showEditTextDialog("Name", "héllo", 6, 1, 1, 10, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof Axon3dEditBoxDialog && dialog.isShowing());
		EditText edit = dialog.findViewById(R.id.edittext);
		assertEquals("héllo", edit.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("Name", ((TextView) dialog.findViewById(R.id.edittitle)).getText().toString());
		edit.setText("wörld and more");  // the 10-character limit keeps "wörld and "
		int mark = TestSupport.engineCalls().size();
		dialog.findViewById(R.id.sendbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AxonSystemHelper.nativeSetEditTextDialogResult(11)",
				TestSupport.awaitEngineCall(mark, "AxonSystemHelper.nativeSetEditTextDialogResult("));
		assertFalse(dialog.isShowing());

		// A number password stays a number field, masked; pausing the game closes an open dialog and sends nothing.
		AxonSystemHelper.showEditTextDialog("Name", "123", 2, 0, 1, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
				((EditText) dialog.findViewById(R.id.edittext)).getInputType());
		mark = TestSupport.engineCalls().size();
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		TestSupport.settle();
		assertFalse(TestSupport.engineCallsSince(mark).stream().anyMatch(l -> l.contains("EditTextDialogResult")));
		controller.resume();
	}

	/** The inline field over the game: shown with the engine's text, its keyboard action returns the text and hides it. */
	@Test
	public void inlineEditTextReturnsText() {
		activity.addEditText();
		activity.mAxonEditText.setHandler(AxonSystemHelper.sHandler);
		activity.mAxonEditText.showTextView("Name", "héllo", 6, 1, 1, 0);
		assertEquals(View.VISIBLE, activity.mAxonEditText.getVisibility());
		assertEquals("héllo", activity.mAxonEditText.getText().toString());
		int mark = TestSupport.engineCalls().size();
		activity.mAxonEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AxonSystemHelper.nativeSetEditTextDialogResult(6)",
				TestSupport.awaitEngineCall(mark, "AxonSystemHelper.nativeSetEditTextDialogResult("));
		assertEquals(View.GONE, activity.mAxonEditText.getVisibility());
	}
}
