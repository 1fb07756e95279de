/*
 * Unit tests for the receipt text PrinterManager builds from UserSettings, a POI, a flat and a
 * list of payments. setUp resets all three models. The receipt helper wraps a single payment with
 * the given amount, description Такса and receipt number 7-1, so each test varies only the
 * settings and the amount. Output uses brace tags such as {reset}, {center} and {br}, which the
 * assertions match literally.
 */
package com.prirolin.android.printer;

import com.prirolin.android.models.Flat;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.Payment;
import com.prirolin.android.models.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    private UserSettings us;
    private POI poi;
    private Flat flat;

    @Before
    public void setUp() {
        us = new UserSettings();
        us.setClientsId(12);
        poi = new POI(101L, "Бл. 12");
        flat = new Flat();
        flat.setFlatId(1002);
        flat.setNumberNew("2");
    }

    private String receipt(double amount) throws Exception {
        Payment payment = new Payment();
        payment.setDescr("Такса");
        payment.setAmount(amount);
        return PrinterManager.getReceipHTML(us, poi, flat, Arrays.asList(payment), "7-1");
    }

    @Test
    public void headerHasThreeCasesAndEndsItsLine() throws Exception {
        // With no header set a default header is used; a custom header replaces it, and a blank
        // one gives the empty string.
        assertEquals("{reset}{center}ПРОФЕСИОНАЛЕН ДОМОУПРАВИТЕЛ{br}", PrinterManager.getReceiptHeader(us));
        assertTrue(receipt(10).startsWith("{reset}{center}ПРОФЕСИОНАЛЕН ДОМОУПРАВИТЕЛ{br}{reset}{center}7-1{br}"));
        us.setReceiptHeader("Удостоверение");
        assertEquals("{reset}{center}Удостоверение{br}", PrinterManager.getReceiptHeader(us));
        us.setReceiptHeader(" ");
        assertEquals("", PrinterManager.getReceiptHeader(us));
    }

    @Test
    public void client1250AndAppTypeDropParts() throws Exception {
        assertTrue(receipt(10).contains("Ап. № 2{br}"));
        // Client id 1250 drops the header, so the receipt starts with its number. Under a normal
        // client id, app type 1 also drops the header and the three lines checked below.
        us.setClientsId(1250);
        assertTrue(receipt(10).startsWith("{reset}{center}7-1"));

        us.setClientsId(12);
        us.setAppType(1);
        String text = receipt(10);
        assertTrue(text.startsWith("{reset}{center}7-1"));
        assertFalse(text.contains("Ап. №"));
        assertFalse(text.contains("Домоуправител:"));
        assertFalse(text.contains("към ЕС"));
    }

    @Test
    public void copiesFollowTheTicketSetting() throws Exception {
        us.setNumberOfTickets(3);
        String text = receipt(10);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // every occurrence. Three tickets give one original and two copies, and zero tickets still
        // gives one receipt.
        assertEquals(1, text.split("ОРИГИНАЛ", -1).length - 1);
        assertEquals(2, text.split("КОПИЕ", -1).length - 1);
        us.setNumberOfTickets(0);
        assertEquals(1, receipt(10).split("РАЗПИСКА", -1).length - 1);
    }

    @Test
    public void dualCurrencyConvertsBothWays() throws Exception {
        assertFalse(receipt(100).contains("Сума в"));
        us.setShowDualCurrency(1);
        // The fixed rate is 1.95583. 100 лв. / 1.95583 = 51.129…, shown as 51.13. In EUR mode 100
        // × 1.95583 = 195.583, shown as 195.58.
        assertTrue(receipt(100).contains("Тотал: 100 лв.{/b}{br}{reset}{br}Сума в EUR - 51.13{br}1 EUR = 1.95583 BGN"));
        us.setCurrency("EUR");
        assertTrue(receipt(100).contains("Тотал: 100 EUR{/b}{br}{reset}{br}Сума в лв. - 195.58{br}"));
    }

    @Test
    public void roundDoubleIsHalfUpOnTheDecimalForm() {
        // The double 1.005 is slightly below 1.005, and 1.005 * 100 evaluates to 100.49999…, so
        // expecting 1.01 requires half-up rounding on the decimal form. 2.344 rounds down to 2.34.
        assertEquals(1.01, PrinterManager.roundDouble(1.005), 0);
        assertEquals(2.34, PrinterManager.roundDouble(2.344), 0);
    }
}
