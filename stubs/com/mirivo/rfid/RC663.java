/*
 * Stand-in for the RC663 contactless reader chip, which cannot be had here. It frames each
 * command as [channel][length][bytes] on the output stream and reads the reply as
 * [length][bytes] from the input stream.
 */
package com.mirivo.rfid;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RC663 {

    private final DataInputStream mIn;
    private final OutputStream mOut;

    public RC663(InputStream in, OutputStream out) {
        mIn = new DataInputStream(in);
        mOut = out;
    }

    public byte[] transmitCard(int channel, byte[] cmd, int len) throws IOException, RFIDException {
        mOut.write(channel);
        mOut.write(len);
        mOut.write(cmd, 0, len);
        mOut.flush();

        byte[] reply = new byte[mIn.readUnsignedByte()];
        mIn.readFully(reply);
        return reply;
    }
}
