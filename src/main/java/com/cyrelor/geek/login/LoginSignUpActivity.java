/*
 * Hosts every login and sign-up screen as fragments swapped into one placeholder, and routes the
 * fragments' button callbacks to email, Facebook, Google Plus and LinkedIn flows. Two fields hold
 * the shared state: activityMode, set by fragments through setActivityMode, and authMethod, set by
 * each button handler. When a provider returns a token, activityMode decides the next step. In
 * Login mode a login task runs. In SignUp mode the profile is fetched, the email is checked with
 * the server, and a confirmation fragment is pushed. Login outcomes come back through
 * onLoginToSWAGServiceSucceded or onLoginToSWAGServiceNotSucceded. Google Plus connection state
 * moves between onConnectionFailed, startResolution and onActivityResult through mResolveOnFail
 * and mConnectionResult.
 */
package com.cyrelor.geek.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekMainActivity;
import com.cyrelor.utils.FragmentArgs;
import com.cyrelor.utils.LinkedInUtils;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.dialogs.VerificationEmailDialogFragment;
import com.cyrelor.utils.entities.AuthMethod;
import com.cyrelor.utils.entities.GeekReadyState;
import com.cyrelor.utils.entities.GeekStatus;
import com.cyrelor.utils.entities.UserProfile;
import com.cyrelor.utils.entities.UserRole;
import com.cyrelor.utils.login.ILoginActivity;
import com.cyrelor.utils.login.ISignUpGeekActivity;
import com.cyrelor.utils.login.LoginSelectMethodFragment;
import com.cyrelor.utils.login.LoginSignUpMode;
import com.cyrelor.utils.login.LoginWithSWAGEmailFragment;
import com.cyrelor.utils.login.SignUpFragmentBase;
import com.cyrelor.utils.login.SignUpSelectMethodFragment;
import com.cyrelor.utils.login.SignUpWithEmailPassFragment;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.UserModule;
import com.cyrelor.utils.webserviceinteraction.WebException;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginSignUpActivity extends ActionBarActivity implements ILoginActivity, ISignUpGeekActivity, ISignUpEventsGeek, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String LOG_TAG = LoginSignUpActivity.class.getSimpleName();

    /* Request code used to invoke sign in user interactions. */
    private static final int OUR_REQUEST_CODE = 49404;
    /* Whether a failed connection should be resolved right away. */
    private boolean mResolveOnFail;
    /* Stores the connected Google API Client. */
    private GoogleApiClient googleApiClient;
    // register client to facebook
    CallbackManager callbackManager;
    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user clicks sign-in. */
    private ConnectionResult mConnectionResult;

    /**
     * One progress dialog is shared by the Google Plus connect, the LinkedIn connect and the email
     * check. It is shown in one callback and dismissed in another. While the email check runs it
     * is made non-cancelable, and every outcome of that check makes it cancelable again.
     */
    private ProgressDialog mConnectionProgressDialog;

    /**
     * Set to this in onCreate. The email-check worker thread casts it back to Activity to reach
     * runOnUiThread, and several Prefs calls use it.
     */
    Context context;

    /**
     * Set by each button handler before a provider flow starts. It is read on login failure to
     * pick the error handling, and on a 409 email result to rerun login with the same provider.
     * Its starting value None makes a failure report before any choice fall to the switch default,
     * which does nothing.
     */
    AuthMethod authMethod = AuthMethod.None;

    // mode of the activity: login or sign up
    LoginSignUpMode activityMode = LoginSignUpMode.Login;
    /**
     * Int extra read in onCreate. SET_SKILLS and SET_AVATAR open those sign-up steps directly. 0,
     * or any other value, opens the sign-up method picker.
     */
    public static final String EXTRA_POSITION_ITEM = "extra_sign_up";
    public static final int SET_SKILLS = 1;
    public static final int SET_AVATAR = 2;
    
    /**
     * Dialogs requested by the starting intent are shown before the layout is set. The Facebook
     * callback is registered on every creation, and its results only arrive because
     * onActivityResult forwards the Facebook request code to callbackManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two extras are checked independently, so an intent carrying both shows both dialogs.
        // The upgrade dialog appears only when a message was stored earlier under
        // "lastExceptionText".
        if (getIntent().getBooleanExtra("AccountApproving", false)) {
            dialogAccountApproving();
        }
        if (getIntent().getBooleanExtra("upgradeRequired", false)) {
            dialogUpgradeVersion();
        }

        this.context = this;
        // Passing 0 for both animations makes the activity appear without a transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_empty_fragment);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().hide();
        // back navigation
        getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
        // SET_SKILLS and SET_AVATAR open the post-sign-up steps directly, and any other value
        // opens the method picker. The first fragment is not put on the back stack, so it is the
        // root. A recreated activity gets its steps back from the fragment manager.
        int pos = getIntent().getIntExtra(EXTRA_POSITION_ITEM, 0);
        if (savedInstanceState == null) {
            if (pos == SET_SKILLS) {
                AddFragment(new SignUpSkillsFragment(), "SignUpSkillsFragment");
            } else {
                if (pos == SET_AVATAR) {
                    AddFragment(new SignUpAvatarFragment(), "SignUpAvatarFragment");
                } else {
                    AddFragment(new SignUpSelectMethodFragment(), "FirstSignUpFragment");
                }
            }
        }

        // The client is built here but not connected. Connecting starts only when the Google Plus
        // button is pressed or after a successful resolution in onActivityResult.
        this.googleApiClient = buildGoogleApiClient();

        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setMessage("Signing in...");
        mResolveOnFail = false;

        Prefs.clearPreferences(this, "shouldNotShowLocationSettings");

        // The SDK is initialized before the callback manager and the login manager singleton are
        // used below.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // The login manager is a singleton, and this callback handles every Facebook login started
        // from this activity, for both login and sign-up.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        SWAGLogger.Log("FacebookLogin", "onSuccess : " + loginResult);
                        // The same access token goes either to the login task or through the
                        // confirmation fragment as the sign-up token.
                        final String token = loginResult.getAccessToken().getToken();
                        switch (activityMode) {
                            case Login:
                                // Login field
                                LoginSignUpAsyncTasks.getLoginTaskInstance(LoginSignUpActivity.this, AuthMethod.Facebook).execute(token);
                                break;
                            case SignUp:
                                // SignUp field
                                GraphRequest request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                SWAGLogger.Log("LoginActivity", response.toString());
                                                SWAGLogger.Log("LoginActivity", String.valueOf(object));
                                                if (object != null) {
                                                    // optString returns an empty string for a missing
                                                    // key. An absent email therefore reaches
                                                    // showSocialConfirmFragment as "", which shows the
                                                    // Facebook empty-email warning instead of the
                                                    // confirmation step.
                                                    showSocialConfirmFragment(
                                                            object.optString("email") != null ? object.optString("email").toString() : "",
                                                            object.optString("first_name").toString(),
                                                            object.optString("last_name").toString(),
                                                            AuthMethod.Facebook,
                                                            token
                                                    );
                                                } else {
                                                    // A null object means the Graph call returned no
                                                    // user data. The user is asked to retry and stays on
                                                    // the current screen.
                                                    SWAGLogger.Log(LoginSignUpActivity.class.getSimpleName(), "newMeRequest asynk task : null from facebook!!");
                                                    Toast.makeText(LoginSignUpActivity.this, "Facebook error, try again!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                Bundle parameters = new Bundle();
                                parameters.putString("fields", "id,first_name,last_name,email");
                                request.setParameters(parameters);
                                request.executeAsync();

                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {
                        SWAGLogger.Log("FacebookLogin", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        SWAGLogger.Log("FacebookLogin", "onError : " + exception.getMessage());
                        // Extracts the server text after "errorMessage: " and strips one trailing
                        // brace. For example "... errorMessage: Bad token}" becomes "Bad token". A
                        // message without that marker is passed whole. The result is then parsed
                        // by onLoginToSWAGServiceNotSucceded, which, with authMethod Facebook,
                        // dismisses the progress dialog and shows a warning.
                        String message = null;

                        String[] messageArr = exception.getMessage().split("errorMessage: ");
                        if (messageArr != null && messageArr.length > 1) {
                            message = messageArr[1];
                        }
                        if (message != null) {
                            if (message.charAt(message.length() - 1) == '}') {
                                onLoginToSWAGServiceNotSucceded(message.substring(0, message.length() - 1));
                            } else {
                                onLoginToSWAGServiceNotSucceded(message);
                            }
                        } else {
                            onLoginToSWAGServiceNotSucceded(exception.getMessage());
                        }
                    }

                });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry, Google Analytics and Facebook app events each get a start here and a matching
        // stop in onStop, so sessions follow the activity's visible lifetime.
        FlurryAgent.onStartSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        // The Google client is disconnected before the superclass tears the activity down, so a
        // connection left open by a login attempt does not outlive the activity.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /* Creates a new Google API Client and adds connection callbacks */
    private GoogleApiClient buildGoogleApiClient() {
        // When we build the GoogleApiClient we specify where connected and
        // connection failed callbacks should be returned, which Google APIs our
        // app uses and which OAuth 2.0 scopes our app requests.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        // These four scopes are repeated as a space-separated string when the token is requested
        // in onGooglePlusClientConnected. Adding or removing one here needs the same change there.
        builder
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
                .addScope(new Scope("https://www.googleapis.com/auth/userinfo.profile"));
        return builder.build();
    }

    /* Called when the Google API Client is successfully connected. */
    private void onGooglePlusClientConnected() {
        // Retrieve the access token on a worker thread not to block the UI
        mResolveOnFail = false;
        // GoogleAuthUtil.getToken blocks on the network, so the token is fetched in doInBackground
        // and the result is handled in onPostExecute.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                String token = null;
                try {
                    // The token request names the scopes as "oauth2:" followed by the
                    // space-separated list, using the account name of the connected client.
                    String scope = Plus.SCOPE_PLUS_LOGIN + " " + Plus.SCOPE_PLUS_PROFILE
                            + " https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";
                    token = GoogleAuthUtil.getToken(LoginSignUpActivity.this, Plus.AccountApi.getAccountName(googleApiClient), "oauth2:" + scope);
                    SWAGLogger.Log("google plus token", token != null ? "received" : "null");

                } catch (Exception e) {
                    e.printStackTrace();
                    SWAGLogger.Log(LOG_TAG, "GooglePlayServicesClient onConnected : " + e.getMessage());
                    // When the user must grant consent, the exception's intent is launched with
                    // OUR_REQUEST_CODE and the token stays null, so onPostExecute does nothing. On
                    // RESULT_OK, onActivityResult reconnects the client, and onConnected calls
                    // this method again to fetch the token.
                    if (e instanceof UserRecoverableAuthException) {
                        startActivityForResult(((UserRecoverableAuthException) e).getIntent(), OUR_REQUEST_CODE);
                    }
                }
                return token;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null token or no connection ends the flow silently. onConnected has already
                // dismissed the progress dialog, so nothing is left spinning here.
                if (SWAGGeekApp.Instance.checkInternetConnection(LoginSignUpActivity.this) && result != null) {
                    switch (activityMode) {
                        case Login:
                            // Login field
                            LoginSignUpAsyncTasks.getLoginTaskInstance(LoginSignUpActivity.this, AuthMethod.GooglePlus).execute(result);
                            break;
                        case SignUp:
                            // SignUp field
                            if (Plus.AccountApi.getAccountName(googleApiClient) != null && Plus.PeopleApi != null) {
                                String email = Plus.AccountApi.getAccountName(googleApiClient);
                                String firstName = "";
                                if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null
                                        && Plus.PeopleApi.getCurrentPerson(googleApiClient).hasName()) {
                                    firstName = Plus.PeopleApi.getCurrentPerson(googleApiClient).getName().getGivenName();
                                }
                                String lastName = "";
                                if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null
                                        && Plus.PeopleApi.getCurrentPerson(googleApiClient).hasName()) {
                                    lastName = Plus.PeopleApi.getCurrentPerson(googleApiClient).getName().getFamilyName();
                                }
                                String image = "";
                                if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null
                                        && Plus.PeopleApi.getCurrentPerson(googleApiClient).hasImage()) {
                                    image = Plus.PeopleApi.getCurrentPerson(googleApiClient).getImage().getUrl();
                                }
                                SWAGLogger.LogDebug("google image " + image);
                                // Requests a larger avatar by rewriting the first size parameter.
                                // For example "...photo.jpg?sz=50" becomes "...photo.jpg?sz=512".
                                // A URL without "sz=" or an empty string passes through unchanged.
                                image = image.replaceFirst("sz=\\d+", "sz=512");
                                // Saved under "googleImage" for later sign-up steps.
                                // onSignUpToSWAGServiceNotSucceded clears it if account creation
                                // fails.
                                Prefs.setStringProperty(context, "googleImage", image);
                                showSocialConfirmFragment(
                                        email,
                                        firstName,
                                        lastName,
                                        AuthMethod.GooglePlus,
                                        result
                                );
                            } else {
                                // Without an account name the sign-up flow stops after only a log
                                // entry, with no message to the user.
                                SWAGLogger.Log(LOG_TAG, "onGooglePlusClientConnected asynk task : null from google plus!!");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }.execute();
    }


    /*************************************************************************************
     *                                    Messages                                       *
     *************************************************************************************/

    @Override
    public void onLoginWithSWAGEmailButtonClicked() {
        // Every handler that reaches the server is gated on checkInternetConnection. When it
        // returns false the handler does nothing.
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            authMethod = AuthMethod.SWAG;
            // The tag "SecondLoginFragment" is what onLoginToSWAGServiceNotSucceded looks up to
            // report email login errors. The two strings must stay equal.
            AddFragment(new LoginWithSWAGEmailFragment(), "SecondLoginFragment", true);
        }
    }

    @Override
    public void onLoginWithSocialNetworkButtonClicked(AuthMethod method) {
        // Only the three social methods are handled. Any other AuthMethod is ignored.
        if (method.equals(AuthMethod.Facebook)) {
            onLoginWithFacebookButtonClicked();
        } else if (method.equals(AuthMethod.GooglePlus)) {
            onLoginWithGooglePlusButtonClicked();
        } else if (method.equals(AuthMethod.LinkedIn)) {
            onLoginWithLinkedInButtonClicked();
        }
    }

    private void onLoginWithFacebookButtonClicked() {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            authMethod = AuthMethod.Facebook;
            // Opens the Facebook login with profile and email permissions. The result comes back
            // through onActivityResult to callbackManager and then to the callback registered in
            // onCreate.
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Checks with the server that the email can be used for a geek account, then pushes the
     * confirmation fragment. An empty email stops early. Facebook shows a warning, while the other
     * providers only log and leave the screen unchanged.
     */
    private void showSocialConfirmFragment(final String email, final String firstName, final String lastName, final AuthMethod mode, final String token) {
        if (email.isEmpty()) {
            if (mode == AuthMethod.Facebook) {
                showWarningDialog(getResources().getString(R.string.error_facebook_email_empty), null);
            } else {
                SWAGLogger.Log(LoginSignUpActivity.class.getSimpleName(), "showSocialConfirmFragment no email " + mode.name());
            }
        } else {
            // The dialog is made non-cancelable so the user cannot dismiss it during the check.
            // Each of the three result paths dismisses it and makes it cancelable again.
            mConnectionProgressDialog.setCancelable(false);
            mConnectionProgressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // emailValid is a blocking server call, so it runs on a plain worker
                        // thread. Its Data flag says whether the email is free for the geek role.
                        final ServerResponse.BooleanServerResponse emailValid = UserModule.emailValid(email, UserRole.toInt(UserRole.Geek));
                        if (emailValid.Data) {
                            // The confirmation fragment receives the email, both names, the
                            // provider's enum name under "FragmentMode" and the provider token. It
                            // later reports back through onSocialNetworksSignUpNextClicked.
                            SignUpWithSocialAccountConfirmationFragment fragment = new SignUpWithSocialAccountConfirmationFragment();
                            FragmentArgs.setFragmentArguments(fragment, "UserEmail", email);
                            FragmentArgs.setFragmentArguments(fragment, "FirstName", firstName);
                            FragmentArgs.setFragmentArguments(fragment, "LastName", lastName);
                            FragmentArgs.setFragmentArguments(fragment, "FragmentMode", mode.toString());
                            FragmentArgs.setFragmentArguments(fragment, "Token", token);
                            AddFragment(fragment, "SignUpWithSocialAccountConfirmationFragment", true);
                            // Switching to UI Thread to update the UI
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mConnectionProgressDialog.dismiss();
                                    mConnectionProgressDialog.setCancelable(true);
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 409: the email is already registered, log in instead
                                    if (emailValid.ErrorCode.equals(String.valueOf(409))) {
                                        activityMode = LoginSignUpMode.Login;
                                        if (authMethod == AuthMethod.GooglePlus) {
                                            onLoginWithGooglePlusButtonClicked();
                                        } else if (authMethod == AuthMethod.LinkedIn) {
                                            onLinkedInConnected(token);
                                        } else {
                                            onLoginWithFacebookButtonClicked();
                                        }
                                    } else {
                                        // Any other refusal shows the server's ErrorMessage in a
                                        // dialog titled with the email-in-use string.
                                        emailAnotherRoleExist(emailValid.ErrorMessage);
                                    }
                                    mConnectionProgressDialog.dismiss();
                                    mConnectionProgressDialog.setCancelable(true);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoginToSWAGServiceNotSucceded(e.getMessage());
                                mConnectionProgressDialog.dismiss();
                                mConnectionProgressDialog.setCancelable(true);
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Shows the server's text with a single OK button. OK and cancel both just close the dialog,
     * and the user stays on the current sign-up screen.
     */
    private void emailAnotherRoleExist(String mess) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(mess).setTitle(getString(R.string.email_in_use_title)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                    }
                }).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }

    /**
     * get current visible fragment
     *
     * @return fragment
     */
    Fragment getCurrentFragment() {
        // Picks the fragment whose index equals the back stack count. This relies on the root
        // fragment, which is never on the back stack, being at index 0 and each pushed screen
        // following it. With two entries pushed, index 2 is returned.
        FragmentManager fm = getSupportFragmentManager();
        return fm.getFragments().get(fm.getBackStackEntryCount());
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        SWAGLogger.LogDebug("LoginSignUpActivity : onActivityResult");
        // Results are routed three ways: the Google consent or resolution code, the Facebook login
        // code, and everything else, which goes to the visible fragment.
        if (requestCode == OUR_REQUEST_CODE) {
            if (responseCode == RESULT_OK) {
                // The resolve flag is turned on before reconnecting, so a further failure with a
                // resolution is resolved at once instead of only being stored.
                mResolveOnFail = true;
                // If we have a successful result, we will want to be able to
                // resolve any further errors, so turn on resolution with our
                // flag.
                googleApiClient.connect();

            } else {
                // A cancelled consent or resolution just removes the progress dialog. No reconnect
                // is attempted, so the user must press the button again.
                mConnectionProgressDialog.dismiss();
            }
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            SWAGLogger.Log("FacebookLogin", "onActivityResult requestCode " + requestCode + " resultCode " + responseCode + " data " + (intent == null ? null : intent.getData()));
            callbackManager.onActivityResult(requestCode, responseCode, intent);
        } else {
            // Forwarding lets sign-up fragments receive results of activities launched through the
            // activity, because those requests arrive here and not at the fragment.
            getCurrentFragment().onActivityResult(requestCode, responseCode, intent);
        }
    }

    /**
     * The flag is cleared first, so a failure caused by this resolution attempt is stored by
     * onConnectionFailed but not resolved again in a loop. Both callers reach this only with a
     * non-null mConnectionResult.
     */
    private void startResolution() {
        try {
            mResolveOnFail = false;
            // If the pending intent was already cancelled, a fresh connect produces a new
            // ConnectionResult through onConnectionFailed.
            mConnectionResult.startResolutionForResult(this, OUR_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            // The intent was canceled before it was sent.  Return to the default
            // state and attempt to reconnect.
            googleApiClient.connect();
        }
    }


    private void dialogAccountApproving() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.account_still_approving)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // close dialog
                    }
                })
                .create();

        // The title bar is removed before show(), because window features must be requested before
        // the dialog's content is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void dialogUpgradeVersion() {
        // Reads the text stored by onLoginToSWAGServiceNotSucceded for codes 105 and 426, then
        // clears both keys so the same message is shown only once.
        String message = Prefs.getStringProperty(this, "lastExceptionText");
        // remove information about non-compatible version
        Prefs.clearPreferences(this, "lastExceptionText");
        Prefs.clearPreferences(this, "lastException");
        if (message != null && !message.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Dialog dialog = builder.setMessage(message)
                    .setTitle(R.string.app_name)
                    .setPositiveButton(R.string.go_to_google_play, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Tries the store app's market URI first. When no activity handles it,
                            // the same package opens as a web page.
                            final String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // close dialog
                        }
                    }).create();

            dialog.show();
        } else {
            SWAGLogger.Log(LoginSignUpActivity.class.getSimpleName(), "dialogUpgradeVersion : message == null");
        }
    }

    /**
     * A connected client goes straight to the token fetch. Otherwise the dialog is shown and the
     * flag set, and either the stored failure is resolved or connect is called, whose outcome
     * arrives in onConnected or onConnectionFailed.
     */
    private void onLoginWithGooglePlusButtonClicked() {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            authMethod = AuthMethod.GooglePlus;
            if (!googleApiClient.isConnected()) {
                mConnectionProgressDialog.show();
                mResolveOnFail = true;
                // We check to see if we have a pending connection result in mConnectionResult
                if (mConnectionResult != null) {
                    // If we have a pending connection result, we can start the resolution process
                    startResolution();
                } else {
                    // Otherwise, we call connect to get a new PendingIntent. This will trigger
                    // onConnectionFailed with a new ConnectionResult.
                    googleApiClient.connect();
                }
            } else {
                onGooglePlusClientConnected();
            }
        }
    }

    /**
     * The progress dialog shown here is dismissed by onAuthFail, by the sign-up profile callback,
     * or, in login mode, by the failure handler for social methods. A successful login finishes
     * the activity.
     */
    private void onLoginWithLinkedInButtonClicked() {
        if (!SWAGGeekApp.Instance.checkInternetConnection(this)) {
            SWAGLogger.LogDebug("LinkedIn : no internet connection.");
        } else {
            authMethod = AuthMethod.LinkedIn;
            SWAGLogger.LogDebug("LinkedIn : try to connect.");
            mConnectionProgressDialog.show();
            LinkedInUtils.connectToLinkedIn(this, getString(R.string.LINKED_IN_API_KEY),
                    getString(R.string.LINKED_IN_API_SECRET), new LinkedInUtils.OnAuthListener() {
                        @Override
                        public void onAuthSuccess(String token) {
                            // get access token and user profile
                            onLinkedInConnected(token);
                        }

                        @Override
                        public void onAuthFail() {
                            Toast.makeText(LoginSignUpActivity.this, "LinkedIn error, try again!", Toast.LENGTH_SHORT).show();
                            if (mConnectionProgressDialog.isShowing()) {
                                mConnectionProgressDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * activityMode decides whether the LinkedIn token logs in directly or first fetches the
     * profile for the sign-up confirmation. Any other mode drops the token.
     */
    private void onLinkedInConnected(final String token) {
        switch (activityMode) {
            case Login:
                loginLinkedInProfile(token);
                break;
            case SignUp:
                sighUpLinkedInProfile(token);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the LinkedIn profile, saves its avatar URL under "linkedinAvatar" and hands email,
     * names and token to showSocialConfirmFragment. The finally block dismisses the progress
     * dialog whether parsing succeeds, returns null or throws.
     */
    private void sighUpLinkedInProfile(final String token) {
        LinkedInUtils.getUserProfile(token, new LinkedInUtils.ProfileRequestListener() {
            @Override
            public void onRequestSuccess(LinkedInUtils.LinkedInProfile profile) {
                try {
                    if (profile != null) {
                        Prefs.setStringProperty(context, "linkedinAvatar", profile.getAvatarUrl());
                        showSocialConfirmFragment(
                                profile.emailAddress,
                                profile.firstName,
                                profile.lastName,
                                AuthMethod.LinkedIn,
                                token
                        );
                    } else {
                        SWAGLogger.LogDebug("LinkedIn : profile parsing error");
                        Toast.makeText(LoginSignUpActivity.this, "Error occurred!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    SWAGLogger.LogDebug("LinkedIn : profile parsing error");
                    SWAGLogger.Error(e);
                    Toast.makeText(LoginSignUpActivity.this, "Error occurred!", Toast.LENGTH_SHORT).show();
                } finally {
                    if (mConnectionProgressDialog.isShowing()) {
                        mConnectionProgressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onRequestFail() {
                Toast.makeText(LoginSignUpActivity.this, "LinkedIn error, try again!", Toast.LENGTH_SHORT).show();
                if (mConnectionProgressDialog.isShowing()) {
                    mConnectionProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The LinkedIn token goes to the same login task factory as the other providers, keyed by
     * AuthMethod.LinkedIn.
     */
    private void loginLinkedInProfile(final String token) {
        LoginSignUpAsyncTasks.getLoginTaskInstance(LoginSignUpActivity.this, AuthMethod.LinkedIn).execute(token);
    }

    @Override
    public void onSignUpButtonClicked(View view) {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            AddFragment(
                    new SignUpSelectMethodFragment(),
                    "SignUpMethodFragment",
                    true,
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right
            );
        }
    }

    @Override
    public void onLoginButtonClicked(View view) {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            AddFragment(
                    new LoginSelectMethodFragment(),
                    "LoginMethodFragment",
                    true,
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right
            );
        }
    }

    @Override
    public void onGoButtonClicked(String email, String password) {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {

            LoginSignUpAsyncTasks.getLoginTaskInstance(this, AuthMethod.SWAG).execute(
                    email,
                    password
            );

        }
    }

    @Override
    public void onForgotPassButtonClicked(final String email) {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {

            new AsyncTask<String, Void, Boolean>() {

                String exception = null;
                String type;

                @Override
                protected Boolean doInBackground(String... arg0) {
                    String email = arg0[0];

                    try {
                        // Any exception makes the task return false, so the else branch in
                        // onPostExecute shows the recorded error.
                        return UserModule.remindPassword(email);
                    } catch (Exception e) {
                        exception = e.getMessage();
                        if (e instanceof WebException)
                            type = ((WebException) e).type;
                        SWAGLogger.Log("onForgotPassButtonClicked", exception);
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        VerificationEmailDialogFragment dialog = VerificationEmailDialogFragment.newInstance(email);
                        dialog.show(getSupportFragmentManager(), "verificationDialog");
                    } else {
                        // Shows the text after the first '#'. For example "404#No such user" gives
                        // "No such user". Text without '#' gives indexOf -1 and therefore the
                        // whole string. A false result without an exception passes null.
                        showWarningDialog(exception == null ? null : exception.substring(exception.indexOf('#') + 1), type);
                    }
                }
            }.execute(email);
        }
    }

    /**
     * The warning's button listener is empty, so pressing it only closes the dialog.
     */
    private void showWarningDialog(String message, String type) {
        Utils.showWarningDialog(this, message, type, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Override
    public void onLoginToSWAGServiceSucceded() {
        getSupportActionBar().hide();
        SWAGGeekApp.Instance.onLoggedIn();
        new AsyncTask<Void, Void, Void>() {

            String exception;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GeekModule.setStatus(GeekStatus.NonAvailable);
                } catch (Exception e) {
                    exception = e.getMessage();
                    e.printStackTrace();
                }
                // The app is told the geek is NotApproved whether or not setStatus succeeded.
                SWAGGeekApp.Instance.onGeekStatusChanged(GeekReadyState.NotApproved);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (exception != null) {
                    showWarningDialog(exception, null);
                }
            }
        }.execute();

        // The main activity is started before finish(), so Back from it does not return to the
        // login screens.
        startActivity(new Intent(this, SWAGGeekMainActivity.class));

        this.finish();
    }

    /**
     * when login did not succeed, show an error
     */
    @Override
    public void onLoginToSWAGServiceNotSucceded(final String exception) {
        // The failure text is read as "code#message". For example, "426#Please update" gives code
        // 426 and message "Please update", "500#a#b" keeps only "a" and "500#" gives "". Text
        // without a numeric prefix before '#' (such as Facebook's "(#100) ...") and a null text keep
        // the default 410.
        int errorCode = 410;
        String errorMessage = "";
        if (exception != null) {
            if (exception.contains("#") && exception.split("#")[0].matches("\\d+")) {
                errorCode = Integer.valueOf(exception.split("#")[0]);
                errorMessage = exception.split("#", -1)[1];
            } else {
                errorMessage = exception;
            }
        }
        // authMethod decides how a failure is shown. Email login reports through its form
        // fragment, the social methods through dialogs, and None does nothing.
        switch (authMethod) {
            case SWAG:
                // If the email login fragment is no longer in the manager, the error is dropped
                // without any message.
                Fragment fr = getSupportFragmentManager().findFragmentByTag("SecondLoginFragment");
                if (fr != null) {
                    LoginWithSWAGEmailFragment loginFragment = (LoginWithSWAGEmailFragment) fr;
                    switch (errorCode) {
                        // Codes 105 and 426 store the code and text in prefs, and
                        // dialogUpgradeVersion immediately reads the text back and clears both
                        // keys.
                        case 105:
                        case 426:
                            Prefs.setIntegerProperty(context, "lastException", errorCode);
                            Prefs.setStringProperty(this, "lastExceptionText", errorMessage);
                            loginFragment.onTryLogin(true);
                            dialogUpgradeVersion();
                            break;
                        // For 408 the server text is ignored, and a fixed unable-to-connect
                        // message is shown with type "Bad connection".
                        case 408:
                            loginFragment.onTryLogin(true);
                            showWarningDialog(getResources().getString(R.string.unable_to_connect), "Bad connection");
                            break;
                        // 410, which is also the default for unparsed or null text, and 411 call
                        // onTryLogin(false) and show no dialog. Every other code calls
                        // onTryLogin(true).
                        case 410:
                        case 411:
                            loginFragment.onTryLogin(false);
                            break;
                        default:
                            loginFragment.onTryLogin(true);
                            showWarningDialog(errorMessage, null);
                    }
                }
                break;
            case GooglePlus:
            case Facebook:
            case LinkedIn:
                // The shared progress dialog may still be showing from the provider flow, so it is
                // closed before any dialog opens.
                if (mConnectionProgressDialog.isShowing()) {
                    mConnectionProgressDialog.dismiss();
                }
                switch (errorCode) {
                    case 105:
                    case 426:
                        Prefs.setIntegerProperty(context, "lastException", errorCode);
                        Prefs.setStringProperty(this, "lastExceptionText", errorMessage);
                        dialogUpgradeVersion();
                        break;
                    default:
                        showWarningDialog(errorMessage, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSignUpWithSWAGEmailButtonClicked() {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            authMethod = AuthMethod.SWAG;
            AddFragment(
                    new SignUpWithEmailNameFragment(),
                    "SignUpWithEmailNameFragment",
                    true,
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right
            );
        }
    }

    @Override
    public void onSignUpWithSocialNetworkButtonClicked(AuthMethod method) {
        if (method.equals(AuthMethod.Facebook)) {
            onSignUpWithFacebookButtonClicked();
        } else if (method.equals(AuthMethod.GooglePlus)) {
            onSignUpWithGooglePlusButtonClicked();
        } else if (method.equals(AuthMethod.LinkedIn)) {
            onSignUpWithLinkedInButtonClicked();
        }

    }

    private void onSignUpWithFacebookButtonClicked() {
        // open same login page, for Google and Facebook sign up and sign do the same
        onLoginWithFacebookButtonClicked();
    }

    private void onSignUpWithGooglePlusButtonClicked() {
        // open same login page, for Google and Facebook sign up and sign do the same
        onLoginWithGooglePlusButtonClicked();
    }

    private void onSignUpWithLinkedInButtonClicked() {
        // open same login page, for Google and Facebook sign up and sign do the same
        onLoginWithLinkedInButtonClicked();
    }

    @Override
    public AuthMethod getAuthMethod() {
        return authMethod;
    }

    // sign up login section
    @Override
    public void onSignUpToSWAGServiceSucceded() {
        // sign up succeded, ask user some questions
        AddFragment(
                new SignUpSkillsFragment(),
                "SignUpSkillsFragment",
                true
        );
        // These flags are set for later screens, and "pref_ref" is cleared once the account
        // exists.
        Prefs.setBooleanProperty(this, "shouldWarnNotActivated", true);
        Prefs.setBooleanProperty(this, "shouldShowHiringWizard", true);
        Prefs.clearPreferences(this, "pref_ref");
    }

    /**
     * Post-sign-up steps run in the order skills, certs, avatar. onSignUpSkillsPassed pushes
     * certs, and this callback pushes avatar.
     */
    @Override
    public void onSignUpCertsPassed() {
        AddFragment(
                new SignUpAvatarFragment(),
                "SignUpAvatarFragment",
                true
        );
    }

    @Override
    public void onSignUpSkillsPassed() {
        AddFragment(
                new SignUpCertsFragment(),
                "SignUpCertsFragment",
                true
        );
    }

    @Override
    public void setActivityMode(LoginSignUpMode mode) {
        activityMode = mode;
    }

    @Override
    public void onEmailSignUpNextClicked(String user) {
        SignUpWithEmailSocialLinksFragment fr = new SignUpWithEmailSocialLinksFragment();
        FragmentArgs.setFragmentArguments(fr, "User", user);
        AddFragment(
                fr,
                SignUpWithEmailSocialLinksFragment.TAG,
                true
        );
    }

    @Override
    public void onEmailSocialLinksSignUpNextClicked(String user) {
        SignUpWithEmailPassFragment fr = new SignUpWithEmailPassFragment();
        FragmentArgs.setFragmentArguments(fr, "User", user);
        AddFragment(
                fr,
                "SignUpWithEmailPassFragment",
                true
        );
    }

    @Override
    public void onSocialNetworksSignUpNextClicked(final AuthMethod method, String token, String user) {
        // go to social network links fragment
        SignUpWithSocialNetworksSocialLinksFragment fr = new SignUpWithSocialNetworksSocialLinksFragment();
        FragmentArgs.setFragmentArguments(fr, "User", user);
        FragmentArgs.setFragmentArguments(fr, "Token", token);
        FragmentArgs.setFragmentArguments(fr, "AuthMethod", method.ordinal());
        AddFragment(
                fr,
                SignUpWithEmailSocialLinksFragment.TAG,
                true
        );
    }

    @Override
    public void onCreateAccountClicked(UserProfile user) {
        // Create SWAG account
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            // The sign-up task receives the UserProfile object directly. The social variants below
            // serialize it with Gson and pass it with the token.
            LoginSignUpAsyncTasks.getSignUpWithSWAGCredentialsTaskInstance(this).execute(user);
        }
    }

    @Override
    public void onCreateAccountWithSocialNetworkButtonClicked(AuthMethod method, String token, UserProfile user) {
        // Create account with Facebook credentials, Google Plus or LinkedIn
        if (method.equals(AuthMethod.Facebook)) {
            onCreateAccountWithFacebookButtonClicked(token, user);
        } else if (method.equals(AuthMethod.GooglePlus)) {
            onCreateAccountWithGooglePlusButtonClicked(token, user);
        } else if (method.equals(AuthMethod.LinkedIn)) {
            onCreateAccountWithLinkedInButtonClicked(token, user);
        }
    }

    /**
     * add and replace fragment
     *
     * @param fragment
     * @param tag
     * @param addToBackStack
     * @param enter          animation
     * @param exit           animation
     * @param popEnter       animation
     * @param popExit        animation
     */
    public void AddFragment(Fragment fragment, String tag, boolean addToBackStack, int enter, int exit, int popEnter, int popExit) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (enter != 0 && popExit != 0) {
            ft.setCustomAnimations(enter, exit, popEnter, popExit);
        }
        ft.replace(R.id.fragment_place_holder, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    /**
     * Same as the full overload with all four animations 0, which skips setCustomAnimations.
     */
    public void AddFragment(Fragment fragment, String tag, boolean addToBackStack) {
        AddFragment(
                fragment,
                tag,
                addToBackStack,
                0,
                0,
                0,
                0
        );
    }

    /**
     * Does not add to the back stack, so the fragment becomes the root that Back cannot pop, as
     * onCreate uses it.
     */
    protected void AddFragment(Fragment fragment, String tag) {
        AddFragment(fragment, tag, false);
    }

    /**
     * listen to back stack operation
     */
    FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            // The up arrow is enabled only when some screen has been pushed. Returning to the root
            // hides the action bar.
            boolean hasEntries = getSupportFragmentManager().getBackStackEntryCount() > 0;
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasEntries);
            getSupportActionBar().setDisplayShowHomeEnabled(hasEntries);
            if (!hasEntries)
                getSupportActionBar().hide();
        }
    };

    /**
     * go back on login-sign select fragment
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so it is blocked on the skills and avatar
        // steps just like the Back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSignUpToSWAGServiceNotSucceded(final String exception) {
        SWAGLogger.Log(LoginSignUpActivity.class.getSimpleName(), "exception " + exception);
        Prefs.clearPreferences(this, "fbSignUp");
        Prefs.clearPreferences(this, "gpSignUp");
        Prefs.clearPreferences(this, "linkedInSignUp");
        Prefs.clearPreferences(this, "googleImage");
        Prefs.clearPreferences(this, "linkedinAvatar");

        showWarningDialog(exception == null ? null : exception.substring(exception.indexOf('#') + 1), null);
        Fragment f = getCurrentFragment();
        if (f != null && f instanceof SignUpFragmentBase)
            ((SignUpFragmentBase) f).setEnable(true);
    }

    // geek sign up
    private void onCreateAccountWithFacebookButtonClicked(String token, UserProfile user) {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            LoginSignUpAsyncTasks.getSignUpWithSocialAccountTaskInstance(this, AuthMethod.Facebook).execute(
                    token,
                    new Gson().toJson(user)
            );
            // The flag is set right after the task is started and cleared by
            // onSignUpToSWAGServiceNotSucceded if creation fails.
            Prefs.setBooleanProperty(this, "fbSignUp", true);
        }
    }

    private void onCreateAccountWithGooglePlusButtonClicked(String token, UserProfile user) {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            LoginSignUpAsyncTasks.getSignUpWithSocialAccountTaskInstance(this, AuthMethod.GooglePlus).execute(
                    token,
                    new Gson().toJson(user)
            );
            Prefs.setBooleanProperty(this, "gpSignUp", true);
        }
    }

    private void onCreateAccountWithLinkedInButtonClicked(String token, UserProfile user) {
        if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
            LoginSignUpAsyncTasks.getSignUpWithSocialAccountTaskInstance(this, AuthMethod.LinkedIn).execute(
                    token,
                    new Gson().toJson(user)
            );
            Prefs.setBooleanProperty(this, "linkedInSignUp", true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed on the skills and avatar steps, so a finished sign-up cannot return to
        // the forms. An exception while finding the current fragment is logged, and default Back
        // handling runs.
        SWAGLogger.Log(LoginSignUpActivity.class.getSimpleName(), "onBackPressed");
        try {
            if (getCurrentFragment() instanceof SignUpSkillsFragment) {
                return;
            }
            if (getCurrentFragment() instanceof SignUpAvatarFragment) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * The progress dialog shown by the Google button is closed before the token fetch starts, and
     * any later failure is reported separately.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // We've resolved any connection errors.  mGoogleApiClient can be used to
        // access Google APIs on behalf of the user.
        mConnectionProgressDialog.dismiss();
        onGooglePlusClientConnected();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /* Implementation of onConnectionFailedListener to resolve connection errors. */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only resolvable failures are kept. The result is stored for the next button press, and
        // resolved now only when mResolveOnFail is set, meaning the user started the attempt.
        // Failures without a resolution are ignored.
        if (result.hasResolution()) {
            mConnectionResult = result;
            if (mResolveOnFail) {
                // This is a local helper function that starts the resolution of the problem,
                // which may be showing the user an account picker or similar.
                startResolution();
            }
        }
    }

}
