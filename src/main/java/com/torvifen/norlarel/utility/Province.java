/*
 * Holds a fixed two-way lookup between Italian province full names and their two-letter codes,
 * built once in the private constructor and shared through a single eagerly created instance. Two
 * insertion-ordered maps hold the names-to-codes and codes-to-names directions. Each map has a
 * list copy of its keys, taken right after the map is filled, so that a name or a code can be
 * turned into a numeric position. Both maps are filled in the same province order, so one province
 * sits at the same position whether it is looked up by name or by code. After construction nothing
 * in the class changes the maps or lists.
 */
package com.torvifen.norlarel.utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Province {

    /**
     * Created during class initialization, so the constructor and its map filling run once, before
     * the first getInstance call can return. The JVM's class-init guarantee makes this single
     * instance visible to every thread without extra locking.
     */
    private static Province ourInstance = new Province();

    /**
     * Key is the full province name and value is its code; keys are matched exactly, case and
     * punctuation included. LinkedHashMap keeps the put order, and that order drives positions and
     * the lists handed out. The field initializer runs before the constructor body, so the map
     * already exists when the puts below execute.
     */
    LinkedHashMap<String, String> hashMapDaInteroASigla = new LinkedHashMap<>();

    /**
     * Snapshot of the name keys in insertion order, used only for indexOf-based positions; it is
     * filled once and not kept in sync with later map changes.
     */
    List<String> indexesHashMapDaInteroASigla;

    /**
     * Reverse direction of the name map: code to full name. It is assigned in the constructor, so
     * it is null until construction finishes.
     */
    LinkedHashMap<String, String> hashMapDaSiglaAIntero;

    /**
     * Snapshot of the code keys in insertion order, parallel to the name snapshot.
     */
    List<String> indexesHashMapDaSiglaAIntero;

    public static Province getInstance() {
        return ourInstance;
    }

    private Province() {


        // Entries go in alphabetical order by full name, which fixes position 0 as Agrigento.
        // Adding or reordering a province here needs the same change at the same place in the
        // code-keyed block below, or positions from the two lookups stop matching.
        hashMapDaInteroASigla.put("Agrigento", "AG");
        hashMapDaInteroASigla.put("Alessandria", "AL");
        hashMapDaInteroASigla.put("Ancona", "AN");
        hashMapDaInteroASigla.put("Aosta", "AO");
        hashMapDaInteroASigla.put("Arezzo", "AR");
        hashMapDaInteroASigla.put("Ascoli Piceno", "AP");
        hashMapDaInteroASigla.put("Asti", "AT");
        hashMapDaInteroASigla.put("Avellino", "AV");
        hashMapDaInteroASigla.put("Bari", "BA");
        hashMapDaInteroASigla.put("Barletta-Andria-Trani", "BT");
        hashMapDaInteroASigla.put("Belluno", "BL");
        hashMapDaInteroASigla.put("Benevento", "BN");
        hashMapDaInteroASigla.put("Bergamo", "BG");
        hashMapDaInteroASigla.put("Biella", "BI");
        hashMapDaInteroASigla.put("Bologna", "BO");
        hashMapDaInteroASigla.put("Bolzano", "BZ");
        hashMapDaInteroASigla.put("Brescia", "BS");
        hashMapDaInteroASigla.put("Brindisi", "BR");
        hashMapDaInteroASigla.put("Cagliari", "CA");
        hashMapDaInteroASigla.put("Caltanissetta", "CL");
        hashMapDaInteroASigla.put("Campobasso", "CB");
        hashMapDaInteroASigla.put("Caserta", "CE");
        hashMapDaInteroASigla.put("Catania", "CT");
        hashMapDaInteroASigla.put("Catanzaro", "CZ");
        hashMapDaInteroASigla.put("Chieti", "CH");
        hashMapDaInteroASigla.put("Como", "CO");
        hashMapDaInteroASigla.put("Cosenza", "CS");
        hashMapDaInteroASigla.put("Cremona", "CR");
        hashMapDaInteroASigla.put("Crotone", "KR");
        hashMapDaInteroASigla.put("Cuneo", "CN");
        hashMapDaInteroASigla.put("Enna", "EN");
        hashMapDaInteroASigla.put("Fermo", "FM");
        hashMapDaInteroASigla.put("Ferrara", "FE");
        hashMapDaInteroASigla.put("Firenze", "FI");
        hashMapDaInteroASigla.put("Foggia", "FG");
        hashMapDaInteroASigla.put("Forli Cesena", "FC");
        hashMapDaInteroASigla.put("Frosinone", "FR");
        hashMapDaInteroASigla.put("Genova", "GE");
        hashMapDaInteroASigla.put("Gorizia", "GO");
        hashMapDaInteroASigla.put("Grosseto", "GR");
        hashMapDaInteroASigla.put("Imperia", "IM");
        hashMapDaInteroASigla.put("Isernia", "IS");
        hashMapDaInteroASigla.put("L'Aquila", "AQ");
        hashMapDaInteroASigla.put("La Spezia", "SP");
        hashMapDaInteroASigla.put("Latina", "LT");
        hashMapDaInteroASigla.put("Lecce", "LE");
        hashMapDaInteroASigla.put("Lecco", "LC");
        hashMapDaInteroASigla.put("Livorno", "LI");
        hashMapDaInteroASigla.put("Lodi", "LO");
        hashMapDaInteroASigla.put("Lucca", "LU");
        hashMapDaInteroASigla.put("Macerata", "MC");
        hashMapDaInteroASigla.put("Mantova", "MN");
        hashMapDaInteroASigla.put("Massa Carrara", "MS");
        hashMapDaInteroASigla.put("Matera", "MT");
        hashMapDaInteroASigla.put("Messina", "ME");
        hashMapDaInteroASigla.put("Milano", "MI");
        hashMapDaInteroASigla.put("Modena", "MO");
        hashMapDaInteroASigla.put("Monza-Brianza", "MB");
        hashMapDaInteroASigla.put("Napoli", "NA");
        hashMapDaInteroASigla.put("Novara", "NO");
        hashMapDaInteroASigla.put("Nuoro", "NU");
        hashMapDaInteroASigla.put("Oristano", "OR");
        hashMapDaInteroASigla.put("Padova", "PD");
        hashMapDaInteroASigla.put("Palermo", "PA");
        hashMapDaInteroASigla.put("Parma", "PR");
        hashMapDaInteroASigla.put("Pavia", "PV");
        hashMapDaInteroASigla.put("Perugia", "PG");
        hashMapDaInteroASigla.put("Pesaro Urbino", "PU");
        hashMapDaInteroASigla.put("Pescara", "PE");
        hashMapDaInteroASigla.put("Piacenza", "PC");
        hashMapDaInteroASigla.put("Pisa", "PI");
        hashMapDaInteroASigla.put("Pistoia", "PT");
        hashMapDaInteroASigla.put("Pordenone", "PN");
        hashMapDaInteroASigla.put("Potenza", "PZ");
        hashMapDaInteroASigla.put("Prato", "PO");
        hashMapDaInteroASigla.put("Ragusa", "RG");
        hashMapDaInteroASigla.put("Ravenna", "RA");
        hashMapDaInteroASigla.put("Reggio Calabria", "RC");
        hashMapDaInteroASigla.put("Reggio Emilia", "RE");
        hashMapDaInteroASigla.put("Rieti", "RI");
        hashMapDaInteroASigla.put("Rimini", "RN");
        hashMapDaInteroASigla.put("Roma", "RM");
        hashMapDaInteroASigla.put("Rovigo", "RO");
        hashMapDaInteroASigla.put("Salerno", "SA");
        hashMapDaInteroASigla.put("Sassari", "SS");
        hashMapDaInteroASigla.put("Savona", "SV");
        hashMapDaInteroASigla.put("Siena", "SI");
        hashMapDaInteroASigla.put("Siracusa", "SR");
        hashMapDaInteroASigla.put("Sondrio", "SO");
        hashMapDaInteroASigla.put("Taranto", "TA");
        hashMapDaInteroASigla.put("Teramo", "TE");
        hashMapDaInteroASigla.put("Terni", "TR");
        hashMapDaInteroASigla.put("Torino", "TO");
        hashMapDaInteroASigla.put("Trapani", "TP");
        hashMapDaInteroASigla.put("Trento", "TN");
        hashMapDaInteroASigla.put("Treviso", "TV");
        hashMapDaInteroASigla.put("Trieste", "TS");
        hashMapDaInteroASigla.put("Udine", "UD");
        hashMapDaInteroASigla.put("Varese", "VA");
        hashMapDaInteroASigla.put("Venezia", "VE");
        hashMapDaInteroASigla.put("Verbania", "VB");
        hashMapDaInteroASigla.put("Vercelli", "VC");
        hashMapDaInteroASigla.put("Verona", "VR");
        hashMapDaInteroASigla.put("Vibo Valentia", "VV");
        hashMapDaInteroASigla.put("Vicenza", "VI");
        hashMapDaInteroASigla.put("Viterbo", "VT");


        // Must run after every put above; keys added to the map later would not appear in this
        // list, and getPositionFromNomeIntero would return -1 for them.
        indexesHashMapDaInteroASigla = new ArrayList<>(hashMapDaInteroASigla.keySet());

        hashMapDaSiglaAIntero = new LinkedHashMap<>();

        // Mirrors the name-keyed block entry for entry and in the same order, so, for example, AG
        // is at index 0 and AL at index 1, matching Agrigento and Alessandria.
        hashMapDaSiglaAIntero.put("AG", "Agrigento");
        hashMapDaSiglaAIntero.put("AL", "Alessandria");
        hashMapDaSiglaAIntero.put("AN", "Ancona");
        hashMapDaSiglaAIntero.put("AO", "Aosta");
        hashMapDaSiglaAIntero.put("AR", "Arezzo");
        hashMapDaSiglaAIntero.put("AP", "Ascoli Piceno");
        hashMapDaSiglaAIntero.put("AT", "Asti");
        hashMapDaSiglaAIntero.put("AV", "Avellino");
        hashMapDaSiglaAIntero.put("BA", "Bari");
        hashMapDaSiglaAIntero.put("BT", "Barletta-Andria-Trani");
        hashMapDaSiglaAIntero.put("BL", "Belluno");
        hashMapDaSiglaAIntero.put("BN", "Benevento");
        hashMapDaSiglaAIntero.put("BG", "Bergamo");
        hashMapDaSiglaAIntero.put("BI", "Biella");
        hashMapDaSiglaAIntero.put("BO", "Bologna");
        hashMapDaSiglaAIntero.put("BZ", "Bolzano");
        hashMapDaSiglaAIntero.put("BS", "Brescia");
        hashMapDaSiglaAIntero.put("BR", "Brindisi");
        hashMapDaSiglaAIntero.put("CA", "Cagliari");
        hashMapDaSiglaAIntero.put("CL", "Caltanissetta");
        hashMapDaSiglaAIntero.put("CB", "Campobasso");
        hashMapDaSiglaAIntero.put("CE", "Caserta");
        hashMapDaSiglaAIntero.put("CT", "Catania");
        hashMapDaSiglaAIntero.put("CZ", "Catanzaro");
        hashMapDaSiglaAIntero.put("CH", "Chieti");
        hashMapDaSiglaAIntero.put("CO", "Como");
        hashMapDaSiglaAIntero.put("CS", "Cosenza");
        hashMapDaSiglaAIntero.put("CR", "Cremona");
        hashMapDaSiglaAIntero.put("KR", "Crotone");
        hashMapDaSiglaAIntero.put("CN", "Cuneo");
        hashMapDaSiglaAIntero.put("EN", "Enna");
        hashMapDaSiglaAIntero.put("FM", "Fermo");
        hashMapDaSiglaAIntero.put("FE", "Ferrara");
        hashMapDaSiglaAIntero.put("FI", "Firenze");
        hashMapDaSiglaAIntero.put("FG", "Foggia");
        hashMapDaSiglaAIntero.put("FC", "Forli Cesena");
        hashMapDaSiglaAIntero.put("FR", "Frosinone");
        hashMapDaSiglaAIntero.put("GE", "Genova");
        hashMapDaSiglaAIntero.put("GO", "Gorizia");
        hashMapDaSiglaAIntero.put("GR", "Grosseto");
        hashMapDaSiglaAIntero.put("IM", "Imperia");
        hashMapDaSiglaAIntero.put("IS", "Isernia");
        hashMapDaSiglaAIntero.put("AQ", "L'Aquila");
        hashMapDaSiglaAIntero.put("SP", "La Spezia");
        hashMapDaSiglaAIntero.put("LT", "Latina");
        hashMapDaSiglaAIntero.put("LE", "Lecce");
        hashMapDaSiglaAIntero.put("LC", "Lecco");
        hashMapDaSiglaAIntero.put("LI", "Livorno");
        hashMapDaSiglaAIntero.put("LO", "Lodi");
        hashMapDaSiglaAIntero.put("LU", "Lucca");
        hashMapDaSiglaAIntero.put("MC", "Macerata");
        hashMapDaSiglaAIntero.put("MN", "Mantova");
        hashMapDaSiglaAIntero.put("MS", "Massa Carrara");
        hashMapDaSiglaAIntero.put("MT", "Matera");
        hashMapDaSiglaAIntero.put("ME", "Messina");
        hashMapDaSiglaAIntero.put("MI", "Milano");
        hashMapDaSiglaAIntero.put("MO", "Modena");
        hashMapDaSiglaAIntero.put("MB", "Monza-Brianza");
        hashMapDaSiglaAIntero.put("NA", "Napoli");
        hashMapDaSiglaAIntero.put("NO", "Novara");
        hashMapDaSiglaAIntero.put("NU", "Nuoro");
        hashMapDaSiglaAIntero.put("OR", "Oristano");
        hashMapDaSiglaAIntero.put("PD", "Padova");
        hashMapDaSiglaAIntero.put("PA", "Palermo");
        hashMapDaSiglaAIntero.put("PR", "Parma");
        hashMapDaSiglaAIntero.put("PV", "Pavia");
        hashMapDaSiglaAIntero.put("PG", "Perugia");
        hashMapDaSiglaAIntero.put("PU", "Pesaro Urbino");
        hashMapDaSiglaAIntero.put("PE", "Pescara");
        hashMapDaSiglaAIntero.put("PC", "Piacenza");
        hashMapDaSiglaAIntero.put("PI", "Pisa");
        hashMapDaSiglaAIntero.put("PT", "Pistoia");
        hashMapDaSiglaAIntero.put("PN", "Pordenone");
        hashMapDaSiglaAIntero.put("PZ", "Potenza");
        hashMapDaSiglaAIntero.put("PO", "Prato");
        hashMapDaSiglaAIntero.put("RG", "Ragusa");
        hashMapDaSiglaAIntero.put("RA", "Ravenna");
        hashMapDaSiglaAIntero.put("RC", "Reggio Calabria");
        hashMapDaSiglaAIntero.put("RE", "Reggio Emilia");
        hashMapDaSiglaAIntero.put("RI", "Rieti");
        hashMapDaSiglaAIntero.put("RN", "Rimini");
        hashMapDaSiglaAIntero.put("RM", "Roma");
        hashMapDaSiglaAIntero.put("RO", "Rovigo");
        hashMapDaSiglaAIntero.put("SA", "Salerno");
        hashMapDaSiglaAIntero.put("SS", "Sassari");
        hashMapDaSiglaAIntero.put("SV", "Savona");
        hashMapDaSiglaAIntero.put("SI", "Siena");
        hashMapDaSiglaAIntero.put("SR", "Siracusa");
        hashMapDaSiglaAIntero.put("SO", "Sondrio");
        hashMapDaSiglaAIntero.put("TA", "Taranto");
        hashMapDaSiglaAIntero.put("TE", "Teramo");
        hashMapDaSiglaAIntero.put("TR", "Terni");
        hashMapDaSiglaAIntero.put("TO", "Torino");
        hashMapDaSiglaAIntero.put("TP", "Trapani");
        hashMapDaSiglaAIntero.put("TN", "Trento");
        hashMapDaSiglaAIntero.put("TV", "Treviso");
        hashMapDaSiglaAIntero.put("TS", "Trieste");
        hashMapDaSiglaAIntero.put("UD", "Udine");
        hashMapDaSiglaAIntero.put("VA", "Varese");
        hashMapDaSiglaAIntero.put("VE", "Venezia");
        hashMapDaSiglaAIntero.put("VB", "Verbania");
        hashMapDaSiglaAIntero.put("VC", "Vercelli");
        hashMapDaSiglaAIntero.put("VR", "Verona");
        hashMapDaSiglaAIntero.put("VV", "Vibo Valentia");
        hashMapDaSiglaAIntero.put("VI", "Vicenza");
        hashMapDaSiglaAIntero.put("VT", "Viterbo");

        // Built after the last code put for the same reason as the name list: positions come only
        // from this snapshot.
        indexesHashMapDaSiglaAIntero = new ArrayList<>(hashMapDaSiglaAIntero.keySet());
    }

    /**
     * Plain map lookup: "RM" gives "Roma". An unknown code, a lowercase "rm", or null gives null,
     * so callers must handle a null result.
     */
    public String getNomeInteroDaSigla(String sigla) {
        return hashMapDaSiglaAIntero.get(sigla);
    }

    /**
     * Plain map lookup: "Roma" gives "RM". "ROMA", "roma" or a name with different spacing, such
     * as "Forli-Cesena", gives null.
     */
    public String getSiglaDaNomeIntero(String nomeIntero) {
        return hashMapDaInteroASigla.get(nomeIntero);
    }

    /**
     * Linear scan of the code snapshot: "AG" gives 0, "AL" gives 1, and "VT" gives the last index.
     * Any code not in the list gives -1, which callers must check before using the value as an
     * index.
     */
    public int getPositionFromSigla(String sigla) {
        return indexesHashMapDaSiglaAIntero.indexOf(sigla);
    }

    /**
     * Linear scan of the name snapshot: "Agrigento" gives 0, the same value getPositionFromSigla
     * returns for "AG". An unmatched name gives -1.
     */
    public int getPositionFromNomeIntero(String nomeIntero) {
        return indexesHashMapDaInteroASigla.indexOf(nomeIntero);
    }

    /**
     * Returns a new list on every call, in alphabetical name order, so callers may sort or edit it
     * without affecting the maps or the position lists.
     */
    public List<String> getListaProvince() {
        return new ArrayList<>(this.hashMapDaInteroASigla.keySet());
    }

    /**
     * New list of codes on every call. Index i here belongs to the same province as index i in
     * getListaProvince, because both maps share one insertion order.
     */
    public List<String> getListaSiglaProvince() {
        return new ArrayList<>(this.hashMapDaSiglaAIntero.keySet());
    }
}
