/*
 * Adds sign-up steps for passing the skills and certificates screens to the shared sign-up events.
 */
package com.cyrelor.geek.login;

import com.cyrelor.utils.login.ISignUpEvents;

public interface ISignUpEventsGeek extends ISignUpEvents
{
    void onSignUpSkillsPassed();

    void onSignUpCertsPassed();
}
