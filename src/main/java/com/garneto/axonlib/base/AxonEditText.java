package com.garneto.axonlib.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garneto.axonlib.AxonHelperConstant;

/**
 * In-game text field laid over the game, one line. It takes the codes of Axon3dEditBoxDialog and,
 * on the keyboard's action, sends the text to mHandler as message SET_EDITBOX_DIALOG_RESULT (obj =
 * String) and then an empty message CLOSE_EDIT, hides the keyboard and hides itself.
 */
public class AxonEditText extends EditText {
	private Handler mHandler;

	public AxonEditText(Context context) {
		super(context);
		setVisibility(View.GONE);

		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				submit();
				return true;
			}
		});
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Input mode 0 any and 6 single line (both one line here), 1 email, 2 numeric, 3 phone,
	 * 4 url, 5 decimal; input flag 0 password, 1 sensitive, 2 caps words, 3 caps sentences, 4 caps
	 * all; return type 0 default (done), 1 done, 2 send, 3 search, 4 go. maxLength 0 or less means
	 * no limit. The title is the hint.
	 */
	public void showTextView(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
		int type;
		switch (inputMode) {
			case 1: type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; break;
			case 2: type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED; break;
			case 3: type = InputType.TYPE_CLASS_PHONE; break;
			case 4: type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI; break;
			case 5: type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED; break;
			default: type = InputType.TYPE_CLASS_TEXT; break;
		}
		switch (inputFlag) {
			case 0: type |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD; break;
			case 1: type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS; break;
			case 2: type |= InputType.TYPE_TEXT_FLAG_CAP_WORDS; break;
			case 3: type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES; break;
			case 4: type |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS; break;
		}
		setInputType(type);

		int action;
		switch (returnType) {
			case 1: action = EditorInfo.IME_ACTION_DONE; break;
			case 2: action = EditorInfo.IME_ACTION_SEND; break;
			case 3: action = EditorInfo.IME_ACTION_SEARCH; break;
			case 4: action = EditorInfo.IME_ACTION_GO; break;
			default: action = EditorInfo.IME_ACTION_DONE; break;
		}
		setImeOptions(action | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
		setHint(title);
		setText(content);
		setVisibility(View.VISIBLE);
		requestFocus();
		setSelection(length());

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this, 0);
	}

	private void submit() {
		Message msg = new Message();
		msg.what = AxonHelperConstant.SystemConst.SET_EDITBOX_DIALOG_RESULT;
		msg.obj = getText().toString();
		mHandler.sendMessage(msg);
		mHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.CLOSE_EDIT);

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		setVisibility(View.GONE);
	}
}
