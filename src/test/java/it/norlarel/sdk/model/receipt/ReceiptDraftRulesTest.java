package it.norlarel.sdk.model.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvifen.norlarel.testing.BackendRule;
import com.torvifen.norlarel.testing.Outcome;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.norlarel.sdk.managers.TFReceiptManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.receipt.TFReceiptRewardUpdate.CollaborationState;
import it.norlarel.sdk.model.user.TFChannelType;
import it.norlarel.sdk.utils.TFFormats;

/**
 * The rules that correcting a receipt (D4, D5) rests on: the draft's field and reward updates and its amount,
 * and the update that confirming sends, on the stand-in's receipts R1 (OK: P1, 2 x 0.50) and R2 (OPEN: P2 to
 * check by EAN, P5 not confirmed; date, total and store fields).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptDraftRulesTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private TFReceiptManager receipts() throws Exception {
        Outcome<Boolean> login = new Outcome<>();
        backend.core().getUserManager().authentication("mario.rossi@example.it", "Password1", TFChannelType.TFT, login);
        assertTrue(login.value());
        return backend.core().getReceiptManager();
    }

    private static TFReceiptDraft draft(TFReceiptManager receipts, String id) {
        Outcome<TFReceiptDraft> draft = new Outcome<>();
        receipts.loadDraft(id, draft);
        return draft.value();
    }

    private static TFReceiptRewardUpdate reward(TFReceiptDraft draft, String promoId) {
        for (TFReceiptRewardUpdate reward : draft.getUpdatedRewards()) {
            if (promoId.equals(reward.getPromoId())) {
                return reward;
            }
        }
        return null;
    }

    /** A product as the scanner adds it after an EAN check. */
    private static TFReceiptRewardUpdate product(String promoId, String ean, double money, int count) {
        TFReceiptRewardUpdate reward = new TFReceiptRewardUpdate();
        reward.setPromoId(promoId);
        reward.setMoneyReward(money);
        reward.setRewardType(TFRewardType.TFT);
        reward.setOriginalRewardCount(1);
        reward.setAction(TFUpdateAction.ADD);
        reward.setEan(ean);
        reward.setPromoTitle("Prodotto " + promoId);
        reward.setItemCount(count);
        reward.setRewardsCount(count);
        reward.setPrice(3.5f);
        return reward;
    }

    private static TFReceiptRewardUpdate removal(TFReceiptDraft draft, String promoId) {
        TFReceiptRewardUpdate reward = reward(draft, promoId);
        reward.setAction(TFUpdateAction.REMOVE);
        return reward;
    }

    @Test
    public void draftFieldsRewardsAndAmountFollowTheUsersChanges() throws Exception {
        TFReceiptManager receipts = receipts();
        TFReceiptDraft open = draft(receipts, "R2");
        TFReceiptRewardUpdate toCheck = reward(open, "P2");
        assertTrue(toCheck.isAlert() && toCheck.isCancelable() && toCheck.isEditable());
        assertEquals(CollaborationState.PARTIAL, toCheck.getState());
        assertEquals(CollaborationState.ERROR, reward(open, "P5").getState());
        assertFalse(reward(open, "P5").isEditable());

        // a product is added once; a second add of the same promotion is refused
        assertTrue(open.addUpdatedReward(product("P1", "8001234000028", 0.5, 2)));
        assertEquals(CollaborationState.MANUAL, reward(open, "P1").getState());
        assertEquals(1.0, reward(open, "P1").getNormalizedTotalReward(), 0.001);
        assertFalse(open.addUpdatedReward(product("P1", "8001234000011", 0.5, 1)));
        // removed then added again, it stays one entry, as an update
        open.addUpdatedReward(removal(open, "P2"));
        open.addUpdatedReward(product("P2", "8001234000035", 0.3, 1));
        assertEquals(TFUpdateAction.UPDATE, reward(open, "P2").getAction());
        assertEquals(3, open.getUpdatedRewards().size());

        // the date is kept at noon of its day and marked updated; an empty or equal value changes nothing
        open.addField(new TFReceiptField(TFReceiptFieldReference.DATE, "2024-04-30T23:00:00Z"));
        open.addField(new TFReceiptField(TFReceiptFieldReference.DATE, ""));
        open.addField(new TFReceiptField(TFReceiptFieldReference.TOTAL, "23.40"));
        List<TFReceiptField.TFStatus> states = new ArrayList<>();
        for (TFReceiptField field : open.getFieldsChecked()) {
            states.add(field.getStatus());
        }
        assertEquals(TFReceiptField.TFStatus.UPDATED, states.get(0));
        Calendar day = Calendar.getInstance();
        day.setTime(TFFormats.UtcDateFormat().parse(open.getFieldsChecked().get(0).getValue()));
        assertEquals(12, day.get(Calendar.HOUR_OF_DAY));
        assertEquals(TFReceiptField.TFStatus.DOUBT, states.get(1));

        // an accepted receipt's amount: 2 x 0.50, one of the two, none once removed
        TFReceiptDraft accepted = draft(receipts, "R1");
        assertEquals(1.0, accepted.getRewardMoney(), 0.001);
        assertFalse(reward(accepted, "P1").isEditable());
        TFReceiptRewardUpdate one = reward(accepted, "P1");
        one.setRewardsCount(1);
        one.setAction(TFUpdateAction.UPDATE);
        accepted.addUpdatedReward(one);
        assertEquals(0.5, accepted.getRewardMoney(), 0.001);
        accepted.addUpdatedReward(removal(accepted, "P1"));
        assertEquals(0.0, accepted.getRewardMoney(), 0.001);
    }

    @Test
    public void confirmSendsOnlyTheChangesAndABackSaveOutlastsTheServer() throws Exception {
        TFReceiptManager receipts = receipts();
        TFReceiptDraft draft = draft(receipts, "R2");
        draft.addField(new TFReceiptField(TFReceiptFieldReference.DATE, "2024-05-01T12:00:00Z"));
        draft.addUpdatedReward(removal(draft, "P2"));                              // on the receipt: DELETE
        draft.addUpdatedReward(product("P1", "8001234000028", 0.5, 2));            // new: ADD
        draft.addUpdatedReward(product("P3", "8001234000042", 0, 1));
        draft.addUpdatedReward(removal(draft, "P3"));                              // added then dropped: nothing

        draft.setIdReceipt("R0"); // a receipt the server does not know: every update fails
        Outcome<Boolean> back = new Outcome<>();
        receipts.saveDraft(draft, true, back);
        assertTrue("a save on leaving ignores the server's failure", back.value());
        Outcome<Boolean> refused = new Outcome<>();
        receipts.updateReceipt(draft, refused);
        refused.error();
        draft.setIdReceipt("R2");
        Outcome<Boolean> saved = new Outcome<>(); // a back save on R2 itself: the confirm applies each change once
        receipts.saveDraft(draft, true, saved);
        saved.value();

        Outcome<Boolean> sent = new Outcome<>();
        receipts.updateReceipt(draft, sent);
        assertTrue(sent.value());
        Outcome<TFReceipt> stored = new Outcome<>();
        receipts.getReceipt(ServiceRequestMode.FetchNewData, "R2", stored);
        TFReceipt receipt = stored.value();
        assertEquals(TFReceipt.TFReceiptStatus.UPDATED, receipt.getStatus());
        List<String> promos = new ArrayList<>();
        for (TFReceiptReward reward : receipt.getAggregatedRewards()) {
            promos.add(reward.getPromoId() + "x" + reward.getItemCount());
        }
        assertEquals("[P5x1, P1x2]", promos.toString());
        assertEquals(draft.getFieldsChecked().get(0).getValue(), receipt.getFieldsToCheck().get(0).getValue());
    }
}
