/*
 * Shows the signed-in user's profile in one fragment that switches between a read-only View mode
 * and an Edit mode. On resume in View mode, a loader fetches the profile through GeekModule.
 * fillUserData copies it into the form, and the profile is kept in originaluser as the baseline
 * for cancelling and for hasChanges. In Edit mode, onRightButtonClicked checks every field, copies
 * the form into a clone of originaluser, and a second loader sends it and then uploads any newly
 * cropped avatar. Gallery and camera picks come back through onActivityResult and the Crop
 * library. setMode keeps the parent ProfileDrawerFragment's mode and change flag in step with this
 * tab.
 */
package com.cyrelor.geek.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncLoader;
import com.cyrelor.geek.badges.BadgeGeekDialogFragment;
import com.cyrelor.geek.hiring.HiringActivity;
import com.cyrelor.utils.AnimationUtils;
import com.cyrelor.utils.DrawerFragmentBase;
import com.cyrelor.utils.FragmentBase.ProfileFragmentMode;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.PlacePredictionsAutoComplete;
import com.cyrelor.utils.controls.SWAGRatingBar;
import com.cyrelor.utils.controls.ScrollViewWithDisableOption;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.countryselector.Country;
import com.cyrelor.utils.controls.dialogs.PhoneTypeDialogFragment;
import com.cyrelor.utils.controls.dialogs.SelectAvatarDialog;
import com.cyrelor.utils.controls.dialogs.SelectCountryDialogFragment;
import com.cyrelor.utils.controls.dialogs.ShowVideoDialogFragment;
import com.cyrelor.utils.controls.dialogs.WorkOptionDialogFragment;
import com.cyrelor.utils.entities.Badge;
import com.cyrelor.utils.entities.GeekFile;
import com.cyrelor.utils.entities.GeekFileHolder;
import com.cyrelor.utils.entities.GeekProfile;
import com.cyrelor.utils.entities.GeekSocialLink;
import com.cyrelor.utils.entities.GeekSocialLink.LinkTypes;
import com.cyrelor.utils.entities.MapPlace;
import com.cyrelor.utils.entities.WorkOptions;
import com.cyrelor.utils.outresourcedlibraries.TooltipManager;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.tasks.AsyncTasks;
import com.cyrelor.utils.tasks.MyAsyncLoader;
import com.cyrelor.utils.tasks.MyLoaderCallback;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.ImageModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.WebException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The interfaces let this tab hear place-suggestion events from the address control and results of
 * the place-details task. The parent asks it about unsaved edits through hasChanges, and the
 * loader base calls onConnectionRecovered to retry a load.
 */
public class ProfileTab1 extends DrawerFragmentBase implements IActionBarContainer,
		PlacePredictionsAutoComplete.IPlaceSuggestionsListener, AsyncTasks.ILocationDetailsObtained,
		ProfileDrawerFragment.EditChanges, MyAsyncLoader.ILoaderHandler {

	/**
	 * Loader ids given to the LoaderManager, one for fetching and one for saving;
	 * onConnectionRecovered looks loaders up by these ids.
	 */
	public static final int GET_PROFILE_ASYNC_LOADER = 1;
	public static final int SET_PROFILE_ASYNC_LOADER = 2;
	public static final String GET_PROFILE_TAG = "GetProfileLoader";
	public static final String SET_PROFILE_TAG = "SetProfileLoader";
	/**
	 * Loaders and their callbacks are built anew on each call of initGetProfileLoader or
	 * initSetProfileLoader, so they always capture that call's arguments.
	 */
	MyLoaderCallback<Boolean> setProfileLoaderCallback;
	SWAGGeekAsyncLoader<Boolean> setGeekProfileTask;
	SWAGGeekAsyncLoader<GeekProfile> getGeekProfileTask;
	MyLoaderCallback<GeekProfile> getProfileLoaderCallback;
	/**
	 * Last profile fetched or accepted by the server, with both passwords replaced by a mask. It
	 * is refilled on cancel, compared in hasChanges, and cleared in onDetach.
	 */
	GeekProfile originaluser;
	/**
	 * Bitmap of the avatar last saved from a pick; it is recycled when a later saved pick replaces
	 * it.
	 */
	Bitmap originalbitmap;
	ImageView avatarView;
	/**
	 * Request codes checked in onActivityResult to tell a gallery result from a camera result.
	 */
	public static final int SELECT_PICTURE = 23520;
	public static final int TAKE_PICTURE = 23521;
	EditText firstname;
	EditText lastname;
	EditText email;
	EditText passwd;
	EditText phone;
	EditText price;
	View rates;
	TextView requestsTextView;
	LinearLayout llBadges;
	LinearLayout profileFields;
	View nameFields;
	View socialLinksBottomView;
	private View badgeCertifiedView;
	private View badgeDeveloperView;
	private View badgeReferencesView;
	ProgressBar progressBar;
	LinearLayout llFocusCapturer;
	ScrollViewWithDisableOption mainScrollView;
	TextView spinnerItem;

	EditText phoneType;
	EditText phoneCountryCode;
	EditText oneLineAbout;

	ImageView info;
	TooltipManager tooltipManager;

	String avatarFileName;
	/**
	 * Id of the profile on screen, set in fillUserData and passed on when the rating is tapped.
	 */
	private Long geekId;
	/**
	 * When true, the email field stays disabled even in Edit mode, and fillUserData greys its
	 * background.
	 */
	private boolean hasExternalLogin;

	ProfileFragmentMode mode;

	/**
	 * Whole part with no leading zeros, or a single 0, then exactly two decimals: "12.50" and
	 * "0.00" match, while "012.50" and "12.5" do not.
	 */
	private final Pattern CURRENCY_PATTERN = Pattern.compile("^(([1-9](\\d*))|(0))\\.\\d{2}$");

	/**
	 * Used with find() to take the first run of digits that starts with a nonzero digit; "15.00"
	 * yields "15", and "0.00" yields nothing.
	 */
	private final Pattern NUMBER_PATTERN = Pattern.compile("[1-9](\\d*)");

	private final Pattern NUMBERONLY_PATTERN = Pattern.compile("^(\\d+)$");

	/**
	 * Dialing code digits without the plus sign, set by fillUserData or the country dialog; empty
	 * means no country, which fails validation.
	 */
	private String countryCodeString = "";
	EditText passwdconfirm;
	EditText work_options;
	PlacePredictionsAutoComplete address;
	AsyncTask<String, Void, MapPlace> getPlaceDetailsAsyncTask;

	TextView socialLinks;
	TextView linkedIn;
	TextView gitHub;
	TextView stackOverflow;
	TextView others;
	TextView hiringOptionsTv;
	/**
	 * True once an address came from the profile or a suggestion was picked; typing clears it, and
	 * a remote work option cannot be saved while it is false.
	 */
	private boolean offlineAddressSelected;
	EditText etInterviewLink;

	/**
	 * Opens the reviews for geekId through the container; this is attached to the rating bar and
	 * the rated-count text in fillUserData.
	 */
	private View.OnClickListener onRatesClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getParent(IProfileTabContainer.class).onReviewClicked(geekId);
		}
	};

	/**
	 * Fields start non-focusable, so a tap lands here first. The handler makes the view focusable
	 * again, focuses it, and opens the keyboard for an EditText. In View mode it also switches to
	 * Edit, so one tap both starts editing and picks the field.
	 */
	private OnClickListener onFieldClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setFocusableInTouchMode(true);
			v.setFocusable(true);
			v.requestFocus();
			if (v instanceof EditText) {
				Utils.showKeyboardForEditText(getActivity(), (EditText) v);
			}
			if (mode == ProfileFragmentMode.View) {
				setEditMode();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SWAGLogger.LogDebug("Profle onViewCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		SWAGLogger.Log(ProfileTab1.class.getSimpleName(), "onResume");
		if (mode == ProfileFragmentMode.Edit && setProfileLoaderCallback != null) {
			getLoaderManager().initLoader(SET_PROFILE_ASYNC_LOADER, null, setProfileLoaderCallback);
		} else if (mode == ProfileFragmentMode.View) {
			// The form stays disabled until the fetch delivers its result, which re-enables it.
			enableAllButMenuButton(getView(), false);
			getUserInfo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_tab1, container, false);
		SWAGLogger.LogDebug("Profle onViewCreated");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		SWAGLogger.LogDebug("Profle onViewCreated");
		firstname = (EditText) view.findViewById(R.id.user_name);
		lastname = (EditText) view.findViewById(R.id.user_last_name);
		email = (EditText) view.findViewById(R.id.user_email);
		passwd = (EditText) view.findViewById(R.id.user_password);
		phone = (EditText) view.findViewById(R.id.user_phone);
		price = (EditText) view.findViewById(R.id.user_price);

		tooltipManager = TooltipManager.getInstance(getActivity());
		oneLineAbout = (EditText) view.findViewById(R.id.one_line_about_you);
		info = (ImageView) view.findViewById(R.id.info_one_line);
		llBadges = (LinearLayout) view.findViewById(R.id.ll_badges);
		info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tooltipManager.create(0).anchor(info, TooltipManager.Gravity.TOP)
						.closePolicy(TooltipManager.ClosePolicy.TouchOutside, 30000)
						.text(R.string.example_one_line_about).toggleArrow(true)
						.withStyleId(R.style.ToolTipLayoutProfileStyle).show();
			}
		});

		passwdconfirm = (EditText) view.findViewById(R.id.user_password_confirm);
		rates = view.findViewById(R.id.rates);
		requestsTextView = (TextView) view.findViewById(R.id.requests);

		initSocialLinksView(view);
		initHiringOptionView(view);

		passwd.addTextChangedListener(passWatcher);

		llFocusCapturer = (LinearLayout) view.findViewById(R.id.llFocusCapturer);
		profileFields = (LinearLayout) view.findViewById(R.id.profile_fields);
		nameFields = view.findViewById(R.id.name_fields);

		profileFields.setOnClickListener(onFieldClick);
		nameFields.setOnClickListener(onFieldClick);

		mainScrollView = (ScrollViewWithDisableOption) view.findViewById(R.id.main_scroll);

		progressBar = (ProgressBar) view.findViewById(R.id.progress);

		work_options = (EditText) view.findViewById(R.id.work_options);
		address = (PlacePredictionsAutoComplete) view.findViewById(R.id.address);
		address.hideImageX(true);
		address.setIPlaceSuggestionsListener(this);
		// Not focusable, so a tap opens the work option dialog instead of the keyboard.
		work_options.setFocusable(false);
		work_options.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown through the child fragment manager, which is what lets the dialog reach
				// this tab via getParentFragment.
				DialogFragment newFragment = new WorkOptionDialog();
				newFragment.show(getChildFragmentManager(), SelectCountryDialogFragment.class.getSimpleName());
			}
		});

		passwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The field holds the mask in View mode; clearing it on focus means the user types
				// a new password, not onto the mask.
				if (hasFocus) {
					passwd.setText("");
				}
			}
		});

		passwdconfirm.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwdconfirm.setText("");
				}
			}
		});

		passwdconfirm.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on the confirmation field hides the keyboard and opens the phone type
				// dialog as the next step. Returning false leaves the key event unconsumed.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					Utils.hideKeyboard(getActivity(), v);
					phoneType.performClick();
				}
				return false;
			}
		});

		socialLinksBottomView = view.findViewById(R.id.social_links_items);

		phoneType = (EditText) view.findViewById(R.id.user_phone_type);
		phoneType.setFocusable(false);
		phoneType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhoneTypeDialog();
			}
		});
		phoneCountryCode = (EditText) view.findViewById(R.id.user_phone_country_code);
		phoneCountryCode.setFocusable(false);
		phoneCountryCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectCountryDialog();
			}
		});

		avatarView = (ImageView) view.findViewById(R.id.user_avatar);

		avatarView.setOnClickListener(onEditAvatarButtonClickListener);

		mode = ProfileFragmentMode.View;

		// Keeps the price in a digits-plus-".00" form while typing. Typing "5" into an empty field
		// gives "5.00". Removing the point from "12.00" leaves "1200", which was pointed before
		// and ends in "00", so it becomes "12.00" with the cursor after "12". Text without any
		// nonzero digit becomes "0.00". Each rewrite calls this watcher again, but the new text
		// matches CURRENCY_PATTERN, so the recursion stops there.
		price.addTextChangedListener(new TextWatcher() {

			// Whether the text held a point just before the current edit, recorded in
			// beforeTextChanged.
			boolean hasPoint;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SWAGLogger.LogDebug("SignUpWithEmailNameFragment On Changed " + s + " -- " + price.getText().toString());

				if (!CURRENCY_PATTERN.matcher(s).matches()) {

					Matcher numOnlyMatcher = NUMBERONLY_PATTERN.matcher(s);

					if (numOnlyMatcher.matches()) {
						if (hasPoint) {
							String pr = s.toString();
							if (!pr.contains(".") && pr.endsWith("00")) {
								price.setText(s.subSequence(0, pr.length() - 2) + ".00");
								price.setSelection(pr.length() - 2);
							}
						} else {

							price.setText(s + ".00");
						}

					} else {
						Matcher numMatcher = NUMBER_PATTERN.matcher(s);

						// No nonzero digit anywhere, for example "0" or "00.0", so the price
						// resets to "0.00" with the cursor after the zero.
						if (!numMatcher.find()) {
							price.setText("0.00");
							price.setSelection(1);

						} else {
							// Keeps only the first nonzero-led digit run, so "012.5" becomes
							// "12.00".
							String priceStr = numMatcher.group();
							price.setText(priceStr + ".00");
							price.setSelection(priceStr.length());

						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				hasPoint = s.toString().contains(".");
			}

			@Override
			public void afterTextChanged(Editable s) {

				SWAGLogger.LogDebug("SignUpWithEmailNameFragment After " + s);

			}
		});

		etInterviewLink = (EditText) view.findViewById(R.id.et_interview_link);
		etInterviewLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The interview field is shown only when fillUserData found a public, non-empty
				// video URL. The URL is checked again against the platform's web URL pattern
				// before the player dialog opens; otherwise a toast reports a bad link.
				if (Patterns.WEB_URL.matcher(originaluser.VideoUrl).matches()) {
					DialogFragment videoFragment = ShowVideoDialogFragment.newInstance(originaluser.VideoUrl,
							getString(R.string.geek_interview_title));

					videoFragment.show(getChildFragmentManager(), ShowVideoDialogFragment.class.getSimpleName());
				} else {
					Toast.makeText(getActivity(), getString(com.cyrelor.utils.R.string.incorrect_link), Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		profileFields.setOnClickListener(onFieldClick);
		nameFields.setOnClickListener(onFieldClick);
		firstname.setOnClickListener(onFieldClick);
		lastname.setOnClickListener(onFieldClick);
		email.setOnClickListener(onFieldClick);
		passwd.setOnClickListener(onFieldClick);
		passwdconfirm.setOnClickListener(onFieldClick);
		phone.setOnClickListener(onFieldClick);
		price.setOnClickListener(onFieldClick);
		oneLineAbout.setOnClickListener(onFieldClick);

		// Starting non-focusable routes the first tap on any field to onFieldClick.
		setAllFocusable(false);
		setMode(mode);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * The work option dialog. Static so that it can be recreated; it reaches its tab through
	 * getParentFragment().
	 */
	public static class WorkOptionDialog extends WorkOptionDialogFragment {

		/**
		 * Writes the option's label into the field in black. Only option 1 shows the address
		 * field, options 2 and 3 hide it, and any other value leaves its visibility as it was.
		 */
		@Override
		protected void setSelectedWorkOption(int workOption) {
			ProfileTab1 tab = (ProfileTab1) getParentFragment();
			tab.work_options.setText(WorkOptions.toString(workOption));
			tab.work_options.setTextColor(getResources().getColor(R.color.black));

			switch (workOption) {
			case 1:
				tab.address.setVisibility(View.VISIBLE);

				break;
			case 2:
				tab.address.setVisibility(View.GONE);
				break;
			case 3:
				tab.address.setVisibility(View.GONE);
				break;
			default:

				break;
			}

		}
	}

	/**
	 * Tapping the title toggles the links panel with an expand or collapse animation. Focus moves
	 * to llFocusCapturer and the keyboard is hidden first, so no link field keeps the keyboard
	 * open while it is hidden.
	 */
	private void initSocialLinksView(View view) {
		socialLinks = (TextView) view.findViewById(R.id.social_links_title);
		linkedIn = (TextView) view.findViewById(R.id.linked_in_field);
		gitHub = (TextView) view.findViewById(R.id.git_hub_field);
		stackOverflow = (TextView) view.findViewById(R.id.stack_overflow_field);
		others = (TextView) view.findViewById(R.id.other_social_link_field);

		socialLinks.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llFocusCapturer.requestFocus();
				Utils.hideKeyboard(getActivity(), socialLinks);
				if (socialLinksBottomView.getVisibility() == View.GONE) {
					AnimationUtils.expandAnimation(socialLinksBottomView);
				} else {
					AnimationUtils.collapseAnumation(socialLinksBottomView);
				}
			}
		});
	}

	/**
	 * Focus moves away from the form before the hiring screen starts.
	 */
	private void initHiringOptionView(View view) {
		hiringOptionsTv = (TextView) view.findViewById(R.id.hiring_options);
		hiringOptionsTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llFocusCapturer.requestFocus();
				Intent intent = new Intent(getActivity(), HiringActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Covers the fields that onFieldClick can make focusable again; address is not in this list.
	 */
	private void setAllFocusable(boolean focusable) {
		firstname.setFocusable(focusable);
		lastname.setFocusable(focusable);
		email.setFocusable(focusable);
		passwd.setFocusable(focusable);
		passwdconfirm.setFocusable(focusable);
		phoneType.setFocusable(focusable);
		phoneCountryCode.setFocusable(focusable);
		phone.setFocusable(focusable);
		price.setFocusable(focusable);
		oneLineAbout.setFocusable(focusable);
		work_options.setFocusable(focusable);
	}

	/**
	 * The loader and callback are rebuilt on each call. Without a connection no load starts and
	 * the form stays as it is. forceLoad makes the loader fetch now, even when initLoader returned
	 * one that already exists.
	 */
	public void getUserInfo() {
		initGetProfileLoader();
		if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
			Loader<ServerResponse<GeekProfile>> loader = getLoaderManager().initLoader(GET_PROFILE_ASYNC_LOADER, null,
					getProfileLoaderCallback);
			loader.forceLoad();
		}

	}

	public void initGetProfileLoader() {
		// The loader's lifecycle is onForceLoad, which shows progress and disables the form, then
		// loadInBackground, then deliverResult, which re-enables the form. The base class then
		// sends the response to onSuccess or onFail.
		getGeekProfileTask = new SWAGGeekAsyncLoader<GeekProfile>(getActivity(), this) {

			@Override
			protected void onForceLoad() {
				progressBar.setVisibility(View.VISIBLE);
				SWAGLogger.Log(TAG, hashCode() + " onForceLoad");
				enableAllButMenuButton(getView(), false);
				super.onForceLoad();
			}

			@Override
			public ServerResponse<GeekProfile> loadInBackground() {
				SWAGLogger.Log(TAG, hashCode() + " loadInBackground start");
				// Marks the loader so onConnectionRecovered may run it again after a lost
				// connection.
				retry = true;

				loaderId = GET_PROFILE_ASYNC_LOADER;
				ServerResponse<GeekProfile> user = null;

				// Any exception leaves user null and records its message, plus its type for a
				// WebException, for the base class to report.
				try {
					user = GeekModule.getUserProfile();
				} catch (Exception e) {
					if (e instanceof WebException) {
						exceptionType = ((WebException) e).type;
					}
					exceptionMessage = e.getMessage();
					e.printStackTrace();

				}

				return user;
			}

			public void deliverResult(ServerResponse<GeekProfile> response) {
				super.deliverResult(response);
				enableAllButMenuButton(getView(), true);
			};

			@Override
			public void onSuccess(GeekProfile profile) {
				SWAGLogger.Log(TAG, hashCode() + " onSuccess");

				// A null profile becomes an empty one so the form can still be filled. The real
				// password is never shown; the mask fills both fields and is what View mode
				// displays.
				originaluser = profile == null ? new GeekProfile() : profile;
				originaluser.Password = "********";
				originaluser.ConfirmPassword = originaluser.Password;
				fillUserData(getView(), originaluser);
				// Loads the server avatar, whose callbacks hide the progress bar that onForceLoad
				// showed.
				setAvatar();
			};

			@Override
			public void onFail(String exception, String type) {
				super.onFail(exception, type);
				llFocusCapturer.requestFocus();
				// After a failed fetch the form stays disabled, with focus parked on
				// llFocusCapturer.
				enableAll(getView(), false);
			}
		};
		getProfileLoaderCallback = new MyLoaderCallback<GeekProfile>(getGeekProfileTask, GET_PROFILE_TAG);

	}

	/**
	 * The user and avatar are captured as finals, so each save sends exactly the values gathered
	 * by runSetUserProfileTask.
	 */
	public void initSetProfileLoader(final GeekProfile user, final Bitmap avatar) {
		setGeekProfileTask = new SWAGGeekAsyncLoader<Boolean>(getActivity(), this) {

			@Override
			protected void onForceLoad() {
				SWAGLogger.Log(TAG, hashCode() + " onForceLoad + progressBar");

				// Scrolls to the top and disables the whole form, scrolling included, while the
				// save runs.
				mainScrollView.fullScroll(View.FOCUS_UP);
				progressBar.setVisibility(View.VISIBLE);
				enableAll(getView(), false);
				super.onForceLoad();
			}

			@Override
			public ServerResponse<Boolean> loadInBackground() {
				SWAGLogger.Log(TAG, hashCode() + " loadInBackground start");
				// Marks the save for a retry by onConnectionRecovered.
				retry = true;

				ServerResponse<Boolean> result = null;
				// A failed send leaves result null; the avatar step below is then skipped and the
				// base class reports the error.
				try {
					result = GeekModule.sendGeekProfile(user);
				} catch (Exception e) {
					if (e instanceof WebException) {
						exceptionType = ((WebException) e).type;
					}
					exceptionMessage = e.getMessage();
					e.printStackTrace();

				}
				// The avatar is uploaded only after the profile itself was accepted, and only if a
				// new one was chosen. An upload failure fails the save, so the user is told and the
				// picked avatar stays to be saved again.
				if (result != null && result.Data && isAfterAvatarChoise) {
					try {
						ImageModule.setUserAvatar(avatar);
					} catch (Exception e) {
						if (e instanceof WebException) {
							exceptionType = ((WebException) e).type;
						}
						exceptionMessage = e.getMessage();
						e.printStackTrace();
						result = null;
					}
				}

				return result;
			}

			@Override
			public void deliverResult(ServerResponse<Boolean> response) {
				super.deliverResult(response);
				// Runs on every delivery, success or not, so progress is hidden and the form
				// re-enabled before onSuccess or onFail runs.
				progressBar.setVisibility(View.INVISIBLE);
				enableAll(getView(), true);
			}

			@Override
			public void onSuccess(Boolean result) {
				SWAGLogger.Log(TAG, hashCode() + " onSuccess");
				if (result) {
					// The sent profile becomes the new baseline, with passwords masked again as
					// after a fetch.
					originaluser = user;
					originaluser.Password = "********";
					originaluser.ConfirmPassword = originaluser.Password;

					// Returning to View mode refills the password fields with the mask and resets
					// the parent's change flag.
					setMode(ProfileFragmentMode.View);
					// The old picked bitmap is recycled only when a newly picked one replaces it.
					if (isAfterAvatarChoise) {
						if (originalbitmap != null) originalbitmap.recycle();
						SWAGUtilsApp.logger.logEvent("Update Image");
					}
					// Keeps the newly saved bitmap, or null when no avatar was picked, and ends
					// the pick.
					originalbitmap = isAfterAvatarChoise ? avatar : null;
					isAfterAvatarChoise = false;
					if (getActivity() != null) {
						// Stores whether the work option is remote and drops the stored address.
						// For a remote option, a place search on the saved address runs, and the
						// form stays disabled until onLocationDetailsObtained or
						// onFailToObtainLocationDetails re-enables it.
						Prefs.setBooleanProperty(
								getActivity(),
								"isWorkOptionsRemote",
								user.WorkPlace == WorkOptions.Remote.getValue());
						Prefs.clearPreferences(getActivity(), "address");
						Prefs.clearPreferences(getActivity(), "address");
						if (user.WorkPlace == WorkOptions.Remote.getValue()) {
							getPlaceDetailsAsyncTask = AsyncTasks.getSearchPlaceTaskInstance(ProfileTab1.this);
							progressBar.setVisibility(View.VISIBLE);
							enableAll(getView(), false);
							getPlaceDetailsAsyncTask.execute(user.Address);
						}
					}
				}

			};

			@Override
			public void onFail(String exception, String type) {
				super.onFail(exception, type);
				llFocusCapturer.requestFocus();
				// After a failed save the form stays disabled, with focus parked on
				// llFocusCapturer.
				enableAll(getView(), false);
			}
		};

		setProfileLoaderCallback = new MyLoaderCallback<Boolean>(setGeekProfileTask, SET_PROFILE_TAG);

	}

	/**
	 * Destroys any save in flight so its result is not delivered, hides progress and the keyboard,
	 * and returns to View mode with the form refilled from originaluser. If a new avatar was
	 * picked, the server avatar is loaded back and the pick and its file name are dropped.
	 */
	public void onCancelPressed() {

		getLoaderManager().destroyLoader(SET_PROFILE_ASYNC_LOADER);

		progressBar.setVisibility(View.INVISIBLE);

		llFocusCapturer.requestFocus();

		View focusedView = getActivity().getCurrentFocus();
		if (focusedView != null) {

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}

		setMode(ProfileFragmentMode.View);
		fillUserData(getView(), originaluser);
		if (isAfterAvatarChoise) {

			setAvatar();
			isAfterAvatarChoise = false;
			avatarFileName = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		SWAGLogger.Log("ProfileDrawerFragment", "onActivityResult : requestCode = " + requestCode);

		if (requestCode == Crop.REQUEST_CROP) {
			SWAGLogger.LogDebug("Handle crop");
			handleCrop(resultCode, intent);
		} else {

			if (resultCode == Activity.RESULT_OK) {
				Uri uri = null;
				SWAGLogger.LogDebug("RESULT_OK");

				switch (requestCode) {
				case SELECT_PICTURE:
					uri = Utils.getUriFromGalleryIntent(intent);

					SWAGLogger.LogDebug("Profile onActivityResult " + uri);
					break;
				case TAKE_PICTURE:
					uri = Utils.getUriFromCameraIntent(getActivity(), intent);

					break;

				default:
					break;
				}
				if (uri != null) {
					SWAGLogger.LogDebug("Begin crop");
					beginCrop(uri);
				}
			}
		}
	}

	private void beginCrop(Uri source) {
		// The crop output always goes to the same "cropped" file in the cache directory, so each
		// crop overwrites the last one. asSquare forces a one-to-one crop.
		Uri outputUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
		new Crop(source).output(outputUri).asSquare().start(getActivity());
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			// Only a successful crop changes the avatar; a crop error shows its message, and a
			// cancelled crop is ignored.
			setAvatar(Crop.getOutput(result));
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True while a cropped avatar is shown but not yet saved. It decides whether a save uploads
	 * the bitmap, whether the old bitmap is recycled, and whether cancel reloads the server
	 * avatar.
	 */
	boolean isAfterAvatarChoise = false;

	@Override
	public boolean onBackPressed() {

		SWAGLogger.LogDebug("ProfileTab1 : onBackPressed() mode = " + mode);

		boolean result = true;
		if (getParentFragment() != null
				&& getParentFragment().getChildFragmentManager().findFragmentByTag(SelectAvatarDialog.TAG) != null) {
			clearBackStack();
		} else {
			if (mode == ProfileFragmentMode.View) {
				result = super.onBackPressed();
			} else {
				onCancelPressed();
			}
		}

		return result;
	}

	OnClickListener onEditAvatarButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the avatar enters Edit mode first, so the picked image becomes an unsaved
			// edit.
			if (mode == ProfileFragmentMode.View) {
				setEditMode();
			}
			((ProfileDrawerFragment) getParentFragment()).onSelectNewAvatar();
		}
	};

	/**
	 * Set by passWatcher for any change to the password text while in Edit mode. It decides
	 * whether the password is checked for strength and is sent as ChangePassword.
	 */
	boolean passChanged = false;

	private TextWatcher passWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mode == ProfileFragmentMode.Edit) {
				passChanged = true;
			}

		}
	};

	public void setAvatar() {
		// Builds the photo URL from the profile id and image hash, so a new hash gives a new URL.
		// The default image is shown at once and on error, and progress is hidden in both
		// callbacks.
		String url = ImageModule.getPhotoUrl(originaluser.Id, false, originaluser.ImageHash);

		avatarView.setImageResource(R.drawable.ic_no_avatar);
		Picasso.with(getActivity()).load(url).placeholder(R.drawable.ic_no_avatar).error(R.drawable.ic_no_avatar).into(avatarView, new Callback() {

			@Override
			public void onSuccess() {
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onError() {
				progressBar.setVisibility(View.INVISIBLE);

			}
		});

	}

	void fillUserData(View view, final GeekProfile user) {
		// With no view or no profile, the form is disabled and nothing is filled.
		if (view == null || user == null) {
			enableAll(view, false);
		} else {
			firstname.setText(user.FirstName);
			lastname.setText(user.LastName);
			email.setText(user.Email);
			hasExternalLogin = user.HasExternalLogin;
			if (hasExternalLogin) {
				email.setBackgroundColor(getResources().getColor(R.color.swagGreyFrame));
			}
			// The password is filled only in View mode, where it shows the mask; in Edit mode the
			// field keeps what the user typed.
			if (mode == ProfileFragmentMode.View) {
				passwd.setText(user.Password);
			}

			phoneType.setText(user.IsPhoneMobile ? getString(R.string.mobile) : getString(R.string.office));

			// The stored phone is split into a dialing code and a local number. An unknown or
			// missing code leaves countryCodeString empty, which validation rejects until a
			// country is picked.
			String code = Country.getCountryCode(user.Phone);

			if (!TextUtils.isEmpty(code)) {
				Country country = Country.geCountryByCode(Country.getCountries(getActivity()), code);
				if (country != null) {
					countryCodeString = country.code;
					phoneCountryCode.setText(country.twoLetterName + " (+" + countryCodeString + ")");
				} else {

					countryCodeString = "";
					phoneCountryCode.setText(countryCodeString);
				}
			} else {

				countryCodeString = "";
				phoneCountryCode.setText(countryCodeString);
			}
			phone.setText(Country.getPhoneNumber(user.Phone));
			// A null work place leaves the work option field and the address visibility unchanged;
			// a remote work place shows the address.
			if (user.WorkPlace != null) {
				work_options.setText(WorkOptions.toString(user.WorkPlace));
				address.setVisibility(user.WorkPlace == WorkOptions.Remote.getValue() ? View.VISIBLE : View.GONE);
			}
			fillSocialLinks(user);
			if (user.Address != null) {
				address.setText(user.Address);
				// Set after setText, so a text change reported by the address control cannot leave
				// the flag false for an address that came from the profile.
				offlineAddressSelected = true;
			}
			// Two decimals give the shape CURRENCY_PATTERN expects, so the price watcher leaves
			// this text alone.
			price.setText(String.format("%.2f", user.PriceRate));
			oneLineAbout.setText(user.Description);

			if (!TextUtils.isEmpty(user.VideoUrl) && user.IsVideoPublic) {
				etInterviewLink.setVisibility(View.VISIBLE);
			} else {
				etInterviewLink.setVisibility(View.GONE);
			}
			
			// The first number is the total of both counts: 7 completed and 3 cancelled fill the
			// string with 10, 3 and 7, in that order.
			String requestsText = String.format(getString(R.string.stats_),
					user.CompletedRidesCount + user.CanceledRidesCount, user.CanceledRidesCount,
					user.CompletedRidesCount);

			requestsTextView.setText(requestsText);

			final SWAGRatingBar rate_l = (SWAGRatingBar) view.findViewById(R.id.swag_ratingBar);
			rate_l.setRating(user.Rate);

			final TextView people_rated = (TextView) view.findViewById(R.id.people_rated);
			// A missing rated count shows as "(0)".
			people_rated
					.setText("(" + (user.PeopleRated == null ? 0 : user.PeopleRated.intValue()) + ")");

			this.geekId = user.Id;
			rate_l.setOnClickListener(onRatesClickListener);
			people_rated.setOnClickListener(onRatesClickListener);

			// Badges are rebuilt from scratch on each fill, one image per badge, so refills do not
			// stack. user.badges is iterated without a null check, so it must be non-null.
			llBadges.removeAllViews();
			for (final Badge badge : user.badges) {
				ImageView iv = new ImageView(getActivity());
				LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				iv.setLayoutParams(lp);
				iv.setAdjustViewBounds(true);
				iv.setPadding(5, 0, 5, 0);
				Picasso.with(getActivity()).load(badge.icon).into(iv);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each badge tap opens the badge dialog with that badge's id and a geek id
						// of 0.
						DialogFragment newFragment = new BadgeGeekDialogFragment();
						Bundle bundle = new Bundle();
						bundle.putLong("badgeId", badge.id);
						bundle.putLong("geekId", 0);
						newFragment.setArguments(bundle);
						newFragment.show(getChildFragmentManager(), BadgeGeekDialogFragment.TAG);
					}
				});
				llBadges.addView(iv);
			}

		}
	}

	/**
	 * Any link type that is not LinkedIn, GitHub or StackOverflow lands in the others field. A
	 * later link of the same type overwrites an earlier one. The fields are cleared first, so a
	 * link the profile does not hold is not shown.
	 */
	private void fillSocialLinks(final GeekProfile user) {
		linkedIn.setText("");
		gitHub.setText("");
		stackOverflow.setText("");
		others.setText("");
		if (user.Links != null && !user.Links.isEmpty()) {
			for (GeekSocialLink link : user.Links) {
				if (link.LinkType == LinkTypes.LinkedIn.index) {
					linkedIn.setText(link.Url);
				} else if (link.LinkType == LinkTypes.GitHub.index) {
					gitHub.setText(link.Url);
				} else if (link.LinkType == LinkTypes.StackOverflow.index) {
					stackOverflow.setText(link.Url);
				} else {
					others.setText(link.Url);
				}
			}
		}
	}

	private void showSelectCountryDialog() {
		DialogFragment newFragment = new CountryDialog();
		newFragment.show(getChildFragmentManager(), SelectCountryDialogFragment.class.getSimpleName());
	}

	/**
	 * The country dialog. Static so that it can be recreated; it reaches its tab through
	 * getParentFragment().
	 */
	public static class CountryDialog extends SelectCountryDialogFragment {

		@Override
		protected void setSelectedCountry(String twoLetterName, String codeToString) {
			ProfileTab1 tab = (ProfileTab1) getParentFragment();
			tab.countryCodeString = codeToString;
			tab.phoneCountryCode.setError(null);
			tab.phoneCountryCode.setText(twoLetterName + " (+" + tab.countryCodeString + ")");
			tab.phoneCountryCode.setSelection(tab.phoneCountryCode.getText().length());
			// the phone number and its country code together may have at most 15 digits
			tab.phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15
					- tab.countryCodeString.length()) });
			Utils.hideKeyboardForContext(getActivity());
		}
	}

	private void showPhoneTypeDialog() {
		DialogFragment newFragment = new PhoneTypeDialog();
		newFragment.show(getChildFragmentManager(), PhoneTypeDialogFragment.class.getSimpleName());

	}

	/**
	 * The phone type dialog. Static so that it can be recreated; it reaches its tab through
	 * getParentFragment().
	 */
	public static class PhoneTypeDialog extends PhoneTypeDialogFragment {

		@Override
		protected void setSelectedPhoneType(String phoneTypeString) {
			ProfileTab1 tab = (ProfileTab1) getParentFragment();
			tab.phoneType.setError(null);
			tab.phoneType.setText(phoneTypeString);
		}
	}

	/**
	 * Packs the holders under keys "KEY_GEEK_FILE_0" up to count minus one, with the count stored
	 * beside them. An empty list gives an empty bundle with no count key.
	 */
	private Bundle getBundleForShow(List<GeekFileHolder> fileHolderList) {
		Bundle bundle = new Bundle();
		if (!fileHolderList.isEmpty()) {
			bundle.putInt("KEY_GEEK_FILES_COUNT", fileHolderList.size());
			for (int i = 0; i < fileHolderList.size(); i++) {
				bundle.putSerializable("KEY_GEEK_FILE_" + i,
						fileHolderList.get(i));
			}
		}
		return bundle;
	}

	/**
	 * Keeps only the files of the given type, copying their name, description and URL into
	 * holders. A null profile or file list gives an empty list.
	 */
	private List<GeekFileHolder> getFilesForSend(int type, GeekProfile user) {
		List<GeekFileHolder> fileHolderList = new ArrayList<GeekFileHolder>();
		if (user != null && user.GeekFiles != null) {
			GeekFileHolder holder = null;
			for (GeekFile geekFile : user.GeekFiles) {
				if (geekFile.Type == type) {
					holder = new GeekFileHolder(geekFile.Name, geekFile.Description, geekFile.FileUrl);
					fileHolderList.add(holder);
				}
			}
		}
		return fileHolderList;
	}

	public void setAvatar(Uri uri) {
		// A previous unsaved pick is recycled before the new image is decoded. extractAvatar
		// writes the file name into sb. If decoding fails, the default image shows and the earlier
		// pick state stays as it was. The parent is told there are changes either way.
		SWAGLogger.LogDebug("ProfileTab1 setAvatar uri " + uri);

		if (isAfterAvatarChoise) {
			SWAGLogger.LogDebug("ProfileTab1 isAfterAvatarChoise " + isAfterAvatarChoise);
			Utils.recycleImageViewBitmap(avatarView);
		}

		StringBuilder sb = new StringBuilder();

		Bitmap avatar = Utils.extractAvatar(getActivity(), uri, sb, SWAGGeekApp.Instance.getScreenSize());

		avatarFileName = sb.toString();
		SWAGLogger.LogDebug("ProfileTab1 setAvatar avatarFileName " + avatarFileName);
		if (avatar != null) {
			avatarView.setImageBitmap(avatar);
		} else {
			avatarView.setImageResource(R.drawable.ic_no_avatar);
		}
		if (avatar != null) {
			isAfterAvatarChoise = true;
		}

		((ProfileDrawerFragment) getParentFragment()).hasChanges = true;
	}

	@Override
	public void onLeftButtonClicked() {
		if (mode == ProfileFragmentMode.View) {
			onDrawerButtonPressed();
		} else {
			onCancelPressed();
		}
	}

	@Override
	public void onRightButtonClicked() {
		SWAGLogger.LogDebug("ProfileTab1 : onRightButtonClicked mode = " + mode);

		if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {

			if (mode == ProfileFragmentMode.View) {
				setEditMode();
			} else {

				if (originaluser == null) {
					getUserInfo();
				} else {
					boolean allfields = true;
					if (firstname.getText().length() == 0) {
						firstname.setError(getString(R.string.error_first_name_required));
						allfields = false;
						Utils.invokeMethodForPopupError(firstname);
						firstname.requestFocus();
					} else if (!Utils.isUserNameValid(firstname.getText())) {
						firstname.setError(getString(R.string.error_invalid_name));
						allfields = false;
						Utils.invokeMethodForPopupError(firstname);
						firstname.requestFocus();
					}

					if (lastname.getText().length() == 0) {
						lastname.setError(getString(R.string.error_last_name_required));
						allfields = false;
						Utils.invokeMethodForPopupError(lastname);
						lastname.requestFocus();
					} else if (!Utils.isUserNameValid(lastname.getText())) {
						lastname.setError(getString(R.string.error_invalid_name));
						allfields = false;
						Utils.invokeMethodForPopupError(lastname);
						lastname.requestFocus();
					}
					if (email.getText().length() == 0) {
						email.setError(getString(R.string.error_email_required));
						allfields = false;
						Utils.invokeMethodForPopupError(email);
						email.requestFocus();
					} else if (!Utils.isEmailValid(email.getText())) {
						email.setError(getString(R.string.error_email));
						allfields = false;
						Utils.invokeMethodForPopupError(email);
						email.requestFocus();
					}

					if (countryCodeString.length() == 0) {
						phoneCountryCode.setError(getString(R.string.error_phone_country_code_required));
						allfields = false;
						Utils.invokeMethodForPopupError(phoneCountryCode);
						phoneCountryCode.requestFocus();
					}

					if (TextUtils.isEmpty(phoneType.getText().toString())) {
						phoneType.setError(getString(R.string.error_phone_type_required));
						allfields = false;
						Utils.invokeMethodForPopupError(phoneType);
						phoneType.requestFocus();
					}

					if (phone.getText().length() == 0) {
						phone.setError(getString(R.string.error_phone_required));
						allfields = false;
						Utils.invokeMethodForPopupError(phone);
						phone.requestFocus();
					} else {
						String phoneWithCountryCode = Country
								.formatTestPhoneNumber(countryCodeString, phone.getText().toString());

						if (!Utils.isPhoneValid(phoneWithCountryCode)) {
							phone.setError(getString(R.string.error_phone));
							allfields = false;
							Utils.invokeMethodForPopupError(phone);
							phone.requestFocus();
						}
					}

					// An empty price is required. A price with no nonzero digit, such as "0.00",
					// is too low. Otherwise the whole-number part is checked against the upper
					// limit by isPriceHight.
					Matcher numMatcher = NUMBER_PATTERN.matcher(price.getText());

					if (price.getText().length() == 0) {
						price.setError(getString(R.string.error_hourly_rate_required));
						allfields = false;
						Utils.invokeMethodForPopupError(price);
						price.requestFocus();
					} else if (!numMatcher.find()) {
						price.setError(getString(R.string.error_price_low));
						allfields = false;
						Utils.invokeMethodForPopupError(price);
						price.requestFocus();
					} else if (Utils.isPriceHight(numMatcher.group())) {
						price.setError(getString(R.string.error_price_hight));
						allfields = false;
						Utils.invokeMethodForPopupError(price);
						price.requestFocus();
					}

					// Both password fields empty means no password change, and passChanged is
					// reset. The strength check applies only to a changed password, but the two
					// fields must always match when either is filled.
					if (passwd.getText().length() == 0 && passwdconfirm.getText().length() == 0) {
						passChanged = false;
					} else if (passwd.getText().length() == 0) {
						passwd.setError(getString(R.string.error_password_required));
						allfields = false;
						Utils.invokeMethodForPopupError(passwd);
						passwd.requestFocus();
					} else if (passChanged && !Utils.isPasswordValid(passwd.getText())) {
						passwd.setError(getString(R.string.error_pass));
						allfields = false;
						Utils.invokeMethodForPopupError(passwd);
						passwd.requestFocus();
					} else if (!passwd.getText().toString().equals(passwdconfirm.getText().toString())) {
						passwdconfirm.setError(getString(R.string.error_pass_dont_match));
						allfields = false;
						Utils.invokeMethodForPopupError(passwdconfirm);
						passwdconfirm.requestFocus();
					}

					if (work_options.getText().length() == 0) {
						work_options.setError(getString(R.string.error_work_option_required));
						allfields = false;
						Utils.invokeMethodForPopupError(work_options);
						work_options.requestFocus();
					}

					// in case when one of remote options is selected address required
					if (WorkOptions.fromString(work_options.getText().toString()).getValue() == WorkOptions.Remote
							.getValue()) {
						if (address.getText().length() == 0) {
							address.setError(getString(R.string.error_address_required));
							allfields = false;
							Utils.invokeMethodForPopupError(address);
							address.requestFocus();
						} else if (!offlineAddressSelected) {
							address.setError(getString(R.string.error_address_unknown));
							allfields = false;
							Utils.invokeMethodForPopupError(address);
							address.requestFocus();
						}
					}

					String linkedInLink = linkedIn.getText().toString().trim();
					String gitHubLink = gitHub.getText().toString().trim();
					String stackOverflowLink = stackOverflow.getText().toString().trim();
					String othersLink = others.getText().toString().trim();

					String linkNotValidMessage = getString(R.string.social_links_not_valid);
					String linkedInLinkNotValidMessage = getString(R.string.social_links_linkedin_not_valid);
					String gitHubLinkNotValidMessage = getString(R.string.social_links_github_not_valid);
					String srackOverflowLinkNotValidMessage = getString(R.string.social_links_stackoverflow_not_valid);

					// Links are optional. A filled link must pass the general check first, then
					// the check for its site; the others link has only the general check.
					if (!linkedInLink.isEmpty()) {
						if (!Utils.isLinkValid(linkedInLink)) {
							linkedIn.setError(linkNotValidMessage);
							allfields = false;
							Utils.invokeMethodForPopupError(linkedIn);
							linkedIn.requestFocus();
						} else if (!Utils.isLinkedInLinkValid(linkedInLink)) {
							linkedIn.setError(linkedInLinkNotValidMessage);
							allfields = false;
							Utils.invokeMethodForPopupError(linkedIn);
							linkedIn.requestFocus();
						}
					}

					if (!gitHubLink.isEmpty()) {
						if (!Utils.isLinkValid(gitHubLink)) {
							gitHub.setError(linkNotValidMessage);
							allfields = false;
							Utils.invokeMethodForPopupError(gitHub);
							gitHub.requestFocus();
						} else if (!Utils.isGitHubLinkValid(gitHubLink)) {
							gitHub.setError(gitHubLinkNotValidMessage);
							allfields = false;
							Utils.invokeMethodForPopupError(gitHub);
							gitHub.requestFocus();
						}
					}

					if (!stackOverflowLink.isEmpty()) {
						if (!Utils.isLinkValid(stackOverflowLink)) {
							stackOverflow.setError(linkNotValidMessage);
							allfields = false;
							Utils.invokeMethodForPopupError(stackOverflow);
							stackOverflow.requestFocus();
						} else if (!Utils.isStackOverflowLinkValid(stackOverflowLink)) {
							stackOverflow.setError(srackOverflowLinkNotValidMessage);
							allfields = false;
							Utils.invokeMethodForPopupError(stackOverflow);
							stackOverflow.requestFocus();
						}
					}

					if (!othersLink.isEmpty()) {
						if (!Utils.isLinkValid(othersLink)) {
							others.setError(linkNotValidMessage);
							allfields = false;
							Utils.invokeMethodForPopupError(others);
							others.requestFocus();
						}
					}

					if (allfields) {
						Utils.hideKeyboard(getActivity(), getView());
						// A clone is sent, so originaluser stays the baseline until the server
						// accepts the save. The event compares the old rate with the price's whole
						// part: 20 to "25.00" logs Rate Up, and an equal rate logs nothing.
						runSetUserProfileTask((GeekProfile) originaluser.clone());
						if (originaluser.PriceRate > Integer.parseInt(price.getText().toString().split("\\.")[0])) {
							SWAGUtilsApp.logger.logEvent("Rate Down");
						} else if (originaluser.PriceRate < Integer.parseInt(price.getText().toString().split("\\.")[0])) {
							SWAGUtilsApp.logger.logEvent("Rate Up");
						}
					}
				}
			}
		}
	}

	private void runSetUserProfileTask(GeekProfile user) {
		ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		View view = getView();
		// find() cannot fail here, because validation already rejected prices without a nonzero
		// digit; group() then gives the whole-number part, for example 25 from "25.00".
		Matcher numMatcher = NUMBER_PATTERN.matcher(price.getText());
		numMatcher.find();
		user.Email = email.getText().toString();
		user.FirstName = firstname.getText().toString();
		user.LastName = lastname.getText().toString();
		user.Password = passwd.getText().toString();
		// The phone counts as mobile when its label contains the mobile string.
		user.IsPhoneMobile = phoneType.getText().toString().contains(getString(R.string.mobile));
		user.Phone = Country.formatPhoneNumber(countryCodeString, phone.getText().toString());

		user.PriceRate = Integer.parseInt(numMatcher.group());
		user.Description = oneLineAbout.getText().toString();
		user.ConfirmPassword = passwdconfirm.getText().toString();
		user.ChangePassword = passChanged;
		user.WorkPlace = WorkOptions.fromString(work_options.getText().toString()).getValue();
		user.Address = address.getText().toString();

		fillSocialLinksDataForSend(user);

		// The avatar bitmap is taken from whatever avatarView shows; it is uploaded only when a
		// new image was picked.
		Bitmap avatar = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();

		// The stored work option and address are dropped before the save starts, even if no
		// connection lets it run; a successful save writes them again.
		Prefs.clearPreferences(getActivity(), "isWorkOptionsRemote");
		Prefs.clearPreferences(getActivity(), "address");
		initSetProfileLoader(user, avatar);
		if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
			// restartLoader replaces any earlier save loader, so this save's user and avatar are
			// used, not ones captured by an older loader.
			Loader<ServerResponse<Boolean>> loader = getLoaderManager().restartLoader(SET_PROFILE_ASYNC_LOADER, null,
					setProfileLoaderCallback);
			loader.forceLoad();
		}
	}

	/**
	 * Always builds four links, one for each type in a fixed order, with a blank field sent as an
	 * empty URL.
	 */
	private void fillSocialLinksDataForSend(GeekProfile user) {
		ArrayList<GeekSocialLink> links = new ArrayList<GeekSocialLink>();

		GeekSocialLink link = new GeekSocialLink();
		link.LinkType = LinkTypes.LinkedIn.index;
		link.Url = linkedIn.getText().toString().trim();
		links.add(link);

		GeekSocialLink link1 = new GeekSocialLink();
		link1.LinkType = LinkTypes.GitHub.index;
		link1.Url = gitHub.getText().toString().trim();
		links.add(link1);

		GeekSocialLink link2 = new GeekSocialLink();
		link2.LinkType = LinkTypes.StackOverflow.index;
		link2.Url = stackOverflow.getText().toString().trim();
		links.add(link2);

		GeekSocialLink link3 = new GeekSocialLink();
		link3.LinkType = LinkTypes.Other.index;
		link3.Url = others.getText().toString().trim();
		links.add(link3);

		if (!links.isEmpty()) {
			user.Links = links;
		}
	}

	private void setEditMode() {
		// Destroying the fetch loader stops a late profile result from overwriting the user's
		// edits.
		getLoaderManager().destroyLoader(GET_PROFILE_ASYNC_LOADER);
		setMode(ProfileFragmentMode.Edit);
		// Reset after setMode, whose clearing of the password field is no change by the user.
		passChanged = false;
	}

	/**
	 * Also tells the parent the mode and resets its change flag. Fields are enabled only in Edit
	 * mode, and email only without an external login. Edit mode hides the read-only header views
	 * and shows the confirmation field. Errors are cleared, and outside Edit mode the links panel
	 * is collapsed.
	 */
	private void setMode(ProfileFragmentMode mode) {
		SWAGLogger.LogDebug("ProfileTab1 : setMode mode = " + mode);

		this.mode = mode;
		((ProfileDrawerFragment) getParentFragment()).setMode(mode);
		((ProfileDrawerFragment) getParentFragment()).hasChanges = false;
		firstname.setEnabled(mode == ProfileFragmentMode.Edit);
		lastname.setEnabled(mode == ProfileFragmentMode.Edit);
		email.setEnabled(mode == ProfileFragmentMode.Edit && !hasExternalLogin);
		passwd.setEnabled(mode == ProfileFragmentMode.Edit);
		phoneType.setEnabled(mode == ProfileFragmentMode.Edit);
		phoneCountryCode.setEnabled(mode == ProfileFragmentMode.Edit);
		phone.setEnabled(mode == ProfileFragmentMode.Edit);
		price.setEnabled(mode == ProfileFragmentMode.Edit);
		oneLineAbout.setEnabled(mode == ProfileFragmentMode.Edit);
		address.setEnabled(mode == ProfileFragmentMode.Edit);
		work_options.setEnabled(mode == ProfileFragmentMode.Edit);

		profileFields.setVisibility(mode == ProfileFragmentMode.Edit ? View.GONE : View.VISIBLE);
		nameFields.setVisibility(mode == ProfileFragmentMode.Edit ? View.GONE : View.VISIBLE);
		passwdconfirm.setVisibility(mode == ProfileFragmentMode.Edit ? View.VISIBLE : View.GONE);

		if (mode == ProfileFragmentMode.Edit) {
			// The mode is already Edit here, so clearing passwd fires passWatcher and sets
			// passChanged; setEditMode resets it afterwards.
			passwd.setText("");
			passwdconfirm.setText("");
		} else {
			if (originaluser != null) {
				// Leaving Edit mode puts the mask back in both password fields, when a baseline
				// exists.
				passwd.setText(originaluser.Password);
				passwdconfirm.setText(originaluser.ConfirmPassword);
			}
		}

		firstname.setError(null);
		lastname.setError(null);
		email.setError(null);
		passwd.setError(null);
		phone.setError(null);
		price.setError(null);
		oneLineAbout.setError(null);
		passwdconfirm.setError(null);
		address.setError(null);

		if (spinnerItem != null) {
			spinnerItem.setError(null);
		}

		if (mode != ProfileFragmentMode.Edit) {
			socialLinksBottomView.setVisibility(View.GONE);
		}
	}

	/**
	 * Disables or enables the fields, the avatar, page scrolling and the parent's controls. It
	 * does nothing once the view is gone.
	 */
	private void enableAll(View view, boolean enabled) {
		if (view != null) {
			mainScrollView.setScrollingEnabled(enabled);
			profileFields.setEnabled(enabled);
			nameFields.setEnabled(enabled);
			avatarView.setEnabled(enabled);
			((ProfileDrawerFragment) getParentFragment()).enableAll(view, enabled);
		}
	}

	/**
	 * Same as enableAll but leaves scrolling alone, and the parent keeps its menu button active.
	 */
	private void enableAllButMenuButton(View view, boolean enabled) {
		if (view != null) {

			profileFields.setEnabled(enabled);
			nameFields.setEnabled(enabled);
			avatarView.setEnabled(enabled);
			((ProfileDrawerFragment) getParentFragment()).enableAllButMenuButton(view, enabled);
		}
	}

	@Override
	public void onDetach() {
		// Clears the baseline, so hasChanges and onCancelPressed must not be called until a new
		// fetch sets it again.
		originaluser = null;
		super.onDetach();
	}

	@Override
	public void displaySelectedLocation(String reference) {
		offlineAddressSelected = true;
	}

	@Override
	public void searchForLocation(String request) {

	}

	@Override
	public void onLocationTextChange(CharSequence s) {
		offlineAddressSelected = false;
	}

	/**
	 * originaluser must be set. The rate compares whole parts only; a zero price counts as 0.
	 */
	@Override
	public boolean hasChanges() {
		// A field that is null in originaluser counts as changed only when its form field is
		// non-empty. The phone is compared after joining it with countryCodeString, the phone type
		// by an exact match of the mobile label, and any password edit flagged in passChanged
		// counts as a change.
		Matcher numMatcher = NUMBER_PATTERN.matcher(price.getText());
		return (originaluser.Address == null ? address.getText().length() > 0 : !originaluser.Address.equals(address
				.getText().toString()))
				|| (originaluser.Email == null ? email.getText().length() > 0 : !originaluser.Email.equals(email
						.getText().toString()))
				|| (originaluser.FirstName == null ? firstname.getText().length() > 0
						: !originaluser.FirstName.equals(firstname.getText().toString()))
				|| (originaluser.LastName == null ? lastname.getText().length() > 0 : !originaluser.LastName
						.equals(lastname.getText().toString()))
				|| (originaluser.Phone == null ? phone.getText().length() > 0 : !originaluser.Phone.equals(Country
						.formatPhoneNumber(countryCodeString, phone.getText().toString())))
				|| (phoneType.getText().toString().equals(getString(R.string.mobile)) != originaluser.IsPhoneMobile)
				|| (originaluser.Description == null ? oneLineAbout.getText().length() > 0 : !originaluser.Description
						.equals(oneLineAbout.getText().toString()))
				|| !Integer.valueOf(WorkOptions.fromString(work_options.getText().toString()).getValue()).equals(originaluser.WorkPlace)
				|| (originaluser.PriceRate != (numMatcher.find() ? Integer.parseInt(numMatcher.group()) : 0)) || passChanged;
	}

	@Override
	public void onFinished() {

	}

	@Override
	public void onConnectionRecovered() {
		SWAGLogger.Log("ProfileDrawerFragment", "onConnectionRecovered()");
		SWAGGeekAsyncLoader loader = (SWAGGeekAsyncLoader) getLoaderManager().getLoader(ProfileTab1.GET_PROFILE_ASYNC_LOADER);
		if (loader != null && loader.retry) {
			SWAGLogger.Log(ProfileTab1.class.getSimpleName(), hashCode() + " loader.retry");
			loader.retry = false;
			loader.forceLoad();
		} else {
			loader = (SWAGGeekAsyncLoader) getLoaderManager().getLoader(ProfileTab1.SET_PROFILE_ASYNC_LOADER);
			if (loader != null && loader.retry) {
				SWAGLogger.Log(ProfileTab1.class.getSimpleName(), hashCode() + " loader.retry");
				loader.retry = false;
				loader.forceLoad();
			}
		}
	}

	@Override
	public void onLocationDetailsObtained(MapPlace place) {
		SWAGLogger.LogDebug("ProfileTab1 : onLocationDetailsObtained");
		Prefs.writeLocation(getActivity(), place);
		progressBar.setVisibility(View.INVISIBLE);
		enableAll(getView(), true);
	}

	@Override
	public void onFailToObtainLocationDetails() {
		progressBar.setVisibility(View.INVISIBLE);
		llFocusCapturer.requestFocus();
		enableAll(getView(), true);

	}

}
