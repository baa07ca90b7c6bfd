package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.cart.KeyValueStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kiosk's NETS card-terminal payment, which nothing in the tree opens: started from its
 * manifest entry with the extras the kiosk gives it after the NETS choice (no delivery type,
 * "nets"). The terminal sits on the shop's serial port, a file here that the port stand-in opens as
 * the device; the test plays the terminal by appending its bytes (what the screen writes is read
 * back by it too, and dropped, as no ACK came before it).
 */
@RunWith(RobolectricTestRunner.class)
public class HysNetsPayActivityTest {

    private File port;

    /** The kiosk's sale of 农夫山泉 (2.00), its NETS pay screen open on the terminal's port. */
    private Activity netsPayOfWater() throws Exception {
        SignedInShop.signIn();
        HysMainActivityTest.kioskCheckingOutWater();
        port = File.createTempFile("nets", ".port");
        port.deleteOnExit();
        KeyValueStore.put("serialPortPath", port.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HysNetsPayActivity.class);
        intent.putExtra("deliveryType", (Serializable) null);
        intent.putExtra("choosePaymentType", "nets");
        return Launch.launch(intent);
    }

    /** The terminal's ACK, then its answer: STX, length, 12-byte header, function "30", the response code, ETX, LRC. */
    private void terminalAnswers(String responseCode) throws Exception {
        terminalAnswers(responseCode, false);
    }

    /** As above; with lrcLater the LRC byte comes in a later read than the rest of the frame. Gives the frame. */
    private byte[] terminalAnswers(String responseCode, boolean lrcLater) throws Exception {
        terminalSends(new byte[]{0x06});
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[]{0x00, 0x20});
        frame.write(("00000000000030" + responseCode + "0").getBytes(StandardCharsets.US_ASCII));
        frame.write(new byte[]{0x1C, 0x03});
        int lrc = 0;
        for (byte b : frame.toByteArray()) {
            lrc ^= b & 0xFF;
        }
        frame.write(lrc);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        sent.write(0x02);
        sent.write(frame.toByteArray());
        byte[] bytes = sent.toByteArray();
        if (lrcLater) {
            terminalSends(Arrays.copyOf(bytes, bytes.length - 1));
            terminalSends(new byte[]{bytes[bytes.length - 1]});
        } else {
            terminalSends(bytes);
        }
        Launch.idle(2);
        return bytes;
    }

    /** Appends to the port once the screen's reader (polling every 200 ms) has taken what is there. */
    private void terminalSends(byte[] bytes) throws Exception {
        Thread.sleep(600);
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(bytes);
        }
        Thread.sleep(600);
    }

    private static int ticketsPaidByNets() {
        Cursor c = DatabaseProvider.getDatabase().rawQuery(
                "SELECT t.totalAmount || '|' || p.amount FROM ticket t JOIN payment p ON p.sn = t.sn WHERE p.payMethodCode = 58", null);
        int n = c.getCount();
        if (c.moveToFirst()) {
            assertEquals("2|2", c.getString(0));
        }
        c.close();
        return n;
    }

    /** The screen asks the terminal for the sale's 2.00; approved ("00"), it stores the ticket paid by NETS (58) and answers OK. */
    @Test
    public void approvedByTheTerminalStoresTheTicketPaidByNets() throws Exception {
        Activity pay = netsPayOfWater();
        String request = new String(Files.readAllBytes(port.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(request, request.contains("000000000200\u001C"));

        terminalAnswers("00");
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(1, ticketsPaidByNets());
    }

    /** An answer whose LRC byte reaches the port after its ETX is checked whole: ACK (06), no NAK, and the decline is shown. */
    @Test
    public void declineWithItsLrcInALaterReadIsAcknowledged() throws Exception {
        Activity pay = netsPayOfWater();

        String frame = new String(terminalAnswers("51", true), StandardCharsets.ISO_8859_1);
        String written = new String(Files.readAllBytes(port.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(written, written.endsWith(frame + "\u0006"));
        Dialog dialog = Launch.dialogInFront(pay);
        assertNotNull(Launch.withText(dialog.getWindow().getDecorView(), "Payment failure Pls retry"));
    }

    /** Declined by the terminal (any code but "00"): the screen says so, offers retry and stores nothing. */
    @Test
    public void declinedByTheTerminalOffersRetry() throws Exception {
        Activity pay = netsPayOfWater();
        assertFalse(pay.findViewById(R.id.retry_btn).isClickable());

        terminalAnswers("51");
        assertFalse(pay.isFinishing());
        Dialog dialog = Launch.dialogInFront(pay);
        assertNotNull(Launch.withText(dialog.getWindow().getDecorView(), "Payment failure Pls retry"));
        assertTrue(pay.findViewById(R.id.retry_btn).isClickable());
        assertEquals(0, ticketsPaidByNets());
    }
}
