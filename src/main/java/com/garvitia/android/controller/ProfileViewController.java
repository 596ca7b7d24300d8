/*
 * Shows an account profile screen with two panes that the user toggles: profile editing and
 * password change. init builds the view and wires every button, and onPush reads the account
 * asynchronously before the fields are filled. Both submit paths check input locally, send the
 * request through AccountManager, and report the result through mNavigation loading and status
 * popups. mAccount is filled only by a successful read in onPush, and the password pane stays
 * closed until then. resize caps the frame height at screen height and runs from init and after
 * each configuration change.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.CfgIsdk;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.model.Account;

import java.util.Calendar;

public class ProfileViewController extends ViewController {

    /**
     * Log tag passed to ILog in resize.
     */
    private final String TAG = "Indo.PVC";

    /**
     * Both panes are inflated separately and added into profile_body, and the button handlers keep
     * exactly one of them VISIBLE at a time.
     */
    private LinearLayout mUpdateProfileLayout;
    private LinearLayout mUpdatePasswordLayout;
    /**
     * Stays null until doReadUserData succeeds in onPush, so the password button shows the
     * restriction popup until then.
     */
    private Account mAccount;

    public ProfileViewController(Activity aActivity ) {
        super(aActivity);
    }

    @Override
    public void init() {
        // Keeps the soft keyboard closed when the screen first appears, so no field grabs it on
        // entry.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        int rscLayout = R.layout.profile_layout;
        // Landscape gets its own layout file, which must carry the same view ids because every
        // later lookup goes by id.
        if( mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) rscLayout = R.layout.profile_layout_lsc;
        // Inflated with a null parent, so the root element's layout_* attributes are not applied
        // here.
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate( rscLayout, null);

        mUpdateProfileLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate( R.layout.update_profile_layout, null);
        mUpdatePasswordLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate( R.layout.update_password_layout, null);

        ImageButton xButton = (ImageButton) mView.findViewById(R.id.x_button);
        xButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A null mNavigation makes the close button do nothing.
                if( mNavigation != null ) mNavigation.popViewController();
            }
        });

        Button profileButton = (Button) mView.findViewById(R.id.profile_button);
        Button passwordButton = (Button) mView.findViewById(R.id.password_button);

        LinearLayout profileBody = (LinearLayout) mView.findViewById(R.id.profile_body);
        profileBody.addView( mUpdateProfileLayout );
        profileBody.addView( mUpdatePasswordLayout );

        // Initial state matches the profile button: the profile pane is shown and the password
        // pane is GONE.
        mUpdateProfileLayout.setVisibility( View.VISIBLE );
        mUpdatePasswordLayout.setVisibility(View.GONE);

        profileButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mUpdateProfileLayout.setVisibility( View.VISIBLE );
                mUpdatePasswordLayout.setVisibility(View.GONE);
            }
        });

        passwordButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only an account whose getIsBoundToGarvitia() is 1 may open the password pane;
                // any other value, or a null mAccount, shows the popup instead.
                if( mAccount != null && mAccount.getIsBoundToGarvitia() == 1 ) {
                    mUpdateProfileLayout.setVisibility( View.GONE );
                    mUpdatePasswordLayout.setVisibility(View.VISIBLE);
                } else {
                    mNavigation.showStatusPopup(mActivity.getString(R.string.only_platform_account_can_change_password), null);
                }
            }
        });

        final EditText birthdateText = (EditText) mView.findViewById(R.id.birthdate_picker);
        ImageButton datePickerButton = (ImageButton) mView.findViewById(R.id.date_picker_button);
        datePickerButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog always opens on today's date, not on the date already in the text
                // field.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePicker = new DatePickerDialog(mActivity,
                    new DatePickerDialog.OnDateSetListener() {

                        // Writes day/month/year with no zero padding, e.g. 5 March 1990 arrives as
                        // aMonth 2 and becomes "5/3/1990".
                        @Override
                        public void onDateSet(DatePicker aDatePicker, int aYear, int aMonth, int aDay) {
                            // aMonth is zero-based
                            birthdateText.setText(aDay + "/" + (aMonth + 1) + "/" + aYear);
                        }

                    }, year, month, day);

                datePicker.show();
            }
        });

        ImageButton submitButton = (ImageButton) mView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Closes the keyboard before validation so any resulting popup is not covered.
                ProfileViewController.this.hideKeyboard();
                doUpdateProfile();
            }
        });

        ImageButton submitPasswordButton = (ImageButton) mView.findViewById(R.id.submit_password_button);
        submitPasswordButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ProfileViewController.this.hideKeyboard();
                doChangePassword();
            }
        });

        Spinner spinner = (Spinner) mView.findViewById(R.id.secret_question_spinner);
        // Spinner position is read back as a 1-based question number (position + 1) in
        // doUpdateProfile and initializeField, so the order of the resource array must match those
        // numbers.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mActivity,
                R.array.security_questions_array, R.layout.spinner_dropdown_mods );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Sizes the frame for the current screen right after the layout is built.
        resize();
        CfgIsdk.hideKeyboard(mActivity);
    }

    /**
     * Copies the account into the form; onPush calls it only for a secured account, after a
     * successful read. The username is shown here but never sent back by doUpdateProfile, and the
     * city field is filled from getCountry().
     */
    private void initializeField(Account aAccount) {

        EditText usernameText = (EditText) mView.findViewById(R.id.username_textfield);
        EditText fullnameText = (EditText) mView.findViewById(R.id.fullname_textfield);
        EditText emailText = (EditText) mView.findViewById(R.id.email_textfield);
        EditText cityText = (EditText) mView.findViewById(R.id.city_textfield);
        EditText mobilePhoneText = (EditText) mView.findViewById(R.id.mobile_phone_textfield);
        Spinner secretQuestionSpinner = (Spinner) mView.findViewById(R.id.secret_question_spinner);
        EditText secretAnswerText = (EditText) mView.findViewById(R.id.answer_textfield);
        EditText birthdateText = (EditText) mView.findViewById(R.id.birthdate_picker);
        RadioButton maleButton = (RadioButton) mView.findViewById(R.id.male);
        RadioButton femaleButton = (RadioButton) mView.findViewById(R.id.female);

        usernameText.setText(aAccount.getUsername());
        fullnameText.setText(aAccount.getName());
        emailText.setText(aAccount.getEmail());
        cityText.setText(aAccount.getCountry());
        mobilePhoneText.setText(aAccount.getPhoneNumber());
        birthdateText.setText(aAccount.getBirthdate());

        // A null or empty gender leaves both radio buttons unchecked; any value starting with F or
        // f checks female, and any other value checks male.
        if( aAccount.getGender() != null && !aAccount.getGender().isEmpty() ) {
            if( aAccount.getGender().startsWith("F") || aAccount.getGender().startsWith("f") ) {
                femaleButton.setChecked(true);
            } else {
                maleButton.setChecked(true);
            }
        }

        secretAnswerText.setText(aAccount.getSecretAnswer());

        try {
            // The stored question is a 1-based number string, so "3" selects position 2; a null or
            // non-numeric value throws, and the spinner keeps its current selection.
            secretQuestionSpinner.setSelection(Integer.valueOf(aAccount.getSecretQuestion()) - 1);
        } catch(Exception e) {

        }

        CfgIsdk.hideKeyboard(mActivity);
    }

    /**
     * Reads every profile field and sends them in one update request; email is the only field
     * checked before sending.
     */
    private void doUpdateProfile() {

        EditText fullnameText = (EditText) mView.findViewById(R.id.fullname_textfield);
        EditText emailText = (EditText) mView.findViewById(R.id.email_textfield);
        EditText cityText = (EditText) mView.findViewById(R.id.city_textfield);
        EditText mobilePhoneText = (EditText) mView.findViewById(R.id.mobile_phone_textfield);
        Spinner secretQuestionSpinner = (Spinner) mView.findViewById(R.id.secret_question_spinner);
        EditText secretAnswerText = (EditText) mView.findViewById(R.id.answer_textfield);
        EditText birthdateText = (EditText) mView.findViewById(R.id.birthdate_picker);
        RadioButton maleButton = (RadioButton) mView.findViewById(R.id.male);
        RadioButton femaleButton = (RadioButton) mView.findViewById(R.id.female);

        String fullname = fullnameText.getText().toString();
        String email = emailText.getText().toString();
        String city = cityText.getText().toString();
        String mobilePhone = mobilePhoneText.getText().toString();
        // Converts the 0-based spinner position to the 1-based number the account stores, e.g.
        // position 0 becomes "1".
        String secretQuestion = "" + (secretQuestionSpinner.getSelectedItemPosition() + 1);
        String secretAnswer = secretAnswerText.getText().toString();
        String birthdate = birthdateText.getText().toString();
        String gender;

        // Gender is "M" whenever female is not checked, including when neither button is checked.
        if( femaleButton.isChecked() ) gender = "F";
        else gender = "M";

        // check field
        if( email.isEmpty() ) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.email_must_be_filled), null);
        } else if( !Patterns.EMAIL_ADDRESS.matcher(email).matches() ) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.email_is_invalid), null);
        } else {

            // The loading indicator stays up until the callback closes it, whatever the outcome.
            mNavigation.showLoading();
            AccountManager.getInstance().doUpdateProfile(mActivity, fullname, email, mobilePhone, gender, city, birthdate,
                    secretQuestion, secretAnswer, new RequestListener() {

                        @Override
                        public void onRequestComplete(int aErrorCode, String aMessage) {

                            mNavigation.closeLoading();
                            // An error code of 1 counts as success; any other code shows the
                            // message returned with the request.
                            if (aErrorCode == 1) {
                                mNavigation.showStatusPopup(mActivity.getString(R.string.update_profile_successful), null);
                            } else {
                                mNavigation.showStatusPopup(aMessage, null);
                            }
                        }
                    });
        }
    }

    /**
     * Runs the checks in order and shows a popup for the first one that fails; the request goes
     * out only when all pass. The confirmation is compared case-sensitively with equals and is
     * never sent.
     */
    private void doChangePassword() {

        EditText oldPasswordText = (EditText) mView.findViewById(R.id.old_password_textfield);
        EditText newPasswordText = (EditText) mView.findViewById(R.id.new_password_textfield);
        EditText confirmPasswordText = (EditText) mView.findViewById(R.id.password_confirm_textfield);

        String oldPassword = oldPasswordText.getText().toString();
        String newPassword = newPasswordText.getText().toString();
        String confirmPassword = confirmPasswordText.getText().toString();

        // check field
        if( oldPassword.isEmpty() ) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.old_password_must_be_filled), null);
        } else if( newPassword.isEmpty() ) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.new_password_must_be_filled), null);
        } else if( confirmPassword.isEmpty() ) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.confirm_password_must_be_filled), null);
        } else if( !newPassword.equals(confirmPassword) ) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.confirm_password_is_incorrect), null);
        } else {

            // Only the old and new passwords are sent; on success, the fields keep their contents.
            mNavigation.showLoading();
            AccountManager.getInstance().doChangePassword(mActivity, oldPassword, newPassword, new RequestListener() {

                @Override
                public void onRequestComplete(int aErrorCode, String aMessage) {

                    mNavigation.closeLoading();
                    if (aErrorCode == 1) {
                        mNavigation.showStatusPopup(mActivity.getString(R.string.change_password_is_successful), null);
                    } else {
                        mNavigation.showStatusPopup(aMessage, null);
                    }
                }
            });
        }
    }

    /**
     * Sets the frame height to the profile_frame_height dimension unless the screen is shorter.
     * The limit is screen height minus two fab_margin values. Example: dimension 900, screen 800,
     * margin 20 gives tHeight 760, so height becomes 760. The frame's existing LayoutParams object
     * is changed in place.
     */
    private void resize() {

        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        FrameLayout frame = (FrameLayout) mView.findViewById(R.id.profile_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();

        int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.profile_frame_height));
        int tHeight = metrics.heightPixels-Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin))*2;

        ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);

        if( vHeight > tHeight ) {
            params.height = tHeight;
        } else {
            params.height = vHeight;
        }
    }

    /**
     * Shows loading first, then either stops on a missing token or reads user data asynchronously.
     * Every failure path shows a popup whose callback pops this controller.
     */
    @Override
    public void onPush() {

        mNavigation.showLoading();

        // A null or empty stored token sends the user away with the insecure-account message
        // before any network call.
        String token = SharedPreferencesManager.getInstance(mActivity).getLastToken();
        if( token == null || token.isEmpty() ) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure_before_update_profile),
                    new PopupViewListener() {
                        @Override
                        public void onCallback() {
                            mNavigation.popViewController();
                        }
                    });
        } else {

            AccountManager.getInstance().doReadUserData(mActivity, new LoginListener() {

                @Override
                public void onLoginComplete(int aErrorCode, String aMessage, Account aAccount, String aInfo) {

                    mNavigation.closeLoading();
                    if (aErrorCode == 1) {
                        // The account is stored before the secured check, so the password gate in
                        // init sees the loaded account.
                        mAccount = aAccount;
                        // Only getIsSecured() == 1 fills the form; any other value shows the popup
                        // and leaves the screen.
                        if (aAccount.getIsSecured() == 1) {
                            initializeField(aAccount);
                        } else {
                            mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure_before_update_profile),
                                    new PopupViewListener() {
                                        @Override
                                        public void onCallback() {
                                            mNavigation.popViewController();
                                        }
                                    });
                        }
                    } else {
                        mNavigation.showStatusPopup(aMessage, new PopupViewListener() {
                            @Override
                            public void onCallback() {
                                mNavigation.popViewController();
                            }
                        });
                    }
                }
            });
        }

        // Runs right after the request is started, not after it completes.
        CfgIsdk.hideKeyboard(mActivity);
    }

    /**
     * Only the frame height is recomputed here; the portrait or landscape layout chosen in init is
     * not re-inflated.
     */
    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        resize();
    }

}
