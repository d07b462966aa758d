/*
 * Groups static helpers with no shared state: version text, password rules, time-zone shifting and
 * conversion between dd/MM/yyyy and ISO 8601 server dates, splitting HTML into an embedded JPEG
 * bitmap and its text, file copy, a connectivity probe, toasts, soft keyboard control and a
 * Gson-based deep copy. Two nested enums map numeric ticket state and causal codes to display
 * descriptions through static lookup maps built when each enum loads. Helpers that need a Context
 * either take one as a parameter or use App's.
 */
package com.torvifen.norlarel.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torvifen.norlarel.App;

import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.utils.TFFormats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Utils {
    /**
     * Returns "Version:" followed by the package's versionName, or "Version:Unknown" when the
     * package lookup fails.
     */
    public static String getVersionInfo()
    {
        String version = "";
        try {
            Context ctx = App.getContext();
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = "Version:" + info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            version = "Version:" + "Unknown";
        }

        return version;
    }

    /**
     * Each rule is ANDed in, so any single failure gives false. The case rules work by comparison:
     * a string equal to its own lower-case form has no upper-case letter, and the reverse.
     * Example: "abcdefg1" equals its lower-case form, so it fails; "Abcdefg1" passes.
     */
    public static boolean isPasswordValid(String newPassword) {
        boolean valida = true;

        // Valid only with a digit, 8-20 characters, and both upper and lower case letters
        valida &= newPassword.matches(".*\\d+.*");
        valida &= newPassword.length() >= 8 && newPassword.length() <= 20;
        valida &= !newPassword.equals(newPassword.toLowerCase());
        valida &= !newPassword.equals(newPassword.toUpperCase());

        return valida;
    }

    /**
     * Adds the default time zone's offset at that instant to the epoch millis, so a UTC wall-clock
     * time reads as local time when the result is shown in UTC. Example: in a zone one hour ahead,
     * 10:00 UTC becomes an instant that is 11:00 UTC.
     */
    public static Date getDateInLocalTime(Date data){
        int offset = TimeZone.getDefault().getOffset(data.getTime());
        long time = data.getTime()+offset;
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new Date(time);
    }

    /**
     * Subtracts the default zone's offset, taken at the input instant, which undoes
     * getDateInLocalTime when both calls see the same offset.
     */
    public static Date getReverseDateInLocalTime(Date data){
        int offset = TimeZone.getDefault().getOffset(data.getTime());
        long time = data.getTime()-offset;
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new Date(time);
    }

    /**
     * Strings of two or more characters get only the first character upper-cased; a single
     * character is upper-cased, empty gives empty and null gives null. Example: "roma" becomes
     * "Roma".
     */
    public static String upcaseFirstLetter(String str)
    {
        String ret = "";
        if(str != null && !str.isEmpty() && str.length() > 1)
        {
            ret =  str.substring(0, 1).toUpperCase() + str.substring(1);
        }
        else{
            if(str != null)
                ret = str.toUpperCase();
            else
                ret = null;
        }

        return ret;
    }

    /**
     * Takes the text between the first src=" in the string and the next quote, splits it on the
     * JPEG data-URI prefix and Base64-decodes the part after it. Returns null when there is no img
     * tag followed by a src attribute, or when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap getBitmapFromHTML(String html){
        Bitmap image = null;
        if(html.contains("<img") && html.split("<img")[1].contains("src=\""))
        {
            String tobase = html.split("src=\"")[1].split("\"")[0].split("data:image/jpeg;base64,")[1];
            byte[] vectImg =  Base64.decode(tobase, Base64.DEFAULT);
            image = BitmapFactory.decodeByteArray(vectImg, 0, vectImg.length);
        }

        return image;
    }

    /**
     * Keeps the text before the first img tag plus the text between that tag's closing '>' and any
     * following img tag, which is dropped along with everything after it.
     */
    public static String getTextFromHTML(String html)
    {
        if(html.contains("<img"))
        {
            String tag = html.split("<img")[1];
            html = html.split("<img")[0] + tag.substring(tag.indexOf(">")+1);
        }
        return html;
    }

    /**
     * Transfers from offset 0 for the source's size into dst, overwriting it; try-with-resources
     * closes both streams even when the transfer throws.
     */
    public static void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * Uses a fixed 24 dp scaled by screen density instead of a value read from the system.
     * Example: density 2.0 gives 48 px.
     */
    public static int statusBarHeight(Resources res) {
        return (int) (24 * res.getDisplayMetrics().density);
    }

    /**
     * Makes a blocking HTTP request, so it must not run on Android's main thread. Only a 204
     * response with zero content length counts as online; any IOException, including a connect
     * timeout after 1.5 s, gives false.
     */
    public static boolean isInternetAvailable() {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
            urlConnection.setRequestProperty("User-Agent", "Android");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setConnectTimeout(1500);
            urlConnection.connect();
            return urlConnection.getResponseCode() == 204 && urlConnection.getContentLength() == 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null context is ignored and any exception from showing the toast is swallowed.
     */
    public static void showToastMessage(Context context, String text) {
        try {
            if(context != null)
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {}
    }

    /**
     * Does nothing when the activity is missing or destroyed or the view is null; the keyboard is
     * hidden for the window that holds the given view.
     */
    public static void closeSoftKeyboard(Activity activity, View view) {
        if(activity == null || activity.isDestroyed() || view == null) return;
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        if(activity == null || activity.isDestroyed() || view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Serialises to JSON and parses back as the given class, so only fields Gson serialises are
     * carried over; returns null when either step throws.
     */
    public static <T> T deepClone(Class<T> tipoOggetto, T oggetto){
        Gson gson = new Gson();
        try {
            return gson.fromJson(gson.toJson(oggetto), tipoOggetto);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Errors with the not-logged code are never shown, and neither are null errors.
     */
    public static void showToastError(Context context, TFError error) {
        if(context == null || error == null || error.errorCode == TFError.ERROR_CODE_NOT_LOGGED) return;
        try {
            Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
        } catch (Exception e) {}
    }

    /**
     * Parses an ISO 8601 server date and returns it as dd/MM/yyyy; null, empty or unparsable input
     * gives an empty string.
     */
    public static String convertDateFromServerInString (String date){
        String dataStringa = "";
        SimpleDateFormat dfs = new SimpleDateFormat("dd/MM/yyyy");
        if(date == null || date.isEmpty())
            return dataStringa;
        try {
            DateFormat iso8601 = TFFormats.DATE_ISO8601_DATE_FORMATTER();
            Date parse = iso8601.parse(date);
            dataStringa = dfs.format(parse);
        }catch (ParseException e){
        }
        return dataStringa;
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over: "32/01/2020"
     * parses as 1 February 2020. Unparsable text gives null.
     */
    public static Date convertStringInDate (String date){
        if(date == null)
            return null;
        SimpleDateFormat dfs = new SimpleDateFormat("dd/MM/yyyy");
        Date parse = null;
        try {
            parse = dfs.parse(date);
        }catch (ParseException e){
        }
        return parse;
    }

    /**
     * Parses an ISO 8601 string with the SDK formatter; null, empty or unparsable input gives
     * null.
     */
    public static Date convertDateForServer (String date){
        if(date == null || date.isEmpty())
            return null;
        try {
            DateFormat iso8601 = TFFormats.DATE_ISO8601_DATE_FORMATTER();
            return iso8601.parse(date);
        }catch (ParseException e){
            return null;
        }
    }

    /**
     * Reads dd/MM/yyyy as midnight in the default time zone and formats that instant with the
     * SDK's UTC formatter; null, empty or unparsable input gives null.
     */
    public static String convertStringDateForServer (String date){
        if(date == null || date.isEmpty())
            return null;
        SimpleDateFormat dfs = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date parse = dfs.parse(date);
            DateFormat dfa = TFFormats.UtcDateFormat();
            return  dfa.format(parse);
        }catch (ParseException e){
            return null;
        }
    }

    /**
     * Several codes share one description, so a description cannot be mapped back to a single
     * state.
     */
    public enum TicketState
    {
        NEW(1, "In lavorazione"),
        OPEN(2, "In lavorazione"),
        STALLED(3, "In lavorazione"),
        RESOLVED(4, "Chiuso"),
        REJECTED(5, "Chiuso"),
        DELETED(6, "Chiuso"),
        EMPTY(999, "Chiuso");

        int valore;
        /**
         * The constants are created before this field is initialised, and the static block below
         * runs after it, so the map is ready by the time the block fills it.
         */
        private static Map<Integer, TicketState> map = new HashMap<>();
        String descrizione;

        private TicketState(int valore, String descrizione) {
            this.valore = valore;
            this.descrizione = descrizione;
        }


        static {
            for(TicketState tr : TicketState.values()){
                map.put(tr.valore, tr);
            }
        }

        /**
         * Returns null for any code not listed, unlike TicketCausal's lookup.
         */
        public static TicketState getStatoFromId(int valore){
            return map.get(valore);
        }

        public int getValore() {
            return valore;
        }

        public String getDescrizione() {
            return descrizione;
        }

    }

    public enum TicketCausal
    {
        SCOPRI_TIFRUTTA(1000, "Scopri Ti Frutta"),
        INFORMAZIONI_GENERALI(1001, "Informazioni generali"),
        CREAZIONE_E_MODIFICA_ACCOUNT(1002, "Creazione e modifica account"),
        CONTO_E_ACCREDITI(1003, "Conto e accrediti"),
        SCONTRINO_RIFIUTATO(2001, "Scontrino rifiutato"),
        SCONTRINO_DA_CONFERMARE(2002, "Scontrino da confermare"),
        PROMOZIONI_NON_RICONOSCIUTE(2003, "Promozioni non riconosciute");

        int valore;
        private static Map<Integer, TicketCausal> map = new HashMap<>();
        String descrizione;

        private TicketCausal(int valore, String descrizione) {
            this.valore = valore;
            this.descrizione = descrizione;
        }


        static {
            // A repeated code would let the later constant overwrite the earlier one in the map;
            // every code listed here is distinct.
            for(TicketCausal tr : TicketCausal.values()){
                map.put(tr.valore, tr);
            }
        }

        /**
         * An id not listed in this enum (the server has more causals) reads as general information.
         */
        public static TicketCausal getCausaleFromId(int valore){
            return map.containsKey(valore) ? map.get(valore) : INFORMAZIONI_GENERALI;
        }

        public int getValore() {
            return valore;
        }

        public String getDescrizione() {
            return descrizione;
        }

    }
}
