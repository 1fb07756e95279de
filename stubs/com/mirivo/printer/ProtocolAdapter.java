/*
 * Stand-in for the printer's protocol adapter, which cannot be had here. The protocol is never
 * enabled, so the printer talks over the raw streams; a channel is the same stream pair.
 */
package com.mirivo.printer;

import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

    private final InputStream mIn;
    private final OutputStream mOut;

    public ProtocolAdapter(InputStream in, OutputStream out) {
        mIn = in;
        mOut = out;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int channel) {
        return new Channel();
    }

    public InputStream getRawInputStream() {
        return mIn;
    }

    public OutputStream getRawOutputStream() {
        return mOut;
    }

    public class Channel {
        public InputStream getInputStream() {
            return mIn;
        }

        public OutputStream getOutputStream() {
            return mOut;
        }
    }
}
