/*
 * Stand-in for the Bluetooth receipt printer driver, which cannot be had here. It writes the
 * tagged text it is given to the output stream in the given charset, with its {tags} as they
 * are, reports a ready status (0), and fails with IOException once the stream is closed.
 */
package com.mirivo.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {

    private final OutputStream mOut;

    public Printer(InputStream in, OutputStream out) {
        mOut = out;
    }

    public void reset() throws IOException {
    }

    public void setPageXY(int x, int y) throws IOException {
    }

    public void setLineSpace(int lineSpace) throws IOException {
    }

    public void beep() throws IOException {
        mOut.flush();
    }

    public void printTaggedText(String text, String charset) throws IOException {
        mOut.write(text.getBytes(charset));
    }

    public void feedPaper(int lines) throws IOException {
        mOut.write('\n');
    }

    public void flush() throws IOException {
        mOut.flush();
    }

    public int getStatus(int timeout) throws IOException {
        mOut.flush();
        return 0;
    }
}
