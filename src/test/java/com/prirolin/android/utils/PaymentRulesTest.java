/*
 * Robolectric tests for Util helpers and for the Sugar ORM payment and flat models. They cover
 * number parsing and formatting, receipt ids, the payment factories, debt ids derived in
 * Flat.update, flat ordering, and batch saving through SavePaymentsAction. Tests that save records
 * assume an empty store when the test begins, since the counts start from zero.
 */
package com.prirolin.android.utils;

import com.orm.SugarRecord;
import com.orm.SugarTransactionHelper;
import com.prirolin.android.models.Debt;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.Payment;
import com.prirolin.android.models.User;
import com.prirolin.android.models.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @Test
    public void typedAmountsParseAndFormatWithADotInAnyLocale() {
        // In this locale the input uses a space for grouping and a comma for decimals, so "1
        // 234,5" must come back as a dot-formatted string that Double.parseDouble reads as 1234.5.
        Locale.setDefault(new Locale("bg", "BG"));
        assertEquals(1234.5, Double.parseDouble(Util.formatEnteredNumber("1 234,5")), 0);
        // Formatting rounds to two places and drops trailing zeros: 3.456 gives 3.46, 12.0 gives
        // 12, 0.5 gives 0.5.
        assertEquals("3.46", Util.getDotFormattedNumber(3.456));
        assertEquals("12", Util.getDotFormattedNumber(12.0));
        assertEquals("0.5", Util.getDotFormattedNumber(0.5));
        assertTrue(Util.isStringNotNull("a"));
        // A whitespace-only string counts as not set.
        assertEquals(false, Util.isStringNotNull("  "));
    }

    @Test
    public void receiptIdFollowsOperatorAndTime() {
        User user = new User();
        user.setSettings(new UserSettings());
        user.getSettings().setOperatorId(7);
        Calendar at = Calendar.getInstance();
        at.set(2026, Calendar.DECEMBER, 17, 9, 5, 3);
        // The id is the operator id, a dash, then the year, month, day, hour, minute and second,
        // each zero-padded. The month prints one above Calendar's zero-based index, so DECEMBER
        // becomes 12.
        assertEquals("7-20261217090503", Util.generateReceipId(user, at));
        at.add(Calendar.SECOND, 1);
        // Adding one second changes the id, so ids differ down to the second.
        assertNotEquals("7-20261217090503", Util.generateReceipId(user, at));
    }

    @Test
    public void paymentsCarryDebtAndDepositDetails() {
        Debt debt = new Debt();
        debt.setFlatId(1002);
        debt.setInvoiceID(5003);
        debt.setName("Асансьор");
        // createDebtPayment copies the flat id, takes the invoice id as the debt id and the name
        // as the description, and marks it as not a card payment. Its transaction text id is the
        // payment date followed by the 7 and 4321 arguments as text.
        Payment forDebt = Payment.createDebtPayment(debt, 7, 12.0, 4321, "7-1");
        assertEquals(Payment.TYPE_DEBT, forDebt.getType());
        assertEquals(1002, forDebt.getFlatId());
        assertEquals(5003, forDebt.getDebtId());
        assertEquals("Асансьор", forDebt.getDescr());
        assertEquals(0, forDebt.getCardPayment());
        assertEquals(forDebt.getDate() + "74321", forDebt.getTrnTextId());

        // The longer createDepositPayment form also sets fro, a user description and the card
        // flag; the seven-argument form leaves fro at 0.
        Payment deposit = Payment.createDepositPayment(1003, 7, 5.0, "Депозит", 1000, "7-2", 1, "Покрив", 1);
        assertEquals(Payment.TYPE_DEPOSIT, deposit.getType());
        assertEquals(1, deposit.getFro());
        assertEquals("Покрив", deposit.getUserDescr());
        assertEquals(1, deposit.getCardPayment());
        assertEquals(0, Payment.createDepositPayment(1003, 7, 5.0, "Депозит", 1000, "7-2", 1).getFro());
        // createTransactionId joins its three numbers as text: 1500000000000, 42 and 7 give
        // 1500000000000427.
        assertEquals("1500000000000427", Payment.createTransactionId(1500000000000L, 42, 7));
    }

    @Test
    public void flatUpdateBuildsDebtIdsFromInvoiceAndFlat() {
        // Each debt id equals the map key × 1000 plus the flat id's last three digits. Key 45 with
        // flat 1234 gives 45234, with flat 56 gives 45056, and with flat 7 gives 45007.
        assertEquals(Arrays.asList(45234L, 46234L), debtIds(1234, 45L, 46L));
        assertEquals(Arrays.asList(45056L), debtIds(56, 45L));
        assertEquals(Arrays.asList(45007L), debtIds(7, 45L));
    }

    /**
     * Every flat made here belongs to POI 9 and has an explicit id, so the ordering tests compare
     * whole lists.
     */
    private static Flat savedFlat(long id, long uiOrder, String number) {
        Flat flat = new Flat();
        flat.setId(id);
        flat.setPoiId(9);
        flat.setFlatUiOrder(uiOrder);
        flat.setNumberNew(number);
        flat.save();
        return flat;
    }

    @Test
    public void flatsListByUiOrderThenNumberEvenWithoutANumber() {
        Flat second = savedFlat(1, 1, "2");
        Flat unnumbered = savedFlat(2, 1, null);
        Flat first = savedFlat(3, 2, "1");
        // With false, the flat with ui order 2 comes first, and within ui order 1 the unnumbered
        // flat precedes number 2. findAll expects the unnumbered flat, then numbers 1 and 2.
        assertEquals(Arrays.asList(first, unnumbered, second), Flat.findByPoiId(9, false));
        assertEquals(Arrays.asList(unnumbered, first, second), Flat.findAll());
    }

    /**
     * Builds a flat with one empty Debt per key. LinkedHashMap keeps the insertion order, so debt
     * i lines up with keys[i]. update then derives the flat's own id from flatId and each debt's
     * id and invoice id.
     */
    private static List<Long> debtIds(long flatId, Long... keys) {
        Flat flat = new Flat();
        flat.setFlatId(flatId);
        Map<Long, Debt> map = new LinkedHashMap<>();
        for (Long key : keys) {
            map.put(key, new Debt());
        }
        flat.setDebtsMap(map);
        flat.update();
        assertEquals(Long.valueOf(flatId), flat.getId());
        Long[] ids = new Long[keys.length];
        for (int i = 0; i < keys.length; i++) {
            ids[i] = flat.getDebts().get(i).getId();
            // update must also copy each map key into its debt's invoice id.
            assertEquals(keys[i].longValue(), flat.getDebts().get(i).getInvoiceID());
        }
        return Arrays.asList(ids);
    }

    /** A payment kind without a table cannot be stored. */
    public static class Unstorable extends Payment {
    }

    @Test
    public void failedSaveRollsBackTheWholeBatch() {
        // Saving the second element fails after the plain Payment, so the action reports -1 and
        // the transaction leaves no Payment rows.
        SavePaymentsAction action = new SavePaymentsAction(Arrays.asList(new Payment(), new Unstorable()));
        SugarTransactionHelper.doInTransaction(action);
        assertEquals(-1, action.getResult());
        assertEquals(0, SugarRecord.count(Payment.class));

        // A batch of two plain payments reports a positive result and stores both rows.
        SavePaymentsAction ok = new SavePaymentsAction(Arrays.asList(new Payment(), new Payment()));
        SugarTransactionHelper.doInTransaction(ok);
        assertTrue(ok.getResult() > 0);
        assertEquals(2, SugarRecord.count(Payment.class));
    }
}
