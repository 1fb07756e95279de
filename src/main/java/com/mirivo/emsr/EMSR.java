/*
 * Drives a magnetic stripe reader over a pair of streams with a request and response protocol. A
 * background thread started by the constructor copies every incoming byte into a synchronized
 * queue, and readByte takes bytes from it with a timeout and rethrows any stored stream error. A
 * request is framed as a command, a zero and a two-byte big-endian length, followed by the
 * payload. The reply comes back with the same four-byte header, whose second byte is a status, and
 * a nonzero status becomes an EMSRException. The public operations are synchronized so only one
 * exchange runs at a time, and most of them use command 0x51 with a sub-command byte at the start
 * of the payload.
 */
package com.mirivo.emsr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EMSR
{
    /**
     * Added to a reply status to form the exception code; at zero, device status bytes map
     * directly onto the STATUS_EMSR_ constants.
     */
    private static final int STATUS_EMSR_OFFSET = 0;

    public static final int STATUS_EMSR_INVALID_COMMAND = 1;

    public static final int STATUS_EMSR_NO_PERMISSION = 2;

    public static final int STATUS_EMSR_CARD_ERROR = 3;

    public static final int STATUS_EMSR_SYNTAX_ERROR = 4;

    public static final int STATUS_EMSR_NO_RESPONSE = 5;

    public static final int STATUS_EMSR_NO_DATA = 6;

    public static final int STATUS_EMSR_BAD_ARRAY = 16;

    public static final int STATUS_EMSR_NO_BARCODE_READ = 17;

    public static final int STATUS_EMSR_BARCODE_MISHMASH = 18;

    public static final int STATUS_EMSR_BARCODE_NO_READER = 19;
    public static final int STATUS_EMSR_INVALID_LENGTH = 20;

    public static final int STATUS_EMSR_TAMPERED = 21;

    public static final int STATUS_EMSR_INVALID_SIGNATURE = 22;

    public static final int STATUS_EMSR_HARD = 23;

    public static final int KEY_AES_AUTHENTICATION = 0x00;

    public static final int KEY_AES_DATA_ENCRYPTION = 0x01;

    public static final int KEY_AES_KEK = 0x02;

    public static final int KEY_TMK_AES = 0x10;

    public static final int KEY_DUKPT_MASTER = 0x20;

    public static final int KEY_NO_KEY = 0xff;

    public static final int ENCRYPTION_TYPE_OLD_RSA = 0x00;

    public static final int ENCRYPTION_TYPE_AES256 = 0x02;

    public static final int ENCRYPTION_TYPE_IDTECH = 0x03;

    public static final int ENCRYPTION_TYPE_RSA = 0x05;

    /**
     * Milliseconds allowed for each single reply byte, not for the whole reply.
     */
    private static final int DEFAULT_TIMEOUT = 1000;

    /**
     * Bit flags for the mode byte of readCardData; they combine with OR, so MODE_READ_TRACK1 |
     * MODE_READ_TRACK2 sends 0x03.
     */
    public static final int MODE_READ_TRACK1 = 0x01;

    public static final int MODE_READ_TRACK2 = 0x02;

    public static final int MODE_READ_TRACK3 = 0x04;

    public static final int MODE_READ_JIS = 0x20;

    public static final int MODE_READ_RAW = 0x40;

    public static final int MODE_READ_PREFIX = 0x80;

    public static class EMSRInformation
    {
        public final String name;
        public final String version;
        public final String serial;

        EMSRInformation(String name, String version, String serial)
        {
            this.name = name;
            this.version = version;
            this.serial = serial;
        }

        public String toString()
        {
            return "EMSRInformation[" + "name=" + this.name + ",version=" + this.version + ",serial=" + this.serial
                    + "]";
        }
    }

    public static class EMSRKeyInformation
    {
        public final boolean tampered;
        public final int version;

        EMSRKeyInformation(boolean tampered, int version)
        {
            this.tampered = tampered;
            this.version = version;
        }

        public String toString()
        {
            return "EMSRKeyInformation[" + "tampered=" + this.tampered + ",version=" + this.version + "]";
        }
    }

    /**
     * Set by the reader thread when a read fails, or by close. It is volatile so both the thread
     * and readByte see it. Once it is set, the reader thread stops and any readByte on an empty
     * queue throws it.
     */
    private volatile IOException mBaseInputStreamException;
    /**
     * Holds received bytes in order of arrival; the reader thread fills it and readByte drains it.
     */
    private List<Byte> mDataQueue;

    private InputStream mBaseInputStream;

    private OutputStream mBaseOutputStream;
    private static boolean sDebug = false;

    public EMSR(InputStream in, OutputStream out) throws IOException
    {
        if (in == null)
        {
            throw new NullPointerException("The in is null");
        }
        if (out == null)
        {
            throw new NullPointerException("The out is null");
        }
        this.mBaseInputStream = in;
        this.mBaseOutputStream = out;

        this.mDataQueue = Collections.synchronizedList(new LinkedList<Byte>());
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                byte[] buffer = new byte[1024];
                try
                {
                    do
                    {
                        if (mBaseInputStreamException != null)
                            break;
                        // read returns 0 when no bytes came in, and the 10 ms sleep below then
                        // keeps the loop from spinning.
                        int byteRead = EMSR.this.read(buffer, 0, buffer.length);
                        for (int i = 0; i < byteRead; i++)
                        {
                            mDataQueue.add(buffer[i]);
                        }
                        try
                        {
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    } while (true);
                }
                catch (IOException e)
                {
                    // If close ran first, its exception is kept, so callers see the object as
                    // closed rather than the stream error that closing caused.
                    if (mBaseInputStreamException == null)
                        mBaseInputStreamException = e;
                }
            }
        });
        t.start();
    }

    public synchronized void close()
    {
        // Set before the streams are closed so the reader thread and any waiting readByte stop
        // with this message.
        this.mBaseInputStreamException = new IOException("The object is closed");
        try
        {
            if (this.mBaseInputStream != null)
                this.mBaseInputStream.close();
        }
        catch (IOException e)
        {
        }
        try
        {
            if (this.mBaseOutputStream != null)
                this.mBaseOutputStream.close();
        }
        catch (IOException e)
        {
        }
    }

    public static void setDebug(boolean val)
    {
        sDebug = val;
    }

    private void debug(String msg)
    {
        if (sDebug)
            System.out.println(msg);
    }

    private void debug(String prefix, byte[] src, int offset, int size)
    {
        if (sDebug)
            debug(prefix + byteArrayToHexString(src, offset, size) + "(" + size + ")");
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, including a trailing space after the
     * last byte.
     */
    private static final String byteArrayToHexString(byte[] src, int offset, int size)
    {
        char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        char[] data = new char[size * 3];
        int i = 0;
        for (int j = 0; j < size; j++)
        {
            data[i++] = digits[(src[offset + j] >> 4) & 0xF];
            data[i++] = digits[(src[offset + j] >> 0) & 0xF];
            data[i++] = ' ';
        }
        return new String(data, 0, i);
    }

    private static final String byteArrayToHexString(byte[] src)
    {
        return byteArrayToHexString(src, 0, src.length);
    }

    private synchronized void write(byte[] b, int offset, int length) throws IOException
    {
        this.mBaseOutputStream.write(b, offset, length);
        this.mBaseOutputStream.flush();
        debug("<EMSR> >> ", b, offset, length);
    }

    /**
     * End of stream becomes an IOException, so the reader thread stops and records it.
     */
    private int read(byte[] buffer, int offset, int length) throws IOException
    {
        int bytesRead = this.mBaseInputStream.read(buffer, offset, length);
        if (bytesRead == -1)
        {
            throw new IOException("The end of the stream is reached");
        }
        if (bytesRead > 0)
        {
            debug("<EMSR> << ", buffer, offset, bytesRead);
        }
        return bytesRead;
    }

    /**
     * Polls every 10 ms until a byte is queued, the stored stream error is set, or timeout ms have
     * passed. The byte is returned in the range 0..255.
     */
    private int readByte(int timeout) throws IOException
    {
        long endTime = System.currentTimeMillis() + timeout;
        if (this.mDataQueue == null)
            throw new IOException("The input stream is null");
        while (this.mDataQueue.isEmpty())
        {
            if (this.mBaseInputStreamException != null)
            {
                throw this.mBaseInputStreamException;
            }
            if (endTime < System.currentTimeMillis())
            {
                throw new IOException("Timeout");
            }
            try
            {
                Thread.sleep(10L);
            }
            catch (InterruptedException e)
            {
            }
        }
        // The & 0xFF turns the signed Byte into 0..255, so -1 becomes 255.
        return this.mDataQueue.remove(0) & 0xFF;
    }

    /**
     * Reads the 4-byte header, takes bytes 2-3 as a big-endian payload length, then reads that
     * many more bytes and returns header and payload together. Each byte has its own 1000 ms
     * timeout, so a long reply may take longer than that in total.
     */
    public byte[] transmitEMSR(byte[] input) throws IOException
    {
        // Bytes left from an earlier reply would be read as the start of this one.
        this.mDataQueue.clear();
        write(input, 0, input.length);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int status = readByte(DEFAULT_TIMEOUT);
        o.write(status);
        status = readByte(DEFAULT_TIMEOUT);
        o.write(status);

        status = readByte(DEFAULT_TIMEOUT);
        o.write(status);
        int length = status;
        status = readByte(DEFAULT_TIMEOUT);
        o.write(status);
        // Example: length bytes 0x01 0x02 give (1 << 8) + 2 = 258 payload bytes.
        length = (length << 8) + status;
        for (int i = 0; i < length; i++)
        {
            status = readByte(DEFAULT_TIMEOUT);
            o.write(status);
        }
        return o.toByteArray();
    }

    /**
     * Builds the frame cmd, 0, length high byte, length low byte and payload. It returns only the
     * reply payload, after checking the status and checking that the header length matches the
     * bytes received.
     */
    private byte[] transmitEMSR(int cmd, byte[] data) throws EMSRException, IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cmd);
        out.write(0);
        out.write(data.length >> 8);
        out.write(data.length);
        out.write(data);

        byte[] result = transmitEMSR(out.toByteArray());
        // Byte 1 of the reply holds the status, and 0 means success.
        int status = result[1] & 0xff;
        if (status != 0)
        {
            throw new EMSRException(status + STATUS_EMSR_OFFSET);
        }
        int length = ((result[2] & 0xff) << 8) + (result[3] & 0xff);
        if (length != result.length - 4)
        {
            throw new IOException("Invalid packet content");
        }
        byte[] buffer = new byte[length];
        System.arraycopy(result, 4, buffer, 0, buffer.length);
        return buffer;
    }

    /**
     * Puts the sub-command byte in front of data, so the payload length sent includes that byte.
     */
    private byte[] transmitEMSR(int cmd, int subCmd, byte[] data) throws EMSRException, IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(subCmd);
        out.write(data);
        return transmitEMSR(cmd, out.toByteArray());
    }

    private byte[] transmitEMSR(int cmd, int subCmd) throws EMSRException, IOException
    {
        return transmitEMSR(cmd, subCmd, new byte[0]);
    }

    public synchronized void enable() throws EMSRException, IOException
    {
        // Sub-command 1 with the value 1 turns the reader on; disable sends 0 to the same
        // sub-command.
        transmitEMSR(0x51, 1, new byte[] { 1 });
    }

    public synchronized void disable() throws EMSRException, IOException
    {
        transmitEMSR(0x51, 1, new byte[] { 0 });
    }

    /**
     * Combines two exchanges. Command 1, sub-command 1 gives the name in its first 16 bytes and
     * the version in bytes 18 and 19, and command 2, sub-command 12 gives the serial bytes.
     */
    public synchronized EMSRInformation getInformation() throws EMSRException, IOException
    {
        byte[] tmp = transmitEMSR(1, 1);
        // Decoded with the platform default charset; trim removes padding spaces and control
        // characters at either end.
        String name = new String(tmp, 0, 16).trim();
        // Example: bytes 18 and 19 holding 2 and 10 give "2.10".
        String version = (tmp[18] & 0xff) + "." + (tmp[19] & 0xff);

        tmp = transmitEMSR(2, 12);
        // The serial is the hex dump of the whole reply, for example "0A 1B " with a trailing
        // space.
        String serial = byteArrayToHexString(tmp);

        EMSRInformation info = new EMSRInformation(name, version, serial);
        return info;
    }

    public synchronized EMSRKeyInformation getKeyInformation(int keyId) throws EMSRException, IOException
    {
        // Sub-command 40 takes the key id. Reply byte 0 is the tamper flag, byte 1 is skipped, and
        // bytes 2-5 hold the version.
        byte[] result = transmitEMSR(0x51, 40, new byte[] { (byte) keyId });
        boolean tampered = result[0] != 0;
        // The version is assembled big-endian, so bytes 00 00 01 02 give 258. Each shifted byte is
        // masked so that sign extension does not spill into other bits.
        int version = ((result[2] << 24) & 0xFF000000) + ((result[3] << 16) & 0xFF0000) + ((result[4] << 8) & 0xFF00)
                + (result[5] & 0xFF);

        EMSRKeyInformation keyInfo = new EMSRKeyInformation(tampered, version);
        return keyInfo;
    }

    /**
     * keyData is sent as the whole payload with no sub-command added, so it must begin with its
     * own sub-command byte.
     */
    public synchronized void loadKey(byte[] keyData) throws EMSRException, IOException
    {
        transmitEMSR(0x51, keyData);
    }

    /**
     * Takes one of the ENCRYPTION_TYPE_ values and sends it under sub-command 0x31.
     */
    public synchronized void setEncryptionType(int type) throws EMSRException, IOException
    {
        transmitEMSR(0x51, 0x31, new byte[] { (byte) type });
    }

    /**
     * Enables the reader, then polls sub-command 2 until the device stops answering with the
     * no-data status or timeout ms pass. It then fetches the data with sub-command 4, disables the
     * reader and returns the first data byte.
     */
    public synchronized int test(int timeout) throws EMSRException, IOException
    {
        byte[] tmp = null;
        long endTime = System.currentTimeMillis() + timeout;
        transmitEMSR(0x51, 1, new byte[] { 1 });
        while (endTime >= System.currentTimeMillis())
        {
            try
            {
                transmitEMSR(0x51, 2);
            }
            catch (EMSRException e)
            {
                // Any status other than no-data ends the test at once with that exception.
                if (e.getStatusCode() != STATUS_EMSR_NO_DATA)
                    throw e;
                // No card data yet, poll again
                continue;
            }
            // transmitEMSR either returns an array or throws, so the loop ends after the first
            // successful fetch.
            tmp = transmitEMSR(0x51, 4);
            if (tmp != null)
                break;
        }
        transmitEMSR(0x51, 1, new byte[] { 0 });
        // tmp is null here when the deadline passed before any data arrived, and empty when the
        // device sent no payload.
        if ((tmp == null) || (tmp.length == 0))
        {
            throw new EMSRException(STATUS_EMSR_NO_DATA);
        }
        // The modulo maps 255 to 0 and leaves 0..254 unchanged.
        return (tmp[0] & 0xFF) % 255;
    }

    public synchronized byte[] readCardData(int mode) throws EMSRException, IOException
    {
        // Sub-command 34 with the mode flags byte; the reply payload is returned as it is, without
        // parsing.
        byte[] buffer = transmitEMSR(0x51, 34, new byte[] { (byte) mode });
        return buffer;
    }
}
