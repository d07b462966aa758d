/*
 * Collects a user's edits to a receipt before they are sent: corrected fields and reward changes,
 * set against the original receipt. addField merges fields by reference. addUpdatedReward applies
 * ADD, UPDATE or REMOVE actions to the reward list, keyed by promoId. It then recomputes each
 * reward's normalized total and its editable, cancelable, alert and collaboration state from the
 * original receipt's status. getRewardMoney sums the original rewards, skipping removed ones and
 * scaling updated ones. The original receipt must be set before any reward is added or set,
 * because the state pass reads its status whenever the reward list is not empty.
 */
package it.norlarel.sdk.model.receipt;

import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TFReceiptDraft implements Serializable {
    private String idReceipt;
    /**
     * Read by the state pass, checkReward and getRewardMoney; it must be set before any of them
     * runs.
     */
    private TFReceipt originalReceipt;

    /**
     * Holds at most one entry per reference when it is filled only through addField.
     */
    private List<TFReceiptField> fieldsChecked = new ArrayList<>();
    /**
     * Entries are matched by promoId. removeReward replaces this list with a new one, so a list
     * obtained from getUpdatedRewards or passed to setUpdatedRewards may stop being the live one.
     */
    private List<TFReceiptRewardUpdate> updatedRewards = new ArrayList<>();

    public String getIdReceipt() {
        return idReceipt;
    }

    public void setIdReceipt(String idReceipt) {
        this.idReceipt = idReceipt;
    }

    public List<TFReceiptField> getFieldsChecked() {
        return fieldsChecked;
    }

    public List<TFReceiptRewardUpdate> getUpdatedRewards() {
        return updatedRewards;
    }

    public void addField(TFReceiptField field) {
        // A date value is rewritten with hour 12, minute 0 and second 0 before merging. A value
        // the format cannot parse is kept unchanged, and the exception is dropped.
        if(field.getReference() == TFReceiptFieldReference.DATE && field.getValue() != null) {
            try {
                DateFormat sdf = TFFormats.UtcDateFormat();
                Date date = sdf.parse(field.getValue());

                // Calendar.getInstance uses the default time zone and locale, while parsing and
                // formatting go through the formatter from TFFormats.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                field.setValue( sdf.format(cal.getTime()) );
            }
            catch(ParseException e){ }
        }

        // When an entry with the same reference exists, the new value replaces the old one only if
        // it differs and is not empty; the entry is then marked UPDATED. Either way the method
        // returns, so the incoming object is never added as a second entry.
        for(TFReceiptField fieldChecked : fieldsChecked) {
            if(fieldChecked.getReference() == field.getReference()) {
                if(field != null) {
                    if(fieldChecked.getValue() == null || !fieldChecked.getValue().equals(field.getValue())) {
                        if(field.getValue() != null && !field.getValue().isEmpty()) {
                            fieldChecked.setValue(field.getValue());
                            fieldChecked.setStatus(TFReceiptField.TFStatus.UPDATED);
                        }
                    }
                }

                return;
            }
        }

        // A reference seen for the first time is stored as the given object itself, not as a copy.
        fieldsChecked.add(field);
    }

    /**
     * Returns false only for an ADD whose promoId is already listed without a REMOVE entry; that
     * path also skips the state pass. Every other path returns true after recomputing states,
     * including a null argument and a REMOVE that matches nothing.
     */
    public boolean addUpdatedReward(TFReceiptRewardUpdate rewardToUpdate) {
        if(rewardToUpdate != null) {
            if(rewardToUpdate.getAction() == null) {
                // An update without an action is appended as it is, even if its promoId is already
                // listed.
                updatedRewards.add(rewardToUpdate);
            }else {
                switch (rewardToUpdate.getAction()) {
                    case ADD:
                        if(foundReward(rewardToUpdate, null) != null) {//reward già aggiunto / modificato
                            if(foundReward(rewardToUpdate, TFUpdateAction.REMOVE) != null) { //se è stato cancellato vuol dire che lo voglio reinserire lo tengo solamente ad update
                                // Drops every entry for that promoId and stores the new object,
                                // with its action switched to UPDATE.
                                removeReward(rewardToUpdate);
                                rewardToUpdate.setAction(TFUpdateAction.UPDATE);
                                updatedRewards.add(rewardToUpdate);
                            }else
                                return false;
                        }else {
                            updatedRewards.add(rewardToUpdate);
                        }
                        break;
                    case UPDATE:
                        // UPDATE replaces every entry with the same promoId, or simply appends
                        // when there is none.
                        removeReward(rewardToUpdate);
                        updatedRewards.add(rewardToUpdate);
                        break;
                    case REMOVE:
                        // A REMOVE is stored only when the promoId is listed and not yet removed;
                        // it then replaces the earlier entries for that promoId.
                        if(foundReward(rewardToUpdate, TFUpdateAction.REMOVE) == null) {//reward non ancora rimosso
                            if(foundReward(rewardToUpdate, null) != null) {//reward già aggiunto / modificato
                                removeReward(rewardToUpdate);
                                updatedRewards.add(rewardToUpdate);
                            }
                        }
                        break;
                }
            }
        }

        checkReceiptStatusAndSetRewardState();
        return true;
    }


    /**
     * Recomputes derived values for every reward in the list. With an action, the normalized total
     * is scaled by the user's count: money 6, original count 3 and count 2 give 4. Without an
     * action, the money reward is kept unscaled.
     */
    private void checkReceiptStatusAndSetRewardState() {
        if(updatedRewards != null) {
            for (TFReceiptRewardUpdate r : updatedRewards) {
                if(r.getAction() != null)
                    r.setNormalizedTotalReward((r.getMoneyReward()/r.getOriginalRewardCount()) * r.getRewardsCount()); //per premi nuovi moltiplico il valore del premio per il numero di premi che l'utente ha dichiarato nella cartolina
                else
                    r.setNormalizedTotalReward(r.getMoneyReward()); //premio originariamente sulla cartolina metto il valore senza moltiplicazioni

                // Every receipt status except OPEN locks the reward: no edit, no cancel, no alert,
                // and state OK. The state turns to ERROR only when the reward has a status outside
                // the accepted set; a null status stays OK.
                switch(originalReceipt.getStatus()){
                    case OK:
                    case OK_NO_REWARD:
                    case REJECTED:
                    case SENDING:
                    case WAITING:
                    case UNKNOWN:
                    case UPDATED:
                    case WARNING:
                        r.setEditable(false);
                        r.setCancelable(false);
                        r.setAlert(false);
                        r.setState(TFReceiptRewardUpdate.CollaborationState.OK);

                        if(r.getStatus()  != null) {
                            switch (r.getStatus()) {
                                case OK:
                                case OK_EAN_CHECKED:
                                case REWARD_OK_BUT_EXPIRED:
                                case EXPIRED_REWARD:
                                case MEMBER_CHILD:
                                    r.setState(TFReceiptRewardUpdate.CollaborationState.OK);
                                    break;
                                default:
                                    r.setState(TFReceiptRewardUpdate.CollaborationState.ERROR);
                                    break;
                            }
                        }
                    break;
                    // On an open receipt, the reward status decides the flags. Only
                    // OK_BUT_REQUIRE_EAN_CHECK raises the alert and yields PARTIAL. A status that
                    // is not listed also sets the normalized total to zero.
                    case OPEN:
                        if(r.getStatus()  != null) {
                            switch (r.getStatus()) {
                                case OK:
                                case REWARD_OK_BUT_EXPIRED:
                                case EXPIRED_REWARD:
                                case MEMBER_CHILD:
                                case OK_BEFORE_COLLABORATION:
                                    r.setEditable(true);
                                    r.setCancelable(true);
                                    r.setAlert(false);
                                    r.setState(TFReceiptRewardUpdate.CollaborationState.OK);
                                    break;
                                case OK_EAN_CHECKED:
                                    r.setEditable(true);
                                    r.setCancelable(false);
                                    r.setAlert(false);
                                    r.setState(TFReceiptRewardUpdate.CollaborationState.OK);
                                    break;
                                case OK_BUT_REQUIRE_EAN_CHECK:
                                    r.setCancelable(true);
                                    r.setEditable(true);
                                    r.setAlert(true);
                                    r.setState(TFReceiptRewardUpdate.CollaborationState.PARTIAL);
                                    break;
                                default:
                                    r.setEditable(false);
                                    r.setCancelable(false);
                                    r.setAlert(false);
                                    r.setNormalizedTotalReward(0);
                                    r.setState(TFReceiptRewardUpdate.CollaborationState.ERROR);
                                    break;
                            }
                        } else {
                            // premio senza stato: inserito manualmente
                            r.setEditable(true);
                            r.setCancelable(true);
                            r.setAlert(false);
                            r.setState(TFReceiptRewardUpdate.CollaborationState.MANUAL);
                        }
                    break;
                    default:
                }
            }
        }
    }


    /**
     * Builds a new list that leaves out every entry whose promoId equals the given one. Entries
     * with a null promoId are always kept.
     */
    private void removeReward(TFReceiptRewardUpdate rewardToUpdate) {
        List<TFReceiptRewardUpdate> tmpList = new LinkedList<>();
        for (TFReceiptRewardUpdate rew : updatedRewards) {
            if(rew.getPromoId() != null && rew.getPromoId().equals(rewardToUpdate.getPromoId()))
                continue;
            tmpList.add(rew);
        }

        updatedRewards = tmpList;
    }

    /**
     * With a non-null action, returns the first entry that has both that promoId and that action.
     * A null promoId on the argument matches nothing.
     */
    private TFReceiptRewardUpdate foundReward(TFReceiptRewardUpdate rewardToUpdate, TFUpdateAction action) {
        for(TFReceiptRewardUpdate rew : updatedRewards){
            if(rew.getPromoId() != null && rew.getPromoId().equals(rewardToUpdate.getPromoId())) {
                if(action != null && rew.getAction() == action)
                    return rew;
                else if (action == null) //senza action basta che il reward sia presente
                    return rew;
            }
        }
        return null;
    }

    public TFReceipt getOriginalReceipt() {
        return originalReceipt;
    }

    public void setOriginalReceipt(TFReceipt originalReceipt) {
        this.originalReceipt = originalReceipt;
    }

    public void setFieldsChecked(List<TFReceiptField> fieldsChecked) {
        this.fieldsChecked = fieldsChecked;
    }

    /**
     * Replacing the list reruns the state pass, so the original receipt must already be set when
     * the list is not empty.
     */
    public void setUpdatedRewards(List<TFReceiptRewardUpdate> updatedRewards) {
        this.updatedRewards = updatedRewards;
        checkReceiptStatusAndSetRewardState();
    }

    /**
     * Money counts only for rewards that have a status. On an OK, OPEN or OK_NO_REWARD receipt, it
     * counts only for the expired, OK, pre-collaboration, member-child and EAN-checked statuses,
     * and is 0 otherwise. On any other receipt status, the amount counts whatever the reward
     * status.
     */
    private double checkReward(double moneyReward, TFReceiptReward.TFReceiptRewardStatus status) {
        if(status == null)
            return 0;

        switch(originalReceipt.getStatus()){
            case OK:
            case OPEN:
            case OK_NO_REWARD:
                switch(status  ){
                    case REWARD_OK_BUT_EXPIRED:
                    case EXPIRED_REWARD:
                        return moneyReward;
                    case OK:
                    case OK_BEFORE_COLLABORATION:
                    case MEMBER_CHILD:
                    case OK_EAN_CHECKED:
                        return moneyReward;
                    default:
                        return 0;
                }
            default:
                return moneyReward;
        }
    }

    /**
     * Only rewards on the original receipt are summed, so added entries whose promoId is not among
     * them contribute nothing. Example: originals A worth 10 and B worth 6. B is updated with
     * original count 3 and count 1, giving 2, and A is removed, giving 0. If both statuses count,
     * the result is 2.
     */
    public double getRewardMoney() {
        double res = 0;

        for(TFReceiptReward reward : originalReceipt.getAggregatedRewards()) { //vado sui premi originali della cartolina
            TFReceiptRewardUpdate updated = isNotDeletedOrEdited(reward.getPromoId(), TFUpdateAction.REMOVE);
            if(updated == null) {//controllo che non sia stato cancellato
                updated = isNotDeletedOrEdited(reward.getPromoId(), TFUpdateAction.UPDATE);
                //se esiste lo calcolo in base al numero di premi checked da parte dell'utente sulla reward in update
                if(updated == null) {
                    res += checkReward(reward.getMoneyReward(), reward.getStatus());//lo aggiungo per come arriva
                }else {
                    res += checkReward((updated.getMoneyReward() / updated.getOriginalRewardCount()) * updated.getRewardsCount(), updated.getStatus());//lo aggiungo in maniera diversa
                }
            }
        }

        return res;
    }

    /**
     * Compares the action by identity, so passing null matches only entries that have no action.
     */
    private TFReceiptRewardUpdate isNotDeletedOrEdited(String promoId, TFUpdateAction action){
        for(TFReceiptRewardUpdate r : updatedRewards) {
            if(r.getPromoId() != null && r.getPromoId().equals(promoId) && r.getAction() == action)
                return r;
        }

        return null;
    }

    @Override
    public String toString() {
        return "TFReceiptDraft{" +
                "originalReceipt=" + originalReceipt +
                ", idReceipt='" + idReceipt + '\'' +
                ", fieldsChecked=" + fieldsChecked +
                ", updatedRewards=" + updatedRewards +
                '}';
    }
}
