/*
 * A sign-up step for the Geek role that adds an hourly price, a work option, an address and a
 * one-line description on top of the shared personal-data step. The price field rewrites itself on
 * each edit into the form "$N.00 USD". Picking a work option in the child dialog shows or hides
 * the address field, and the first time it is shown a location lookup fills the address from the
 * device position. The offlineAddressSelected flag is set when a suggestion is picked or an
 * address is found, and cleared when the address text is edited. validateAddress reads that flag,
 * and validateFields joins all the field checks before the base step continues.
 */
package com.cyrelor.geek.login;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.PlacePredictionsAutoComplete;
import com.cyrelor.utils.controls.ScrollViewWithDisableOption;
import com.cyrelor.utils.controls.dialogs.SelectCountryDialogFragment;
import com.cyrelor.utils.controls.dialogs.WorkOptionDialogFragment;
import com.cyrelor.utils.entities.UserRole;
import com.cyrelor.utils.entities.WorkOptions;
import com.cyrelor.utils.login.SignUpFragmentBase;
import com.cyrelor.utils.login.SignUpPersonalDataFragmentBase;
import com.cyrelor.utils.outresourcedlibraries.TooltipManager;
import com.cyrelor.utils.places.GetAddressByPositionTask;
import com.cyrelor.utils.places.IAddressDetectedCallback;
import com.cyrelor.utils.prefs.Prefs;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SignUpPersonalDataGeekFragmentBase extends SignUpPersonalDataFragmentBase implements PlacePredictionsAutoComplete.IPlaceSuggestionsListener{


	/**
	 * Matches a whole string such as "$12.50" or "$0.99"; a leading zero before other digits, as
	 * in "$012.50", does not match.
	 */
	public final Pattern CURRENCY_PATTERN = Pattern.compile("^\\$(([1-9](\\d*))|(0))\\.\\d{2}$");
	/**
	 * Not anchored, so find() returns the first run of digits that starts with 1-9; in "$50.00
	 * USD" it yields "50".
	 */
	public final Pattern NUMBER_PATTERN = Pattern.compile("[1-9](\\d*)");
	public final Pattern NUMBERONLY_PATTERN = Pattern.compile("^(\\d+)$");
	EditText price;
	EditText work_options;
	PlacePredictionsAutoComplete address; 
	/**
	 * Set only by validatePrice; the price watcher uses its own local matcher of the same name.
	 */
	Matcher numMatcher;
	EditText oneLineAboutYou;
	/**
	 * Ends true after displaySelectedLocation or a found address, and false after any typed change
	 * to the address text.
	 */
	boolean offlineAddressSelected;
	TooltipManager tooltipManager;
	ImageView info;
	ScrollViewWithDisableOption mainScrollView;
	/**
	 * Holds the one pending location retry; it is cancelled before a new one is made and in
	 * onDestroy.
	 */
	Timer askLocation;
	GetAddressByPositionTask getAddressTask;
	/**
	 * Set by askForAddress, so the work-option dialog starts the automatic lookup at most once per
	 * step instance.
	 */
	boolean addressAsked;
	/**
	 * The latest last-known fix; getAddressTask reads it and needs it non-null.
	 */
	Location lastLocation;
	
	@Override
	public ScrollViewWithDisableOption getMainScrollView() {
		return mainScrollView;
	}
	
	@Override
	public int getUserRole() {
	    return UserRole.toInt(UserRole.Geek);
	}

	@Override
	public SWAGUtilsApp getSWAGApp() {
	    return SWAGGeekApp.Instance;
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    price = (EditText)view.findViewById(R.id.price_rate_edit);
	    // Enter moves the user on to the work-option dialog; returning false still lets the key
	    // reach the field's own handling.
	    price.setOnKeyListener(new View.OnKeyListener() {		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
		    if (event.getAction() == KeyEvent.ACTION_DOWN
			    && keyCode == KeyEvent.KEYCODE_ENTER) {			
			Utils.hideKeyboard(getActivity(), v);
			work_options.performClick();
		    }
		    return false;
		}
	    });
	    
		tooltipManager = TooltipManager.getInstance(getActivity());
	    oneLineAboutYou = (EditText)view.findViewById(R.id.one_line_about_you);
	    info = (ImageView)view.findViewById(R.id.info_one_line);
	    info.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    tooltipManager.create(0)
		            .anchor(info, TooltipManager.Gravity.TOP)
		            .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 30000L)
		            .text(R.string.example_one_line_about)
		            .toggleArrow(true)
		            .withStyleId(R.style.ToolTipLayoutSignUpStyle)
		            .show();		    
		}
	    });
	    
	    view.findViewById(R.id.company_edit).setVisibility(View.GONE);
	    view.findViewById(R.id.title_edit).setVisibility(View.GONE);
	    
	    work_options = (EditText)view.findViewById(R.id.work_options_edit);
	    address = (PlacePredictionsAutoComplete)view.findViewById(R.id.address_edit);
	    address.setImageX(R.drawable.clear_button);
	    address.setIPlaceSuggestionsListener(this);
	    
	    // With focus off, a tap fires the click listener and opens the dialog instead of a
	    // keyboard.
	    work_options.setFocusable(false);
	    
	    work_options.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    DialogFragment newFragment = new WorkOptionDialog();
		    // Shown through the child fragment manager, so WorkOptionDialog can reach this step
		    // through getParentFragment.
		    newFragment.show(getChildFragmentManager(), SelectCountryDialogFragment.class.getSimpleName());
		}
	    });
	
	    price.addTextChangedListener(new TextWatcher() {
		
		// Whether the text held a '.' just before the edit, recorded in beforeTextChanged.
		boolean hasPoint;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		    
		    SWAGLogger.LogDebug("SignUpWithEmailNameFragment On Changed " + s + " -- " + price.getText().toString());
		    
		    // The setText calls below would call this watcher again; it is detached here and added
		    // back at the end.
		    price.removeTextChangedListener(this);
		    
		    if (!CURRENCY_PATTERN.matcher(s).matches()) {
			// Example: typing "5" into an empty field gives "5", which is digits only; with no
			// earlier point the text becomes "$5.00 USD" with the cursor at 2, just after the 5.
			Matcher numOnlyMatcher = NUMBERONLY_PATTERN.matcher(s.toString().replace(" USD", "").replace("$", ""));
			Matcher numMatcher = NUMBER_PATTERN.matcher(s);
			if (numOnlyMatcher.matches()) {			
			    // Digits only after a point was there means the point was deleted: "$5.00 USD"
			    // becomes "$500 USD", pr is "500", and it is rebuilt as "$5.00 USD" with the
			    // cursor at 9 - 7 = 2. If pr does not end in "00", the text is left as typed.
			    if (hasPoint) {
				String pr = s.toString().replace(" USD", "").replace("$", "");
				if (pr.endsWith("00")) {
				    price.setText("$" + pr.subSequence(0, pr.length()-2) + ".00" + " USD");
				    price.setSelection(price.length()-7);
				}
			    }
			    else {
				price.setText("$" + s + ".00" +" USD");
				price.setSelection(2);
			    }
			}
			else				
			    if (!numMatcher.find()) {
		    	    price.setText("$0.00" + " USD");
		    	    price.setSelection(2);		
			}
			else  {
		    	    
		    	    // Example: typing "0" after the 5 gives "$50.00 USD"; the stripped "50.00" is
		    	    // not digits only, so the first run "50" is kept and the cursor goes to 3,
		    	    // after "50".
		    	    String priceStr = numMatcher.group();
		    	    price.setText("$" + priceStr + ".00" + " USD");
		    	    price.setSelection(priceStr.length() + 1);
			}
		    }
		    price.addTextChangedListener(this);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		    hasPoint = s.toString().contains(".");	    
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		    SWAGLogger.LogDebug("SignUpWithEmailNameFragment After " + s);
		}
	    });
	    
	    view.findViewById(R.id.mail_list_ll).setOnClickListener(new View.OnClickListener() {
		
		    @Override
		    public void onClick(View v) {
			    // Makes the whole row toggle the mail-list checkbox, not only the box itself.
			    mailList.setChecked(!mailList.isChecked());
		    }
	    });
	    
	 // OnClickListener for basic user fields;
	    nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    // Clears every field error before checkEmail so that only the errors from the coming
		    // checks stay on screen.
		    setEnable(false);
		    first.setError(null);
		    last.setError(null);
		    email.setError(null);
		    phoneType.setError(null);
		    phoneCountryCode.setError(null);
		    phone.setError(null);
		    
		    price.setError(null);
		    oneLineAboutYou.setError(null);
		    work_options.setError(null);
		    address.setError(null);
		    invitationCode.setError(null);
		    checkEmail();
		}
	    };	   
	    
	    price.setOnFocusChangeListener(this);
	    oneLineAboutYou.setOnFocusChangeListener(this);
	    work_options.setOnFocusChangeListener(this);
	    address.setOnFocusChangeListener(this);	
	    
	    mainScrollView = (ScrollViewWithDisableOption)view.findViewById(R.id.main_scroll);
	}
	
	@Override
	public boolean validateFields() {
	    // Every check runs even after one fails, so each invalid field shows its own error.
	    boolean allFields = super.validateFields();  
	    
	    if(!validatePrice()) {
		allFields = false;
		Utils.invokeMethodForPopupError(price);
	    }
	    if(!validateWorkOptions()) {
		allFields = false;
		Utils.invokeMethodForPopupError(work_options);
	    }
	    if(!validateAddress()) {
		allFields = false;
		// A hidden address field gets no popup, yet its failure still makes the form invalid.
		if (address.getVisibility() == View.VISIBLE)
		    Utils.invokeMethodForPopupError(address);
	    }
	    return allFields;
	}
	
	public boolean validateAddress() {
	    boolean result = true;
	    // Only the work option that parses to WorkOptions.Remote needs an address, and it must be
	    // non-empty and chosen rather than just typed.
	    if (WorkOptions.fromString(work_options.getText().toString()).getValue() == WorkOptions.Remote.getValue()) {
		    if (address.getText().length() == 0) {			
			    address.setError(getString(R.string.error_address_required));
			    result = false;
		    } else {
			    if (!offlineAddressSelected) {
				address.setError(getString(R.string.error_address_unknown));
				result = false;
			    }
		    }
	    }
	    return result;
	}	

	public boolean validateWorkOptions() {
	    boolean result = true;
	    if (work_options.getText().length() == 0) {			
		work_options.setError(getString(R.string.error_work_option_required));
		result = false;
	    }
	    return result;
	}
	
	public boolean validatePrice() {
	    boolean result = false;
	    // Example: "$50.00 USD" gives "50" for the high-price check; "$0.00 USD" has no digit from
	    // 1-9 and reports the price as too low.
	    numMatcher = NUMBER_PATTERN.matcher(price.getText());
	    if (price.getText().length() == 0) {
	    	price.setError(getString(R.string.error_hourly_rate_required));
	    }
	    else if (!numMatcher.find()) {
	    	price.setError(getString(R.string.error_price_low));
	    }
	    else if (Utils.isPriceHight(numMatcher.group())) {
			    price.setError(getString(R.string.error_price_hight));
	    }
	    else result = true;
	    return result;
	}	
	
	@Override
	public void displaySelectedLocation(final String url) {
	    offlineAddressSelected = true;
	}
	
	@Override
	public void searchForLocation(final String searchLocationText) {
	}
	
	
	@Override
	public void onLocationTextChange(CharSequence s) {
	    offlineAddressSelected = false;
	}
	
	/**
	 * Returns the fix known right now, or null; a late fix only comes through the timer.
	 */
	public Location getMyLocation() {
	    Location lastLocation = null;
	    if (Utils.isGPSLocationEnabled(getActivity())) {
		final LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Criteria crit = new Criteria();
		// Asks for the best enabled provider for fine accuracy; its last known location may still
		// be null.
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		final String provider = lm.getBestProvider(crit, true);	
		this.lastLocation = lm.getLastKnownLocation(provider);
	        if (this.lastLocation == null) {
		    if (askLocation != null) {
			askLocation.cancel();
		    }
		    // retry once after a delay before warning that no location is available
		    askLocation = new Timer();
		    askLocation.schedule(new TimerTask() {		
			    @Override
			    public void run() {
				SWAGLogger.Log(SignUpFragmentBase.class.getSimpleName(), "locationNotFoundWarning (TimerTask) <--");
				// This runs on the Timer thread, so the dialog and the lookup are posted to the UI
				// thread, and only while the fragment still has an activity.
				SignUpPersonalDataGeekFragmentBase.this.lastLocation = lm.getLastKnownLocation(provider);		    
					    if (SignUpPersonalDataGeekFragmentBase.this.lastLocation == null && SignUpPersonalDataGeekFragmentBase.this.getActivity() != null) {
							    SignUpPersonalDataGeekFragmentBase.this.getActivity().runOnUiThread(new Runnable() {
									
								@Override
								public void run() {
								    Utils.showWarningDialog(SignUpPersonalDataGeekFragmentBase.this.getActivity(),
										    SignUpPersonalDataGeekFragmentBase.this.getString(com.cyrelor.utils.R.string.swag_cant_access_location),
										    SignUpPersonalDataGeekFragmentBase.this.getString(com.cyrelor.utils.R.string.location_not_detected), null);									
								}
							    });			    
					    } else if (SignUpPersonalDataGeekFragmentBase.this.lastLocation != null && SignUpPersonalDataGeekFragmentBase.this.getActivity() != null){
						// A late fix found by the retry starts the address lookup on the UI thread, the
						// same as an immediate fix.
						SignUpPersonalDataGeekFragmentBase.this.getActivity().runOnUiThread(new Runnable() {
						    @Override
						    public void run() {
							getAddressTask();
						    }
						});
					    }
				SWAGLogger.Log(SignUpFragmentBase.class.getSimpleName(), "locationNotFoundWarning (TimerTask) -->");
			    }	    
		    }, 10000);
		}
		// The local variable shadows the field and is returned, so the caller sees only the
		// immediate fix.
		lastLocation = this.lastLocation;
	    }
	    else					
	    {
		// When GPS is off the method returns null, after either a short toast or a prompt to turn
		// it on, as chosen by the stored preference.
		if (Prefs.getBooleanProperty(getActivity(), "shouldNotShowLocationSettings"))
		{
		    Toast.makeText(getActivity(), R.string.gps_off_message, Toast.LENGTH_SHORT).show();
		} else {
		    Utils.turnGPSOn(getActivity(), getChildFragmentManager(), getString(R.string.swag_needs_access_location));
		}
	    }		
	    return lastLocation;
	}
	
	@Override
	public void onDestroy() {
	    // Ends the retry's timer thread with the step.
	    if (askLocation != null) {
		askLocation.cancel();
	    }
	    super.onDestroy();
	}
	
	public void askForAddress() {
	    SWAGLogger.Log(SignUpFragmentBase.class.getSimpleName(), "askForAddress <--");
	    addressAsked = true;
	    // The progress bar is hidden by the address task callbacks, or at once when there is no fix.
	    progressBar.setVisibility(View.VISIBLE);
	    // Cancels an earlier lookup, so only the newest task's callback writes the address.
	    Utils.cancelTask(getAddressTask);
	    if (getMyLocation() != null) {
		getAddressTask();
		SWAGLogger.Log(SignUpFragmentBase.class.getSimpleName(), "askForAddress -->");    
	    } else {
		progressBar.setVisibility(View.INVISIBLE);
	    }
	}
	
	/**
	 * Reverse-geocodes lastLocation and writes the result into the address field.
	 */
	private void getAddressTask() {	    
	    LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
	    getAddressTask = new GetAddressByPositionTask(getActivity(), new IAddressDetectedCallback() {		
		@Override
		public void onAddressFound(LatLng coordinates, String address) {
		    progressBar.setVisibility(View.INVISIBLE);
		    SignUpPersonalDataGeekFragmentBase.this.address.setText(address);
		    // The flag is set after setText, so the found address counts as chosen even if the
		    // text change clears the flag first.
		    offlineAddressSelected = true;
		}		
		@Override
		public void onAddressNotFound() {
		    progressBar.setVisibility(View.INVISIBLE);		    
		}
	    });
	    getAddressTask.execute(latLng);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	    // Each field shows its error popup only when it loses focus while invalid; otherwise,
	    // focus in or out, its error is cleared.
	    switch (v.getId()) {
	    case R.id.email_edit:		
		if(!validateEmail() && !hasFocus) {
		    Utils.invokeMethodForPopupError(email);
		}
		else {
		    email.setError(null);
		}
		break;
	    case R.id.first_name_edit:			
		if(!validateFirstName() && !hasFocus) {
		    Utils.invokeMethodForPopupError(first);
		}
		else {
		    first.setError(null);
		}
		break;
	    case R.id.last_name_edit:			
		if(!validateLastName() && !hasFocus) {
		    Utils.invokeMethodForPopupError(last);
		}
		else {
		    last.setError(null);
		}
		break;		
	    case R.id.phone_type_edit:			
		if(!validatePhoneType() && !hasFocus) {
		    Utils.invokeMethodForPopupError(phoneType);
		}
		else {
		    phoneType.setError(null);
		}
		break;
		
	    case R.id.phone_country_code_edit:			
		if(!validateCountryCode() && !hasFocus) {
		    Utils.invokeMethodForPopupError(phoneCountryCode);
		}
		else {
		    phoneCountryCode.setError(null);
		}
		break;	
	    case R.id.phone_edit:			
		if(!validatePhone() && !hasFocus) {
		    Utils.invokeMethodForPopupError(phone);
		}
		else {
		    phone.setError(null);
		}
		break;		
	    case R.id.price_rate_edit:			
		if(!validatePrice() && !hasFocus) {
		    Utils.invokeMethodForPopupError(price);
		}
		else {
		    price.setError(null);
		}			
		break;				
	    case R.id.work_options_edit:			
		if(!validateWorkOptions() && !hasFocus) {
		    Utils.invokeMethodForPopupError(work_options);
		}
		else {
		    work_options.setError(null);
		}			
		break;	
	    case R.id.address_edit:			
		if(!validateAddress() && !hasFocus && address.getVisibility() == View.VISIBLE) {
		    Utils.invokeMethodForPopupError(address);
		}
		else {
		    address.setError(null);		    
		}
		break;		
	    case R.id.et_referral_code:
	    	// The referral code is not checked here; its error is only cleared when it gains
	    	// focus.
	    	if(hasFocus) 
	    		invitationCode.setError(null);
	    	break;	
	    default:
		break;			
	    }		
	}	

	/**
	 * The work-option dialog, shown as a child of the step: the pick goes to the step, so the dialog
	 * can be made again when the screen is recreated.
	 */
	public static class WorkOptionDialog extends WorkOptionDialogFragment {
		@Override
		protected void setSelectedWorkOption(int workOption) {			    
		    // Assumes the parent is this step, as it is when shown from the work-options click
		    // listener.
		    SignUpPersonalDataGeekFragmentBase step = (SignUpPersonalDataGeekFragmentBase) getParentFragment();
		    step.work_options.setText(WorkOptions.toString(workOption));				    
		    step.work_options.setTextColor(getResources().getColor(R.color.swagWhite));
		    switch (workOption) {
		    // Option 1 shows the address field, starts the location lookup once, and opens the
		    // keyboard on it.
		    case 1: {
			step.work_options.setError(null);
			step.address.setVisibility(View.VISIBLE);
			step.address.setFocusable(true);
			step.address.setFocusableInTouchMode(true);
			step.address.requestFocus();
			if (!step.addressAsked){
			    step.askForAddress();
			}
			step.address.performClick();
			Utils.showKeyboardForView(getActivity(), step.address);
			break;
		    }
		    // Options 2 and 3 hide the address field and move the input to the one-line
		    // description; other values only set the text.
		    case 2: {
			step.work_options.setError(null);
			step.address.setVisibility(View.GONE);
			step.oneLineAboutYou.setFocusable(true);
			step.oneLineAboutYou.setFocusableInTouchMode(true);
			step.oneLineAboutYou.requestFocus();
			step.oneLineAboutYou.performClick();
			Utils.showKeyboardForView(getActivity(), step.oneLineAboutYou);
			break;
		    }
		    case 3: {
			step.work_options.setError(null);
			step.address.setVisibility(View.GONE);
			step.oneLineAboutYou.setFocusable(true);
			step.oneLineAboutYou.setFocusableInTouchMode(true);
			step.oneLineAboutYou.requestFocus();
			step.oneLineAboutYou.performClick();
			Utils.showKeyboardForView(getActivity(), step.oneLineAboutYou);
			break;
		    }
		    default:
			break;
		    }
		}				
	}

}
