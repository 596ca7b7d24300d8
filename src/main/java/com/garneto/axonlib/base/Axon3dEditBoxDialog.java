/*
 * A full-screen dialog for editing one string. onCreate turns the caller's input mode, input flag,
 * return type and length limit into an Android input type, IME options and a length filter on the
 * EditText. 200 ms later it focuses the field, moves the caret to the end, shows the keyboard and
 * sets the title. Both buttons and every editor action go through the same submit sequence, while
 * Back dismisses the dialog without sending anything.
 */
package com.garneto.axonlib.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.R;

/**
 * Full-screen text entry. On submit, the text goes to mHandler as message
 * SET_EDITBOX_DIALOG_RESULT (obj = String), followed by an empty message CLOSE_EDIT. setHandler
 * must be called before the user can submit, or the listeners throw.
 */
public class Axon3dEditBoxDialog extends Dialog {

	/**
	 * Assigned only through setHandler; every submit path posts to it.
	 */
	private Handler mHandler;

	/**
	 * Input-mode codes matched against mInputMode in onCreate; a code outside 0–6 leaves
	 * mInputModeContraints at 0, so the field gets no input class.
	 */
	private final int kEditBoxInputModeAny				= 0;
	private final int kEditBoxInputModeEmailAddr		= 1;
	private final int kEditBoxInputModeNumeric			= 2;
	private final int kEditBoxInputModePhoneNumber		= 3;
	private final int kEditBoxInputModeUrl				= 4;
	private final int kEditBoxInputModeDecimal			= 5;
	private final int kEditBoxInputModeSingleLine		= 6;
	
	/**
	 * Input-flag codes; the value 0 selects password entry.
	 */
	private final int kEditBoxInputFlagPassword				= 0;
	private final int kEditBoxInputFlagSensitive			= 1;
	private final int kEditBoxInputFlagInitialCapsWord		= 2;
	private final int kEditBoxInputFlagInitialCapsSentence	= 3;
	private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
	
	/**
	 * Return-key codes mapped to IME actions; unknown codes fall back to IME_ACTION_NONE, the same
	 * as the default code.
	 */
	private final int kKeyboardReturnTypeDefault 		= 0;
	private final int kKeyboardReturnTypeDone 			= 1;
	private final int kKeyboardReturnTypeSend 			= 2;
	private final int kKeyboardReturnTypeSearch 		= 3;
	private final int kKeyboardReturnTypeGo 			= 4;
	
	private final int mInputMode;
	private final int mInputFlag;
	private final int mReturnType;
	private final int mMaxLength;
	private final int mFullScreenMode;
	
	private boolean mIsMultiline;

	/**
	 * Filled in onCreate from mInputMode and mInputFlag; the field's final input type is their
	 * bitwise OR.
	 */
	private int mInputModeContraints;
	private int mInputFlagConstraints;
	
	private final String mTitle;
	private final String mMessage;
	private EditText mInputEditText;
	private Button mFocusButton;
	private Button mSendButton;
	private TextView mTextViewTitle;
	
	public Axon3dEditBoxDialog(final Context pContext, final String pTitle, final String pMessage,
			final int pInputMode, final int pInputFlag, final int pReturnType,
			final int pMaxLength, final int pFullScreenMode) {
		
		// The translucent, title-less full-screen theme lets the inflated layout cover the whole
		// screen.
		super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		this.mTitle = pTitle;
		this.mMessage = pMessage;
		this.mInputMode = pInputMode;
		this.mInputFlag = pInputFlag;
		this.mReturnType = pReturnType;
		this.mMaxLength = pMaxLength;
		this.mFullScreenMode = pFullScreenMode;
		
	}

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		
		/* Inflate the edit layout. */
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.axon_edit, null);

		this.mInputEditText = (EditText)layout.findViewById(R.id.edittext);
		this.mInputEditText.setVisibility(View.VISIBLE);

		this.mFocusButton = (Button)layout.findViewById(R.id.focusbutton);
		this.mFocusButton.setVisibility(View.VISIBLE);

		this.mSendButton = (Button)layout.findViewById(R.id.sendbutton);
		this.mSendButton.setVisibility(View.VISIBLE);

		this.mTextViewTitle = (TextView)layout.findViewById(R.id.edittitle);

		this.mInputEditText.setText(this.mMessage);
		
		this.setContentView(layout);
		
		int oldImeOptions = this.mInputEditText.getImeOptions();
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its own full-screen edit box. The
		// options are read again so that the return-key switch below ORs its action onto them and
		// keeps this flag.
		this.mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		oldImeOptions = this.mInputEditText.getImeOptions();

		switch (this.mInputMode) {
			case kEditBoxInputModeAny:
				this.mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				break;
			case kEditBoxInputModeEmailAddr:
				this.mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case kEditBoxInputModeNumeric:
				this.mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModePhoneNumber:
				this.mInputModeContraints = InputType.TYPE_CLASS_PHONE;
				break;
			case kEditBoxInputModeUrl:
				this.mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case kEditBoxInputModeDecimal:
				this.mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModeSingleLine:
				this.mInputModeContraints = InputType.TYPE_CLASS_TEXT;
				break;
		}
		
		if(this.mIsMultiline) {
			this.mInputModeContraints = this.mInputModeContraints | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		
		// This type is replaced by the call after the flag switch, which sets the final combined
		// type.
		this.mInputEditText.setInputType(this.mInputModeContraints | this.mInputFlagConstraints);

		switch (this.mInputFlag) {
			case kEditBoxInputFlagPassword:
				// Number and phone modes take the number class's password: ORing the text class
				// into theirs would give another class.
				int inputClass = this.mInputModeContraints & InputType.TYPE_MASK_CLASS;
				if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE) {
					// Example: numeric mode is CLASS_NUMBER | FLAG_SIGNED, and masking keeps
					// FLAG_SIGNED, giving a signed numeric password. Phone mode has no flags, so
					// it becomes a plain numeric password.
					this.mInputModeContraints = (this.mInputModeContraints & InputType.TYPE_MASK_FLAGS) | InputType.TYPE_CLASS_NUMBER;
					this.mInputFlagConstraints = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				} else {
					this.mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				break;
			case kEditBoxInputFlagSensitive:
				// These text flags are ORed into whatever class the mode chose, so they matter
				// only for text-class modes.
				this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				break;
			case kEditBoxInputFlagInitialCapsWord:
				this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
				break;
			case kEditBoxInputFlagInitialCapsSentence:
				this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				break;
			case kEditBoxInputFlagInitialCapsAllCharacters:
				this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				break;
		}

		this.mInputEditText.setInputType(this.mInputFlagConstraints | this.mInputModeContraints);

		// Each action is ORed onto the options re-read above, so IME_FLAG_NO_EXTRACT_UI stays set
		// whichever return type is chosen.
		switch(this.mReturnType){
		case kKeyboardReturnTypeDefault:
			this.mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_ACTION_NONE);
			break;
		case kKeyboardReturnTypeDone:
			this.mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_ACTION_DONE);
			break;
		case kKeyboardReturnTypeSend:
			this.mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_ACTION_SEND);
			break;
		case kKeyboardReturnTypeSearch:
			this.mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_ACTION_SEARCH);
			break;
		case kKeyboardReturnTypeGo:
			this.mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_ACTION_GO);
			break;
		default:
			this.mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_ACTION_NONE);
			break;
		}

		// A limit of 0 or less means no limit. setFilters replaces the field's filters rather than
		// adding to them.
		if(this.mMaxLength > 0) {
			this.mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.mMaxLength)});
		}

		/* Delay the call. */
		final Handler initHandler = new Handler();
		// Focus, caret placement, the keyboard and the title all wait 200 ms after onCreate. The
		// caret goes after the last character, e.g. to position 5 for an initial "hello".
		initHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Axon3dEditBoxDialog.this.mInputEditText.requestFocus();
				Axon3dEditBoxDialog.this.mInputEditText.setSelection(Axon3dEditBoxDialog.this.mInputEditText.length());
				Axon3dEditBoxDialog.this.openKeyboard();
			}
		}, 200);


		// The text message is sent before CLOSE_EDIT on the same handler, so it is handled first.
		// The keyboard is closed before dismiss while the window token is still valid.
		mFocusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.what = AxonHelperConstant.SystemConst.SET_EDITBOX_DIALOG_RESULT;
				msg.obj = Axon3dEditBoxDialog.this.mInputEditText.getText().toString();
				Axon3dEditBoxDialog.this.mHandler.sendMessage(msg);
				Axon3dEditBoxDialog.this.mHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.CLOSE_EDIT);
				Axon3dEditBoxDialog.this.closeKeyboard();
				Axon3dEditBoxDialog.this.dismiss();
			}
		});

		// Runs the same submit sequence as the focus button, so either button ends the edit the
		// same way.
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.what = AxonHelperConstant.SystemConst.SET_EDITBOX_DIALOG_RESULT;
				msg.obj = Axon3dEditBoxDialog.this.mInputEditText.getText().toString();
				Axon3dEditBoxDialog.this.mHandler.sendMessage(msg);
				Axon3dEditBoxDialog.this.mHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.CLOSE_EDIT);
				Axon3dEditBoxDialog.this.closeKeyboard();
				Axon3dEditBoxDialog.this.dismiss();
			}
		});

		this.mInputEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		this.mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is the id reported when Enter is pressed, so a hardware Enter submits
				// here as well as the Next, Done and Send actions.
				if(actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL ||actionId == EditorInfo.IME_ACTION_SEND) {
					Message msg = new Message();
					msg.what = AxonHelperConstant.SystemConst.SET_EDITBOX_DIALOG_RESULT;
					msg.obj = Axon3dEditBoxDialog.this.mInputEditText.getText().toString();
					Axon3dEditBoxDialog.this.mHandler.sendMessage(msg);
					Axon3dEditBoxDialog.this.mHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.CLOSE_EDIT);
					Axon3dEditBoxDialog.this.closeKeyboard();
					Axon3dEditBoxDialog.this.dismiss();
					return true;
				} else if(actionId != EditorInfo.IME_NULL || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
					Message msg = new Message();
					msg.what = AxonHelperConstant.SystemConst.SET_EDITBOX_DIALOG_RESULT;
					msg.obj = Axon3dEditBoxDialog.this.mInputEditText.getText().toString();
					Axon3dEditBoxDialog.this.mHandler.sendMessage(msg);
					Axon3dEditBoxDialog.this.mHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.CLOSE_EDIT);
					Axon3dEditBoxDialog.this.closeKeyboard();
					Axon3dEditBoxDialog.this.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		
	}

	/**
	 * Multiplies by the display density and rounds: 10 dp at density 2.75 gives 27.5, which rounds
	 * to 28 pixels.
	 */
	private int convertDipsToPixels(final float pDIPs) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return Math.round(pDIPs * scale);
	}

	private void openKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this.mInputEditText, 0);
		
		// A null or blank title leaves the layout's title text as it is.
		if(this.mTextViewTitle != null && this.mTitle != null && this.mTitle.trim().length() != 0){
			this.mTextViewTitle.setText(this.mTitle);
		}
	}

	public void closeKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.mInputEditText.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		this.closeKeyboard();
		this.dismiss();

		super.onBackPressed();
	}

	/**
	 * Must be set before any submit; a later call sends the following results to the new handler.
	 */
	public void setHandler(Handler hd) {
		this.mHandler = hd;
	}
	
	
}
