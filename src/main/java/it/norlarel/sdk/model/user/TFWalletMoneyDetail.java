package it.norlarel.sdk.model.user;

import java.io.Serializable;

/**
 * One entry of TFUser.walletMoneyDetails. The client reads none of its members, so it carries no
 * fields; any JSON object is accepted.
 */
public class TFWalletMoneyDetail implements Serializable {
}
