package com.torvifen.norlarel.utility;

import java.text.Normalizer;
import java.util.Calendar;

/**
 * Checks an Italian fiscal code (codice fiscale): its form and check character (omocodia letters
 * accepted in the digit places), whether the birth date it holds makes the person 18 or older
 * today, and whether its first six letters match a surname and a name.
 */
public class UCheckDigit {

    private static final String OMOCODIA = "LMNPQRSTUV";
    private static final String MESI = "ABCDEHLMPRST";
    // Values of the characters in odd places (1st, 3rd, ...): 0-9 as A-J, then K-Z.
    private static final int[] DISPARI = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};

    private final String cf;

    public UCheckDigit(String cf) {
        this.cf = cf == null ? "" : cf.trim().toUpperCase();
    }

    /** Form, day of birth 1-31 (41-71 for women) and check character. */
    public boolean controllaCorrettezza() {
        if (!cf.matches("[A-Z]{6}[0-9LMNPQRSTUV]{2}[ABCDEHLMPRST][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]"))
            return false;
        int giorno = numero(9, 11) % 40;
        if (giorno < 1 || giorno > 31) return false;
        int somma = 0;
        for (int i = 0; i < 15; i++) {
            char c = cf.charAt(i);
            int v = Character.isDigit(c) ? c - '0' : c - 'A';
            somma += i % 2 == 0 ? DISPARI[v] : v;
        }
        return cf.charAt(15) == 'A' + somma % 26;
    }

    /** The two-digit year is taken in this century unless that would be in the future. */
    public boolean isMaggiorenne() {
        if (!controllaCorrettezza()) return false;
        Calendar oggi = Calendar.getInstance();
        int anno = numero(6, 8);
        int secolo = oggi.get(Calendar.YEAR) / 100 * 100;
        anno += anno > oggi.get(Calendar.YEAR) % 100 ? secolo - 100 : secolo;
        Calendar maggioreEta = Calendar.getInstance();
        maggioreEta.clear();
        maggioreEta.set(anno + 18, MESI.indexOf(cf.charAt(8)), numero(9, 11) % 40);
        return !maggioreEta.after(oggi);
    }

    public boolean corrispondeANomeCognome(String nome, String cognome) {
        return cf.length() == 16 && cf.startsWith(tripletta(cognome, false) + tripletta(nome, true));
    }

    /** Consonants, then vowels, then X; a name with more than three consonants skips the second. */
    private static String tripletta(String s, boolean nome) {
        String t = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).toUpperCase().replaceAll("[^A-Z]", "");
        String consonanti = t.replaceAll("[AEIOU]", "");
        if (nome && consonanti.length() > 3)
            consonanti = "" + consonanti.charAt(0) + consonanti.charAt(2) + consonanti.charAt(3);
        return (consonanti + t.replaceAll("[^AEIOU]", "") + "XXX").substring(0, 3);
    }

    private int numero(int da, int a) {
        int n = 0;
        for (int i = da; i < a; i++) {
            char c = cf.charAt(i);
            n = n * 10 + (Character.isDigit(c) ? c - '0' : OMOCODIA.indexOf(c));
        }
        return n;
    }
}
