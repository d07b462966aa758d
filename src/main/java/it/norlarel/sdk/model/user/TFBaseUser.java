/*
 * Holds a user's profile as a plain mutable bean: first and last name, description, username,
 * fiscal code, three privacy flags, a collection flag, gender and province. The class is
 * Serializable and its fields are protected, so subclasses can use them directly. Each getter and
 * setter reads or stores one field, with no checks.
 */
package it.norlarel.sdk.model.user;

import java.io.Serializable;

public class TFBaseUser implements Serializable
{
    protected String firstName;
    protected String lastName;
    protected String userDescription;
    protected String username;
    protected String fiscalCode;
    /**
     * The flags are boxed Booleans, so each one can be null. Callers that unbox a getter's result
     * into a primitive boolean must check for null first.
     */
    protected Boolean checkPrivacy1;
    protected Boolean checkPrivacy2;
    protected Boolean checkPrivacy3;
    /**
     * Gender uses the TFGender enum, whose JSON form accepts several spellings, such as "male" or
     * "F".
     */
    protected TFGender gender;
    protected String province;
    protected Boolean checkCollection;

    /**
     * Leaves every field null; values then come from the setters or from subclass code.
     */
    public TFBaseUser()
    {

    }

    /**
     * Stores all eleven arguments as given, with no null or format checks. The three privacy flags
     * must be passed in 1, 2, 3 order because they share a type.
     */
    public TFBaseUser(String firstName, String lastName, String userDescription, String username, String fiscalCode,
                      Boolean checkPrivacy1, Boolean checkPrivacy2, Boolean checkPrivacy3, TFGender gender,
                      String province, Boolean checkCollection)
    {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userDescription = userDescription;
        this.username = username;
        this.fiscalCode = fiscalCode;
        this.checkPrivacy1 = checkPrivacy1;
        this.checkPrivacy2 = checkPrivacy2;
        this.checkPrivacy3 = checkPrivacy3;
        this.gender = gender;
        this.province = province;
        this.checkCollection = checkCollection;
    }

    public String getUserDescription()
    {
        return userDescription;
    }

    public void setUserDescription(String userDescription)
    {
        this.userDescription = userDescription;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public Boolean getCheckPrivacy1()
    {
        return checkPrivacy1;
    }

    public void setCheckPrivacy1(Boolean checkPrivacy1)
    {
        this.checkPrivacy1 = checkPrivacy1;
    }

    public Boolean getCheckPrivacy2()
    {
        return checkPrivacy2;
    }

    public void setCheckPrivacy2(Boolean checkPrivacy2)
    {
        this.checkPrivacy2 = checkPrivacy2;
    }

    public Boolean getCheckPrivacy3()
    {
        return checkPrivacy3;
    }

    public void setCheckPrivacy3(Boolean checkPrivacy3)
    {
        this.checkPrivacy3 = checkPrivacy3;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getFiscalCode()
    {
        return fiscalCode;
    }

    public void setFiscalCode(String fiscalCode)
    {
        this.fiscalCode = fiscalCode;
    }

    public TFGender getGender()
    {
        return gender;
    }

    public void setGender(TFGender gender)
    {
        this.gender = gender;
    }

    public String getProvince()
    {
        return province;
    }

    public void setProvince(String province)
    {
        this.province = province;
    }

    public Boolean getCheckCollection()
    {
        return checkCollection;
    }

    public void setCheckCollection(Boolean checkCollection)
    {
        this.checkCollection = checkCollection;
    }
}
