/*
 * Holds four strings: web service version, language, user session id and a result message. Each
 * getter and setter reads or stores one protected field without checks. No constructor is
 * declared, so every field starts as null.
 */
package it.norlarel.sdk.model.user;

import java.io.Serializable;

public class TFLogout implements Serializable
{
    protected String versionWS;
    protected String language;
    protected String idUserSession;
    protected String resultMessage;

    public String getVersionWS()
    {
        return versionWS;
    }

    public void setVersionWS(String versionWS)
    {
        this.versionWS = versionWS;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getIdUserSession()
    {
        return idUserSession;
    }

    public void setIdUserSession(String idUserSession)
    {
        this.idUserSession = idUserSession;
    }

    public String getResultMessage()
    {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage)
    {
        this.resultMessage = resultMessage;
    }
}
