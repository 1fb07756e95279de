/*
 * Talks to a drawer device over a pair of streams using packets with a 4-byte header: byte 0 is a
 * type or command, byte 1 a code, and bytes 2-3 the payload length, big-endian. A receiver thread
 * started in the constructor reads the stream and splits it into packets. Packets of type 0x01 are
 * events passed to the state listener, and all other packets are queued as replies. Command
 * methods go through transmit, which clears the queue, writes a request and waits up to four
 * seconds for the next queued reply. Listener callbacks run on new threads, and the connection
 * listener is told when the receiver stops.
 */
package com.mirivo.drawer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class Drawer
{
    /**
     * Largest payload one packet may carry; the receive buffer holds exactly one header plus this
     * much.
     */
    private static final int PACKET_DATA_SIZE = 2048;
    private static final int PACKET_HEADER_SIZE = 4;
    private static final int MAX_PACKET_SIZE = PACKET_DATA_SIZE + PACKET_HEADER_SIZE;

    private static final int EVN_STATE_CHANGED = 1;

    /**
     * Milliseconds transmit waits for a reply before it throws.
     */
    private static final int PACKET_TIMEOUT = 4000;

    public interface StateListener
    {
        void onStateChanged(boolean open);
    }

    public interface ConnectionListener
    {
        void onDisconnect();
    }

    /**
     * First I/O error seen by the receiver thread; once it is set, the thread stops reading.
     */
    private IOException mLastError;

    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    /**
     * Replies received but not yet taken by transmit. It is also the monitor used to wake a
     * waiting transmit.
     */
    private List<byte[]> mPacketBuffer = null;
    private ReceiverThread mReceiverThread;
    private static boolean sDebug = false;

    private StateListener mStateListener;

    private ConnectionListener mConnectionListener;

    public Drawer(InputStream is, OutputStream os)
    {
        if (is == null)
            throw new NullPointerException("The argument 'inputStream' is null");

        if (os == null)
            throw new NullPointerException("The argument 'outputStream' is null");

        mInputStream = is;
        mOutputStream = os;
        mPacketBuffer = new LinkedList<byte[]>();

        // The receiver starts at once, so events that arrive before a listener is set are dropped.
        mReceiverThread = new ReceiverThread();
        mReceiverThread.start();
    }

    /**
     * An error from closing either stream is ignored, so both closes are always attempted.
     */
    public synchronized void close() throws IOException
    {
        try
        {
            if (mInputStream != null)
                mInputStream.close();
        }
        catch (IOException e)
        {
        }

        try
        {
            if (mOutputStream != null)
                mOutputStream.close();
        }
        catch (IOException e)
        {
        }
    }

    private class ReceiverThread extends Thread
    {
        public void run()
        {
            byte[] buffer = new byte[MAX_PACKET_SIZE];
            try
            {
                // Number of bytes now held in buffer; the start of a partly received packet stays
                // at the front of the buffer between reads.
                int length = 0;
                for (;;)
                {
                    if (mLastError != null)
                        break;

                    length += read(buffer, length, buffer.length - length);
                    while (length >= PACKET_HEADER_SIZE)
                    {
                        // Example: header 81 00 00 05 gives a payload of 5 and a packetSize of 9,
                        // so the loop waits until 9 bytes are buffered.
                        int packetSize = ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
                        packetSize += PACKET_HEADER_SIZE;
                        // A packet that cannot fit the buffer would never be read whole.
                        if (packetSize > buffer.length)
                            throw new IOException("Invalid packet size " + packetSize);
                        if (length < packetSize)
                            break;

                        processPacket(buffer, packetSize);

                        // Moves any bytes of the next packet to the start of the buffer so the
                        // next header is always read from index 0.
                        System.arraycopy(buffer, packetSize, buffer, 0, (length - packetSize));
                        length -= packetSize;

                        if (mLastError != null)
                            break;
                    }
                }
            }
            catch (IOException e)
            {
                debug(e);
                if (mLastError == null)
                    mLastError = e;
            }
            finally
            {
                // Runs on every exit, including unchecked exceptions, so the connection listener
                // is told each time the receiver stops.
                raiseDisconnected();
            }
            debug("Device is disconnected");
        }
    };

    public static void setDebug(boolean val)
    {
        sDebug = val;
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, so {0x0A, 0xFF} gives "0A FF " with
     * a trailing space.
     */
    private static final String byteArrayToHexString(byte[] src, int offset, int size)
    {
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] data = new char[size * 3];
        int i = 0;
        for (int j = 0; j < size; j++)
        {
            data[i++] = digits[(src[offset + j] >> 4) & 0x0F];
            data[i++] = digits[(src[offset + j] >> 0) & 0x0F];
            data[i++] = ' ';
        }
        return new String(data, 0, i);
    }

    private static void debug(String msg)
    {
        if (sDebug)
            System.out.println(msg);
    }

    private static void debug(Exception e)
    {
        if (sDebug)
            e.printStackTrace();
    }

    private static void debug(String prefix, byte[] src, int offset, int size)
    {
        if (sDebug)
            debug(prefix + byteArrayToHexString(src, offset, size) + " (" + size + ")");
    }

    /**
     * Returns 0 after a 10 ms pause when nothing arrived, which keeps the receiver loop from
     * spinning. End of stream becomes an IOException, which ends the receiver.
     */
    private int read(byte[] b, int offset, int length) throws IOException
    {
        int rc = 0;
        if ((rc = mInputStream.read(b, offset, length)) == 0)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        else if (rc < 0)
        {
            throw new IOException("The end of stream is reached");
        }
        else
        {
            debug("<< ", b, offset, rc);
        }
        return rc;
    }

    private void write(byte[] b, int offset, int length) throws IOException
    {
        mOutputStream.write(b, offset, length);
        mOutputStream.flush();
        debug(">> ", b, offset, length);
    }

    /**
     * Replies are matched only by order of arrival. Any old reply is dropped first, and the first
     * packet queued after the write is taken as the answer, whatever its command byte.
     */
    private byte[] transmit(int cmd, byte[] data) throws IOException
    {
        synchronized (mPacketBuffer)
        {
            mPacketBuffer.clear();
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The frame is the command, a zero, then the high and low bytes of the payload length.
        // write(int) keeps only the low 8 bits, so a 300-byte payload gives 0x01 0x2C.
        os.write(cmd);
        os.write(0);
        os.write(data.length >> 8);
        os.write(data.length);
        os.write(data);
        data = os.toByteArray();

        write(data, 0, data.length);

        long expire = System.currentTimeMillis() + PACKET_TIMEOUT;
        byte[] packet = null;
        do
        {
            synchronized (mPacketBuffer)
            {
                if (mPacketBuffer.isEmpty())
                {
                    try
                    {
                        // Short waits let the loop check the deadline again even if no notify
                        // arrives.
                        mPacketBuffer.wait(10);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Interrupted while waiting for a reply");
                    }
                    // continue jumps to the while test, so the deadline is checked on each 10 ms
                    // round.
                    continue;
                }

                packet = mPacketBuffer.remove(0);
            }

            // The returned reply drops the 4-byte header and keeps only the payload.
            byte[] reply = new byte[packet.length - PACKET_HEADER_SIZE];
            System.arraycopy(packet, PACKET_HEADER_SIZE, reply, 0, reply.length);
            return reply;

        } while (expire >= System.currentTimeMillis());

        throw new IOException("timeout");
    }

    private void processPacket(byte[] event, int size)
    {
        // Type byte 0x01 marks an event sent by the device on its own, and such a packet is never
        // queued as a reply. Event codes other than EVN_STATE_CHANGED are ignored.
        boolean isEvent = event[0] == 0x01;

        if (isEvent)
        {
            int code = event[1] & 0xff;
            switch (code)
            {
                case EVN_STATE_CHANGED:
                    // Byte 4 is the first payload byte: 0x01 means open, and any other value means
                    // closed.
                    boolean open = event[4] == 0x01;
                    raiseStateChanged(open);
                    break;
            }
        }
        else
        {
            // The bytes are copied because the receiver reuses and shifts its buffer after this
            // returns.
            final byte[] packet = new byte[size];
            System.arraycopy(event, 0, packet, 0, packet.length);
            synchronized (mPacketBuffer)
            {
                mPacketBuffer.add(packet);
                mPacketBuffer.notify();
            }
        }
    }

    private void raiseStateChanged(boolean open)
    {
        final StateListener listener = mStateListener;
        if (listener != null)
        {
            // A separate thread keeps listener code from blocking the receiver, so callbacks may
            // run at the same time and arrive out of order.
            new Thread(new Runnable()
            {
                public void run()
                {
                    listener.onStateChanged(open);
                }
            }).start();
        }
    }

    private void raiseDisconnected()
    {
        final ConnectionListener listener = mConnectionListener;
        if (listener != null)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    listener.onDisconnect();
                }
            }).start();
        }
    }

    public void setConnectionListener(ConnectionListener listener)
    {
        mConnectionListener = listener;
    }

    public void setStateListener(StateListener listener)
    {
        mStateListener = listener;
    }

    /**
     * Sends command 0x02 with an empty payload; the result is true when the first reply byte is 1.
     */
    public boolean getState() throws IOException
    {
        byte[] result = transmit(0x02, new byte[0]);
        return result[0] == 1;
    }

    /**
     * The interval is sent as two big-endian bytes and only its low 16 bits are kept, so 30 sends
     * 00 1E.
     */
    public void open(int interval) throws IOException
    {
        transmit(0x01, new byte[] {
                (byte) (interval >> 8), (byte) interval });
    }

    public void open() throws IOException
    {
        open(30);
    }

    /**
     * Command 0x03 with a single byte: 1 turns events on and 0 turns them off.
     */
    public void enableEvents(boolean enable) throws IOException
    {
        byte[] data = new byte[] { (byte) (enable == false ? 0 : 1), };
        transmit(0x03, data);
    }
}
