/*
 * Drives the drawer, EMSR, RC663 card and universal reader classes against simulated devices.
 * Device threads sit behind piped streams, answer each length-prefixed frame the host sends, and
 * record that frame for assertions. The card test instead feeds canned replies from a byte array
 * and captures the commands sent. TouchEvent parsing and UniversalReaderException messages are
 * checked without any device.
 */
package com.mirivo;

import com.mirivo.drawer.Drawer;
import com.mirivo.emsr.EMSR;
import com.mirivo.emsr.EMSRException;
import com.mirivo.rfid.RC663;
import com.mirivo.rfid.RFIDException;
import com.mirivo.rfid.STSRICard;
import com.mirivo.universalreader.TouchEvent;
import com.mirivo.universalreader.UniversalReaderException;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.mirivo.CryptoTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DevicesTest {

    /** A device on the far end of two pipes, answering each [cmd][0][len][data] frame. */
    private abstract static class Device extends Thread {
        /**
         * The host reads from hostIn what the device writes to toHost, and it writes to hostOut
         * what the device reads through fromHost.
         */
        final PipedInputStream hostIn = new PipedInputStream(4096);
        final PipedOutputStream hostOut = new PipedOutputStream();
        final OutputStream toHost;
        final DataInputStream fromHost;
        /**
         * Holds every frame the host sent, in order, so that tests can poll for it with a timeout.
         */
        final BlockingQueue<byte[]> received = new ArrayBlockingQueue<>(16);

        Device() throws IOException {
            toHost = new PipedOutputStream(hostIn);
            fromHost = new DataInputStream(new PipedInputStream(hostOut, 4096));
            // The thread is a daemon, so a thread blocked on a pipe never keeps the JVM alive
            // after the tests.
            setDaemon(true);
        }

        abstract byte[] answer(byte[] frame);

        @Override
        public void run() {
            try {
                while (true) {
                    byte[] head = new byte[4];
                    fromHost.readFully(head);
                    // The data length is big-endian in bytes 2 and 3, e.g. a head of {1, 0, 0, 2}
                    // gives a 6-byte frame.
                    byte[] frame = new byte[4 + ((head[2] & 0xff) << 8 | head[3] & 0xff)];
                    System.arraycopy(head, 0, frame, 0, 4);
                    fromHost.readFully(frame, 4, frame.length - 4);
                    received.add(frame);
                    toHost.write(answer(frame));
                    toHost.flush();
                }
            } catch (IOException e) {
                // host closed
            }
        }
    }

    @Test
    public void drawerReportsStateChangesAndOpens() throws Exception {
        Device device = new Device() {
            @Override
            byte[] answer(byte[] frame) {
                // Command 0x02 gets a reply with one data byte of 1, and every other command gets
                // an empty frame.
                return frame[0] == 0x02 ? new byte[]{0x02, 0, 0, 1, 1} : new byte[]{0, 0, 0, 0};
            }
        };
        device.start();
        Drawer drawer = new Drawer(device.hostIn, device.hostOut);
        final BlockingQueue<Boolean> states = new ArrayBlockingQueue<>(4);
        drawer.setStateListener(states::add);

        // This frame is unsolicited, with one data byte of 1, and must reach the state listener
        // with no command pending.
        device.toHost.write(new byte[]{0x01, 0x01, 0, 1, 0x01});
        device.toHost.flush();
        assertEquals(Boolean.TRUE, states.poll(5, TimeUnit.SECONDS));

        drawer.open();
        // open() sends command 1 with two data bytes.
        assertArrayEquals(new byte[]{0x01, 0, 0, 2, 0, 30}, device.received.poll(5, TimeUnit.SECONDS));
        assertTrue(drawer.getState());

        // A header announcing more than a packet can hold ends the link instead of stalling it.
        final BlockingQueue<Boolean> disconnects = new ArrayBlockingQueue<>(1);
        drawer.setConnectionListener(() -> disconnects.add(true));
        // Only the four header bytes are written, announcing 0xFFFF data bytes that never come.
        device.toHost.write(new byte[]{0x01, 0x01, (byte) 0xFF, (byte) 0xFF});
        device.toHost.flush();
        assertEquals(Boolean.TRUE, disconnects.poll(5, TimeUnit.SECONDS));
        drawer.close();
    }

    private static byte[] reply(int cmd, int status, byte[] data) {
        byte[] frame = new byte[4 + data.length];
        frame[0] = (byte) cmd;
        frame[1] = (byte) status;
        // The data length is split big-endian over bytes 2 and 3, e.g. 2 data bytes give {cmd,
        // status, 0, 2, ...}.
        frame[2] = (byte) (data.length >> 8);
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        return frame;
    }

    @Test
    public void cardReaderExchangesFramesAndRaisesStatus() throws Exception {
        Device device = new Device() {
            @Override
            byte[] answer(byte[] frame) {
                int cmd = frame[0] & 0xff;
                // The subcommand is the first data byte, and for subcommand 34 the mode is the
                // second.
                int sub = frame[4] & 0xff;
                if (cmd == 1) {
                    // The info reply is 20 bytes: the name padded with spaces to 16 bytes, two
                    // zero bytes, then 2 and 5. The reader reports these as the name "EMSR-1"
                    // without the spaces and the version "2.5".
                    byte[] info = new byte[20];
                    System.arraycopy("EMSR-1".getBytes(), 0, info, 0, 6);
                    java.util.Arrays.fill(info, 6, 16, (byte) ' ');
                    info[18] = 2;
                    info[19] = 5;
                    return reply(cmd, 0, info);
                }
                if (cmd == 2) return reply(cmd, 0, new byte[]{0x12, (byte) 0xAB});
                // Subcommand 34 returns track data only for MODE_READ_TRACK2; any other mode gets
                // STATUS_EMSR_NO_DATA with no data.
                if (sub == 34) return frame[5] == EMSR.MODE_READ_TRACK2
                        ? reply(cmd, 0, ";4111=2612?".getBytes()) : reply(cmd, EMSR.STATUS_EMSR_NO_DATA, new byte[0]);
                return reply(cmd, 0, new byte[0]);
            }
        };
        device.start();
        EMSR emsr = new EMSR(device.hostIn, device.hostOut);
        // A late reply to an earlier command is not taken for the next one's.
        device.toHost.write(reply(81, 0, new byte[0]));
        // Waiting until the pipe is drained, and then 50 ms more, lets the reader consume the
        // stale frame before enable() is sent.
        while (device.hostIn.available() > 0) {
            Thread.sleep(10);
        }
        Thread.sleep(50);

        emsr.enable();
        // enable() sends command 81 with data {1, 1}, the same command number as the stale reply.
        assertArrayEquals(new byte[]{81, 0, 0, 2, 1, 1}, device.received.poll(5, TimeUnit.SECONDS));
        EMSR.EMSRInformation info = emsr.getInformation();
        assertEquals("EMSR-1", info.name);
        assertEquals("2.5", info.version);
        // Each serial byte becomes two hex digits and a space, so {0x12, 0xAB} gives "12 AB " with
        // a trailing space.
        assertEquals("12 AB ", info.serial);
        assertEquals(";4111=2612?", new String(emsr.readCardData(EMSR.MODE_READ_TRACK2)));
        try {
            emsr.readCardData(EMSR.MODE_READ_TRACK1);
            fail();
        } catch (EMSRException e) {
            assertEquals(EMSR.STATUS_EMSR_NO_DATA, e.getStatusCode());
        }
        emsr.close();
    }

    @Test
    public void rfidCardReadsAndWritesBlocksOverTheReader() throws Exception {
        // Replies are consumed in order, each a one-byte length followed by the data: an 8-byte
        // UID, a 4-byte block, an empty reply to the write, and a 3-byte answer to readBlock(8).
        ByteArrayInputStream replies = new ByteArrayInputStream(hex(
                "08 D002010203040506" + "04 CAFEBABE" + "00" + "03 010203"));
        ByteArrayOutputStream commands = new ByteArrayOutputStream();
        STSRICard card = new STSRICard(new RC663(replies, commands));
        assertTrue(card.initialize());

        assertArrayEquals(hex("D002010203040506"), card.getUID());
        assertArrayEquals(hex("CAFEBABE"), card.readBlock(7));
        card.writeBlock(7, hex("01020304"));
        try {
            card.readBlock(8);
            fail();
        } catch (RFIDException e) {
            assertEquals(-6, e.getCode());
        }
        // Each command went out as a two-byte big-endian length and its payload. The read and
        // write payloads carry the block number, 7 or 8, after their first byte, and the write
        // adds the four data bytes.
        assertArrayEquals(hex("00 01 0B" + "00 02 0807" + "00 06 0907 01020304" + "00 02 0808"),
                commands.toByteArray());
    }

    @Test
    public void universalReaderTouchEventsAndErrorCodes() {
        // The eight bytes give two events of four bytes each.
        TouchEvent[] events = TouchEvent.obtainArray(new byte[]{10, 20, 30, (byte) 250, 5, (byte) 255, 0, (byte) 255});
        assertEquals(2, events.length);
        assertEquals(TouchEvent.ACTION_DOWN, events[0].getAction());
        assertEquals(1000, events[0].getElapse());
        assertEquals(30, events[0].getPressure());
        assertEquals(TouchEvent.ACTION_UP, events[1].getAction());
        assertEquals(-1, events[1].getElapse());
        try {
            // Three bytes cannot make a single event, so they are rejected with a non-empty
            // message.
            TouchEvent.obtainArray(new byte[3]);
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }

        UniversalReaderException fifo = new UniversalReaderException(-6);
        assertEquals("Mifare FIFO overflow", fifo.getMessage());
        assertEquals(-6, fifo.getErrorCode());
        // A code without a known message still gets a text that names the number.
        assertEquals("Unspecify error code 7", new UniversalReaderException(7).getMessage());
    }
}
