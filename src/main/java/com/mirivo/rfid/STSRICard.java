package com.mirivo.rfid;

import java.io.IOException;
import java.io.InterruptedIOException;

public class STSRICard extends ContactlessCard {
	
	public STSRICard(RC663 io) {
		super(io);
	}

	@Override
	protected boolean deinitialise() throws IOException {
		// Polls the card every 500 ms and returns only once getUID throws an RFIDException, so
		// this blocks for as long as the card keeps answering. An interrupt during the sleep ends
		// the polling with an InterruptedIOException, and the thread keeps its interrupt flag.
		while (true) {
			try {
				getUID();
			} catch (RFIDException e) {
				break;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("Interrupted while waiting for card removal");
			}
		}
		
		return true;
	}
	
	@Override
	public boolean initialize() throws IOException {
		blockSize = 4;
		// The block size is fixed at 4 bytes, matching the 4-byte reply readBlock demands and the
		// 4 bytes writeBlock sends.
		maxBlocks = 0;
		
		return true;
	}

	public void completion() throws IOException, RFIDException {
		byte[] cmd = new byte[16 * 2];
		
		int pos = 0;
  		cmd[pos++] = (byte)0x0F;

  		mModule.transmitCard(channel, cmd, pos);
	}

	public void reset() throws IOException, RFIDException {
		byte[] cmd = new byte[16 * 2];
		
		int pos = 0;
  		cmd[pos++] = (byte)0x0C; 		

  		mModule.transmitCard(channel, cmd, pos);		
	}
	
	public byte[] readBlock(int addr) throws IOException, RFIDException {
		byte[] cmd = new byte[16 * 2];
		
		int pos = 0;
  		cmd[pos++] = (byte)0x08;
  		// Only the low 8 bits of addr are sent.
  		cmd[pos++] = (byte)addr;

		byte[] buffer = mModule.transmitCard(channel, cmd, pos);
	    // Any reply other than exactly 4 bytes is rejected with error -6.
	    if (buffer.length != 4)
	    	throw new RFIDException(-6);	    
	    
	    return buffer;
	}
	
	public void writeBlock(int addr, byte[] data) throws IOException, RFIDException {
		byte[] cmd = new byte[16 * 2];
		
		int pos = 0;
  		cmd[pos++] = (byte)0x09;
  		cmd[pos++] = (byte)addr;
  		// Exactly 4 bytes of data are copied. Shorter data makes arraycopy throw, and bytes past
  		// the fourth are ignored.
  		System.arraycopy(data, 0, cmd, pos, 4);
  		pos += 4;

  		mModule.transmitCard(channel, cmd, pos);
	}
	
	public byte[] getUID() throws IOException, RFIDException {
		byte[] cmd = new byte[16 * 2];
		
		int pos = 0;
  		cmd[pos++] = (byte)0x0B; 		

  		byte[] data = mModule.transmitCard(channel, cmd, pos);
	    // The UID reply must be exactly 8 bytes.
	    if (data.length != 8)
	    	throw new RFIDException(-6);	    
	    
	    return data;
	}
	
}
