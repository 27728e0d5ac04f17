/*
 * Creates AsyncTasks that log in or sign up a geek through UserModule on a background thread. Each
 * task stores the auth method, token and Twilio token in Prefs and then reports to the given
 * callback on the UI thread. Each factory returns a new task that has not been started, and the
 * caller runs it with the params described at each factory. Failure messages are kept in the
 * task's exception field and passed to the matching NotSucceded callback. logout clears the stored
 * method and token.
 */
package com.cyrelor.geek.login;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.entities.AuthMethod;
import com.cyrelor.utils.entities.LoginResponce;
import com.cyrelor.utils.entities.UserProfile;
import com.cyrelor.utils.entities.UserRole;
import com.cyrelor.utils.login.ILoginEvents;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.webserviceinteraction.UserModule;

public final class LoginSignUpAsyncTasks
{
    /**
     * Device UUID for the Geek role, sent with every login and sign-up call.
     */
    private static String getUUID()
    {
        return Prefs.getUUID(SWAGGeekApp.Instance, UserRole.Geek);
    }

    private static void setStringProperty(String key, String value)
    {
        Prefs.setStringProperty(SWAGGeekApp.Instance, key, value);
    }

    private static void clearPreferences(String key)
    {
        Prefs.clearPreferences(SWAGGeekApp.Instance, key);
    }

    /**
     * For SWAG, params are email then password; for Facebook, LinkedIn and GooglePlus, params[0]
     * is the social network token.
     */
    public static AsyncTask<String, Void, Boolean> getLoginTaskInstance(final ILoginEvents eventCallBack,
            final AuthMethod method)
    {

        return new AsyncTask<String, Void, Boolean>()
        {
            // Written in doInBackground and read in onPostExecute; it is null unless an exception
            // was caught.
            String exception;

            @Override
            protected Boolean doInBackground(String... params)
            {
                boolean loginSucceded = true;
                String token = "";
                LoginResponce responce = null;
                try
                {
                    // Any other AuthMethod leaves responce null, which ends below as a failed
                    // login.
                    switch (method)
                    {
                        case SWAG:
                            String email = params[0];
                            String pass = params[1];
                            responce = UserModule.tryLoginWithSWAGEmail(UserRole.Geek, email, pass,
                                    getUUID());

                            break;
                        case Facebook:
                        case LinkedIn:
                        case GooglePlus:
                            String socialNetworkToken = params[0];

                            responce = UserModule.socialLogin(UserRole.Geek,
                                    socialNetworkToken, method, getUUID());
                            break;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    exception = e.getMessage();
                    SWAGLogger.Log("LoginSignUpAsyncTasks", "getLoginTaskInstance : " + exception);
                    return false;
                }

                if (responce != null)
                {
                    token = responce.AuthenticationToken;
                }

                // A null response leaves token as the empty string, so it also counts as a
                // failure.
                if (token == null || token.isEmpty() || exception != null)
                {
                    loginSucceded = false;
                }

                if (loginSucceded)
                {
                    setStringProperty("pref_login_method", method.toString());
                    setStringProperty("pref_last_token", token);
                    // Stored as received, even if the response has no Twilio token.
                    setStringProperty("tvilio_token", responce.TwilioToken);
                }
                else
                {
                    // Clears all three keys so a failed login leaves no token from an earlier
                    // session.
                    SWAGLogger.LogDebug("LoginSignUpAsyncTasks : !loginSucceded clearPreferences");
                    clearPreferences("pref_login_method");
                    clearPreferences("pref_last_token");
                    clearPreferences("tvilio_token");
                }

                return loginSucceded;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                if (result)
                {
                    eventCallBack.onLoginToSWAGServiceSucceded();
                }
                else
                {
                    eventCallBack.onLoginToSWAGServiceNotSucceded(exception);
                }
            }
        };
    }

    /**
     * params[0] is the profile to register; a null response still counts as success, storing an
     * empty token and leaving the Twilio token unchanged.
     */
    public static AsyncTask<UserProfile, Void, Boolean> getSignUpWithSWAGCredentialsTaskInstance(
            final ISignUpEventsGeek eventCallBack)
    {
        return new AsyncTask<UserProfile, Void, Boolean>()
        {
            String exception;

            @Override
            protected Boolean doInBackground(UserProfile... params)
            {
                UserProfile user = params[0];
                try
                {
                    LoginResponce responce = UserModule.signUp(user, getUUID());

                    String token = "";
                    if (responce != null)
                    {
                        token = responce.AuthenticationToken;
                        setStringProperty("tvilio_token", responce.TwilioToken);
                    }

                    setStringProperty("pref_login_method", AuthMethod.SWAG.toString());
                    setStringProperty("pref_last_token", token);
                    return true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    exception = e.getMessage();
                    SWAGLogger.Log("LoginSignUpAsyncTasks", "getSignUpWithSWAGCredentialsTaskInstance : "
                            + exception);
                    SWAGLogger.LogDebug("LoginSignUpAsyncTasks : Exception clearPreferences");
                    // On any exception all three stored keys are cleared before false is returned.
                    clearPreferences("pref_login_method");
                    clearPreferences("pref_last_token");
                    clearPreferences("tvilio_token");
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                if (result)
                {
                    eventCallBack.onSignUpToSWAGServiceSucceded();
                }
                else
                {
                    eventCallBack.onSignUpToSWAGServiceNotSucceded(exception);
                }
            }
        };
    }

    /**
     * params[0] is the social network token and params[1] is the user profile as JSON; a JSON
     * parse error lands in the catch like a service error.
     */
    public static AsyncTask<String, Void, Boolean> getSignUpWithSocialAccountTaskInstance(
            final ISignUpEventsGeek eventCallBack, final AuthMethod method)
    {
        return new AsyncTask<String, Void, Boolean>()
        {
            String exception;

            @Override
            protected Boolean doInBackground(String... params)
            {
                try
                {
                    String socialNetworkToken = params[0];

                    UserProfile user = (new Gson()).fromJson(params[1], UserProfile.class);

                    LoginResponce responce = UserModule.socialSignUp(socialNetworkToken, method, user,
                            getUUID());

                    String token = "";
                    if (responce != null)
                    {
                        token = responce.AuthenticationToken;
                        setStringProperty("tvilio_token", responce.TwilioToken);
                    }
                    setStringProperty("pref_login_method", method.toString());
                    setStringProperty("pref_last_token", token);

                    return true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    exception = e.getMessage();
                    SWAGLogger.Log("LoginSignUpAsyncTasks",
                            "getSignUpWithSocialAccountTaskInstance : " + exception);
                    SWAGLogger.LogDebug("LoginSignUpAsyncTasks : Exception clearPreferences");
                    // Here only the method and token keys are cleared; the Twilio token key is
                    // kept.
                    clearPreferences("pref_login_method");
                    clearPreferences("pref_last_token");
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                if (result)
                {
                    eventCallBack.onSignUpToSWAGServiceSucceded();
                }
                else
                {
                    eventCallBack.onSignUpToSWAGServiceNotSucceded(exception);
                }
            }
        };
    }

    /**
     * Clears only the login method and token; the Twilio token stays stored.
     */
    public static void logout()
    {
        SWAGLogger.LogDebug("LoginSignUpAsyncTasks : logout clearPreferences");
        clearPreferences("pref_login_method");
        clearPreferences("pref_last_token");
    }
}
