/*
 * Collects the geek's personal data on the email sign-up path. Once every field validates, it
 * packs the data into a UserProfile and sends it to the sign-up activity as JSON. Field views,
 * validators and nextClickListener come from SignUpPersonalDataGeekFragmentBase. This class wires
 * the Enter key, restores address visibility and accepts an address that was already accepted.
 * user and userDataAllwaysValidated remember the last successful submit across view recreation;
 * onViewCreated and validateAddress consult them.
 */
package com.cyrelor.geek.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.cyrelor.geek.R;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.countryselector.Country;
import com.cyrelor.utils.entities.UserProfile;
import com.cyrelor.utils.entities.UserRole;
import com.cyrelor.utils.entities.WorkOptions;

public class SignUpWithEmailNameFragment extends SignUpPersonalDataGeekFragmentBase {

    public String getTAG() {
        return SignUpWithEmailNameFragment.class.getCanonicalName();
    }

    private UserProfile user = null;
    /**
     * Set only after a successful nextStep. When true, a recreated view restores the address
     * field's visibility from user.
     */
    private boolean userDataAllwaysValidated = false;

    @Override
    public void onStart() {
        super.onStart();
        ((SWAGUtilsApp) getActivity().getApplication()).sendTracker("Email Sign Up");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.fragment_signup_with_email_name, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        email.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {

                // Enter on the email field hides the keyboard and opens the phone-type picker.
                // Returning false lets the key event continue to normal handling.
                if((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        &&(keyCode == KeyEvent.KEYCODE_ENTER)){
                     //hide keyboard
                    Utils.hideKeyboard(getActivity(), v);
                    phoneType.performClick();
                }
                return false;
            }
        });

        if (userDataAllwaysValidated) {
            // The address is shown only when the saved work place is Remote, and
            // offlineAddressSelected is kept in step with that visibility.
            if (user != null && user.WorkPlace == WorkOptions.Remote.getValue()) {
                address.setVisibility(View.VISIBLE);
                offlineAddressSelected = true;
            } else {
                address.setVisibility(View.GONE);
                offlineAddressSelected = false;
            }
        }

        next = (Button) view.findViewById(R.id.next_btn);
        next.setOnClickListener(nextClickListener);
    }

    @Override
    public boolean validateAddress() {
        boolean result = true;
        // With a saved profile and Remote chosen, a blank address fails. An address equal to the
        // one already accepted (ignoring case) passes without rechecking, and anything else falls
        // back to the base check.
        if (user != null && WorkOptions.fromString(work_options.getText().toString()) == WorkOptions.Remote) {
            if (TextUtils.isEmpty(address.getText().toString())) {
                address.setError(getString(R.string.error_address_required));
                result = false;
            } else if (user.Address.toLowerCase().equals(address.getText().toString().toLowerCase())){
                result = true;
            } else {
                result = super.validateAddress();
            }
        } else {
            result = super.validateAddress();
        }
        return result;
    }

    @Override
    public void nextStep() {
        // Cleared first so that a failed attempt no longer counts as validated.
        userDataAllwaysValidated = false;
        boolean isFieldsValid = validateFields();
        SWAGLogger.Log(SignUpWithEmailNameFragment.class.getSimpleName(), "isFieldsValid " + isFieldsValid);
        if (isFieldsValid) {
            userDataAllwaysValidated = true;
            user = new UserProfile();
            user.Email = email.getText().toString();
            user.FirstName = firstString;
            user.LastName = lastString;
            user.IsPhoneMobile = phoneType.getText().toString().contains(getString(R.string.mobile));
            user.Phone = Country.formatPhoneNumber(countryCodeString, phone.getText().toString());
            user.RoleId = UserRole.toInt(UserRole.Geek);
            user.MailList = mailList.isChecked();
            // numMatcher is inherited, and its current match supplies the rate. Integer.parseInt
            // throws NumberFormatException if the matched text is not an int.
            user.PriceRate = Integer.parseInt(numMatcher.group());
            user.referralCode = invitationCode.getText().toString();
            user.Description = oneLineAboutYou.getText().toString();
            user.WorkPlace = WorkOptions.fromString(work_options.getText().toString()).getValue();
            user.Address = address.getText().toString();


            // The activity receives the profile as a JSON string, not as the object.
            iSignUpActivity.onEmailSignUpNextClicked(new Gson().toJson(user));
        } else {
             // Re-enabled so the user can correct the fields and resubmit.
             setEnable(true);
             // The first failing field in form order.
             View firstInvalidField = findFirstInvalidField();
            if (firstInvalidField != null) {
                // Scrolls the form so the first invalid field sits at the top. If only fields
                // outside the chain failed, nothing scrolls.
                mainScrollView.setScrollY(firstInvalidField.getTop());
            }
        }
    }

    @Override
    public void showSelectCountryDialog(){
        // After the base country dialog, moves focus to the phone number and raises the keyboard.
        super.showSelectCountryDialog();
        phone.setFocusable(true);
        phone.setFocusableInTouchMode(true);
        phone.requestFocus();
        Utils.showKeyboardForView(getActivity(), phone);
    }

    private EditText findFirstInvalidField() {
        // Re-runs the validators in form order and stops at the first failure. Address, invitation
        // code and description are not in the chain, so a failure there returns null.
        return !validateFirstName() ? first :
               !validateLastName() ? last :
               !validateEmail() ? email :
               !validatePhoneType() ? phoneType :
               !validateCountryCode() ? phoneCountryCode :
               !validatePhone() ? phone :
               !validatePrice() ? price :
               !validateWorkOptions() ? work_options : null;
    }

     @Override
    public void onResume() {
        super.onResume();

        first.setError(null);
        last.setError(null);
        email.setError(null);
        phoneType.setError(null);
        phoneCountryCode.setError(null);
        phone.setError(null);
        work_options.setError(null);
        address.setError(null);
        invitationCode.setError(null);
        oneLineAboutYou.setError(null);
    }

}
