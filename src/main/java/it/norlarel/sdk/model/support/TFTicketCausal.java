package it.norlarel.sdk.model.support;

import java.io.Serializable;

/**
 * These are plain int codes, passed as idCausal to TFTicket(int, String) and TFTicketHistory. They
 * are grouped by thousands: 1xxx general requests, 2xxx receipt handling, 3xxx technical and
 * candidate receipts, 4xxx suspect receipts.
 */
public class TFTicketCausal implements Serializable {

    /**
     * The causal for a generic request from the program.
     */
    public static final int GENERIC_GENERAL_INFO = 1001;
    /**
     * The causal for a generic request about the user account.
     */
    public static final int GENERIC_ACCOUNT = 1002;
    /**
     * The causal for a generic request about the user wallet and redeem items.
     */
    public static final int GENERIC_WALLET_REDEEM = 1003;

    /**
     * The causal for a rejected receipt for the user.
     */
    public static final int RECEIPT_REJECTED = 2001;
    /**
     * The causal for a receipt to check by operator for user.
     */
    public static final int RECEIPT_TO_CHECK = 2002;
    /**
     * The causal for a receipt not able to be recognized.
     */
    public static final int RECEIPT_NOT_RECOGNIZED = 2003;

    /**
     * The causal for a candidate receipt.
     */
    public static final int SCONTRINO_CANDIDATO = 3001;

    /**
     * The causal for some technology exception.
     */
    public static final int EXCEPTION_TECHNOLOGY = 3000;

    /**
     * The causal for a receipt about a fraud
     */
    public static final int RECEIPT_SUSPECT_1 = 4003;
    /**
     * The causal for a receipt about a fraud
     */
    public static final int RECEIPT_SUSPECT_2 = 4004;

}
