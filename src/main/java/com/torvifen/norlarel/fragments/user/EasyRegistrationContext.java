/*
 * Holds the easy-registration form values in one process-wide instance, so every page reads and
 * writes the same fields.
 */
package com.torvifen.norlarel.fragments.user;

import it.norlarel.sdk.model.user.TFChannelType;

public class EasyRegistrationContext {

    static private EasyRegistrationContext instance = null;

    public String email;
    public String password;
    public String confirmPassword;
    public boolean checkAgree;
    public boolean checkMarketing;
    public boolean checkProfiling;
    public boolean checkCollection;

    public TFChannelType registrationType;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static EasyRegistrationContext get()
    {
        if(instance == null)
        {
            instance = new EasyRegistrationContext();
        }

        return instance;
    }

    /**
     * Clears the texts to empty and the checks to false, but leaves registrationType as it was.
     */
    public void Reset()
    {
        email = "";
        password = "";
        confirmPassword = "";
        checkAgree = false;
        checkMarketing = false;
        checkProfiling = false;
        checkCollection = false;
    }
}
