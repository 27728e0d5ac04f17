/*
 * Runs the geek app's drawer-based main screen. selectItem swaps the content fragment for each
 * drawer position, and Back closes the drawer first, then unwinds the back stack, then lets the
 * current fragment handle it before moving the task to the background. On creation it may check
 * hiring options on a worker thread and open the hiring wizard. A user-order push fetches the
 * current request and lays a NewRequestFragment over the content, which reports back through
 * onAccept and onDecline. Logout starts the server call in the background but clears local session
 * preferences and opens the login screen at once.
 */
package com.cyrelor.geek;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cyrelor.geek.R;
import com.cyrelor.geek.contactus.ContactUsFragmentGeek;
import com.cyrelor.geek.controls.GeekOrdersHistoryFragment;
import com.cyrelor.geek.hiring.HiringActivity;
import com.cyrelor.geek.invite.GeekInviteFragment;
import com.cyrelor.geek.login.LoginSignUpActivity;
import com.cyrelor.geek.map.MapDrawerFragment;
import com.cyrelor.geek.map.NewRequestFragment;
import com.cyrelor.geek.profile.ProfileDrawerFragment;
import com.cyrelor.utils.IDrawerFragment;
import com.cyrelor.utils.NotificationsUtils;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.activities.DrawerItemsArrayAdapter;
import com.cyrelor.utils.activities.SWAGMainActivity;
import com.cyrelor.utils.controls.reviewlist.ClientReviewListFragment;
import com.cyrelor.utils.controls.reviewlist.ReviewListFragment;
import com.cyrelor.utils.entities.GeekReadyState;
import com.cyrelor.utils.entities.GeekStatus;
import com.cyrelor.utils.entities.PushType;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.tasks.GetCurrentRequestAsyncTask;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.HiringModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.UserModule;

public class SWAGGeekMainActivity extends SWAGMainActivity implements  NewRequestFragment.INewRequestFragmentListener
{

    /**
     * Intent extra key sent to the login screen when the geek's state is NotApproved at logout.
     */
    public static final String ACCOUNT_APPROVING = "AccountApproving";
    /**
     * Request code that onActivityResult checks, together with RESULT_OK, before pushing the
     * stored geek status to the server.
     */
    public static final int HIRING_OPTIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after the base setup and returns at once, because the network check runs on its own
        // thread.
        showHiringWizard();
    }

    @Override
    protected DrawerItemsArrayAdapter createDrawerItemsArrayAdapter() {
        return new DrawerItemsArrayAdapter(this, SWAGGeekApp.Instance.SWAGAppType);
    }

    @Override
    protected void selectItem(int position)
    {

        Fragment currFragment = null;
        SWAGLogger.Log(SWAGGeekMainActivity.class.getSimpleName(), "selectItem " + position);
        // Positions follow the drawer order: 0 map, 1 profile, 2 order history, 3 invite, 4
        // contact us, 5 logout. Any other position adds nothing but is still recorded as selected
        // below.
        switch (position)
        {
            case 0: //MapDrawerFragment
                // The map is added only when the Play Services check passes; otherwise no fragment
                // is added, yet position 0 is still checked and the drawer still closes.
                if (checkPlayServices())
                {
                    mSlideHolder.setAllowInterceptTouch(false);
                    currFragment = new MapDrawerFragment();
                    AddFragment(currFragment , MapDrawerFragment.class.getSimpleName());
                }
                break;
            case 1: //ProfileScreen
                mSlideHolder.setAllowInterceptTouch(false);
                currFragment = new ProfileDrawerFragment();
                AddFragment(currFragment, ProfileDrawerFragment.class.getSimpleName());
                break;
            case 2: //OrdersHistoryScreen
                mSlideHolder.setAllowInterceptTouch(false);
                currFragment = new GeekOrdersHistoryFragment();
                // This tag and the contact-us tag are fixed strings rather than class names, so
                // any lookup by tag must use these strings.
                AddFragment(currFragment, "OrdersHistoryFragment");
                break;
            case 3: //InviteFriends
                mSlideHolder.setAllowInterceptTouch(false);
                currFragment = new GeekInviteFragment();
                AddFragment(currFragment, GeekInviteFragment.class.getSimpleName());
                break;
            case 4: //Contact_us
                mSlideHolder.setAllowInterceptTouch(false);
                currFragment = new ContactUsFragmentGeek();
                AddFragment(currFragment, "ContactUsFragment");
                break;
            case 5: // logout
                // Logout finishes the activity, but the selection lines after the switch still
                // run.
                this.logout();
                break;

        }

        selectedItem = position;
        mDrawerList.setItemChecked(position, true);
        mSlideHolder.close();

    }

    @Override
    public void selectContactUs(){
        // Contact us is drawer position 4.
        this.selectItem(4);
    }

    @Override
    public void logout(){

        // The server logout only logs an event on success. Local state below is cleared without
        // waiting for it, so a failed or thrown call still signs the geek out locally, with a null
        // response.
        new SWAGGeekAsyncTask<Void, Boolean>(this)
        {
            @Override
            protected ServerResponse<Boolean> doInBackground(Void... params) {
                ServerResponse<Boolean> response = null;
                try {
                    response = UserModule.logout();

                } catch (Exception e){
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            public void onSuccess(Boolean result)
            {
                SWAGUtilsApp.logger.logEvent("Sign Out");
            }

        } .execute();

        SWAGLogger.LogDebug("SWAGGeekMainActivity : logout clearPreferences");
        // Only the stored token and the remote-work flag are cleared here.
        Prefs.clearPreferences(SWAGGeekApp.Instance, "pref_last_token");
        Prefs.clearPreferences(SWAGGeekApp.Instance, "isWorkOptionsRemote");
        Intent i = new Intent(this, LoginSignUpActivity.class);

        // If the last stored exception code is 426 or 105, the login screen is told an upgrade is
        // required.
        int errorCode = Prefs.getIntProperty(this, "lastException");
        if(errorCode == 426 || errorCode == 105){
            i.putExtra("upgradeRequired", true);
        }

        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (SWAGGeekApp.Instance.getGeekState() == GeekReadyState.NotApproved)
            i.putExtra(ACCOUNT_APPROVING, true);
        startActivity(i);
        // Finishing stops Back on the login screen from returning here. Location tracking is then
        // stopped and the app is told the geek logged out.
        finish();
        SWAGGeekApp.Instance.stopGeekLocationService();
        SWAGGeekApp.Instance.onLoggedOut();

    }

    @Override
    public void onRate() {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyrelor.geek")));

    }

    @Override
    public void onCancelRequest(View view) {
    }

    @Override
    public void onBackPressed() {
        // An open drawer that closes takes the whole Back press. If the drawer stays shut, a
        // back-stack entry such as the reviews list is popped. Failing both, the current fragment
        // may take the press. A fragment that is null or not an IDrawerFragment throws, which is
        // caught and treated as not taken. moveTaskToBack keeps the activity alive in the
        // background instead of finishing it.
        if(mSlideHolder.isOpened() && mSlideHolder.close()){

        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            try {
                if(((IDrawerFragment)getCurrentFragment()).onBackPressed()){
                    return;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            moveTaskToBack(true);
        }
    }

    @Override
    public void onContactUsClicked() {
        this.selectContactUs();
    }

    private void showHiringWizard(){
        // The flag is cleared only after the wizard is launched. A failed check, or Data being
        // true, leaves it set, so the check runs again on the next onCreate.
        if(Prefs.getBooleanProperty(this, "shouldShowHiringWizard") == false){
            return;
        }
        // checkHiringOptions is a blocking network call, so it runs on a new thread, and
        // startActivity is called from that thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerResponse.BooleanServerResponse ret = com.cyrelor.utils.webserviceinteraction.HiringModule.checkHiringOptions();
                    if (ret.Data == false) {
                        Intent i = new Intent(SWAGGeekMainActivity.this, HiringActivity.class);
                        SWAGGeekMainActivity.this.startActivity(i);
                        Prefs.setBooleanProperty(SWAGGeekMainActivity.this, "shouldShowHiringWizard", false);
                    }
                }catch (Exception e){
                    SWAGLogger.Log(SWAGGeekMainActivity.class.getSimpleName(), "checkHiringOptions failed");
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    protected boolean onPushReceived(int tag)
    {
        // The base class handles the push first; true means it was already handled.
        boolean proceeded = super.onPushReceived(tag);

        SWAGLogger.LogDebug("SWAGGeekMainActivity : onPushReceived " + tag+ ", proceeded : " + proceeded );
        // The current request is fetched only when the base did not handle the push, the type is
        // OrderRequestedByUser and the device is online. The method returns true in every case.
        if (!proceeded && PushType.fromInteger(tag) == PushType.OrderRequestedByUser && SWAGGeekApp.Instance.checkInternetConnection(this)){
            new GetCurrentRequestAsyncTask(new GetCurrentRequestAsyncTask.IRequestStatusListener() {
                @Override
                public void onLockedException() {
                    SWAGLogger.LogDebug("SWAGGeekMainActivity : onLockedException() " );
                }

                @Override
                public boolean isAvailable() {
                    SWAGLogger.LogDebug("SWAGGeekMainActivity : isAvailable() " + SWAGGeekMainActivity.this.isAvailable() );
                    return SWAGGeekMainActivity.this.isAvailable();
                }

                @Override
                public Activity getActivity() {
                    SWAGLogger.LogDebug("SWAGGeekMainActivity : getActivity() " );
                    return SWAGGeekMainActivity.this;
                }

                @Override
                public void handleError(MyAsyncTask<?, ?> task, ServerResponse<?> response) {
                    SWAGLogger.LogDebug("SWAGGeekMainActivity : handleError " + response);
                }

                @Override
                public void RequestReceived(Request request)
                {
                    // The request is handed to the manager before the null and resumed checks, so
                    // the manager gets it even when no overlay is shown.
                    SWAGGeekApp.Instance.RequestManager.onRequestMade(request);
                    // The overlay is added without a back-stack entry, so Back does not pop it.
                    // onDecline removes it by this tag.
                    if (SWAGGeekMainActivity.this.isResumed && request != null) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(R.id.content_frame, new NewRequestFragment(), NewRequestFragment.class.getSimpleName());
                        ft.commit();
                    } else {
                        SWAGLogger.Log(SWAGGeekMainActivity.class.getSimpleName(), "SWAGGeekMainActivity not resumed");
                    }
                }
            }, this).execute();
        }
        return true;
    }

    @Override
    public void onAccept(long requestId)
    {
        // Accepting reuses onDecline to dismiss the notification and remove the overlay. It then
        // flags that contacting the client should be offered and switches to the map at position
        // 0.
        this.onDecline(requestId);
        Prefs.setBooleanProperty(this, "shouldOfferToContactClient", true);
        SWAGLogger.LogDebug("SWAGGeekMainActivity : onAccept orderId" + requestId);
        this.selectItem(0);

    }

    @Override
    public void onDecline(long requestId)
    {
        // The notification id comes from the manager's pending request cast to int, and the
        // requestId parameter is not read. For example, 4294967297L becomes 1.
        NotificationsUtils.dismissNotification(this, (int) SWAGGeekApp.Instance.RequestManager.getPendingRequest().requestId);

        Fragment f = getSupportFragmentManager().findFragmentByTag(NewRequestFragment.class.getSimpleName());
        // The overlay is removed only when it is found and resumed; otherwise only a log line is
        // written.
        if (f != null && f.isResumed()) {
            getSupportFragmentManager().beginTransaction().remove(f).commit();
        } else {
            SWAGLogger.Log(SWAGGeekMainActivity.class.getSimpleName(), "SWAGGeekMainActivity not resumed");

        }

    }

    @Override
    public void onReviewsButtonClicked(Long customerId) {
        // The customer's reviews show above the overlay, as on the map; Back takes them off again.
        Bundle args = new Bundle();
        args.putLong("User", customerId);
        ReviewListFragment fragment = new ClientReviewListFragment();
        fragment.setArguments(args);
        // The list slides in from the bottom on add and slides out on pop, with no animation for
        // the screen beneath. It is added on top rather than replacing that screen, and its
        // back-stack entry lets onBackPressed pop it.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom)
                .add(R.id.content_frame, fragment, fragment.getFragmentTag()).addToBackStack(fragment.getFragmentTag()).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored geekStatus integer is converted by GeekStatus.getStatus and sent to the
        // server.
        if (requestCode == HIRING_OPTIONS && resultCode == Activity.RESULT_OK){
            this.switchStatus(GeekStatus.getStatus(Prefs.getIntProperty(SWAGGeekMainActivity.this, "geekStatus")));
        }
        // The base class still receives every result, whether or not it matched here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void switchStatus(final GeekStatus status){
        // The network call runs in doInBackground off the main thread, and onPostExecute runs back
        // on the main thread.
        AsyncTask<Void, Void, Boolean> switchStatusTask = new AsyncTask<Void, Void, Boolean>() {


            @Override
            protected Boolean doInBackground(Void... params) {

                Boolean r = null;
                try {
                    // If setStatus or reading response.Data throws, r stays null.
                    ServerResponse<Boolean> response = GeekModule.setStatus(status);

                    r = response.Data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return r;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // result is null when the request failed
                if(Boolean.TRUE.equals(result)){
                    SWAGGeekApp.Instance.onGeekStatusSwitched();
                }
            }
        };
        switchStatusTask.execute();
    }
}
