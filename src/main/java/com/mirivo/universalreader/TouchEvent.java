/*
 * Decodes a packed byte stream into touch events, four bytes per event: x, y, pressure and an
 * elapse byte. The getters expose these values, with the elapse capped by a -1 marker, and the
 * action is derived from y alone.
 */
package com.mirivo.universalreader;

public final class TouchEvent {
	
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	
	private int mX;
	private int mY;
	private int mPressure;
	private int mElapse;
	
	/**
	 * Rejects null data and any length that isn't a multiple of 4, so a partial trailing record is
	 * never dropped silently. For example, the bytes {10, 20, 30, 5} give one event with x=10,
	 * y=20, pressure=30 and elapse=20.
	 */
	public static TouchEvent[] obtainArray(byte[] data) {
		if (data == null) {
			throw new NullPointerException("The data is null");
		}
		if ((data.length % 4) != 0) {
			throw new IllegalArgumentException("The data.length % 4 is not a 0");
		}
		
		TouchEvent[] events = new TouchEvent[data.length / 4];
		for (int i = 0; i < events.length; i++) {
			// Masking with 0xFF reads each byte as 0..255 rather than as a signed -128..127.
			int x = data[i * 4 + 0] & 0xFF;
			int y = data[i * 4 + 1] & 0xFF;
			int p = data[i * 4 + 2] & 0xFF;
			int e = (data[i * 4 + 3] & 0xFF) * 4;
			
			events[i] = new TouchEvent(x, y, p, e);
		}
		
		return events;
	}
	
	public TouchEvent(int x, int y, int pressure, int elapse) {
		mX = x;
		mY = y;
		mPressure = pressure;
		mElapse = elapse;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	public int getPressure() {
		return mPressure;
	}

	public int getElapse() {
		// A decoded elapse ranges over 0..1020, so raw bytes 251..255 (1004..1020) come back as
		// -1, while byte 250 still gives 1000.
		return (mElapse > 1000) ? -1 : mElapse;
	}
	
	public int getAction() {
		// A y of 255 or more reports ACTION_UP; any lower y reports ACTION_DOWN.
		return (mY < 255) ? ACTION_DOWN : ACTION_UP;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Action=" + getAction());
		sb.append(",X=" + getX());
		sb.append(",Y=" + getY());
		sb.append(",Pressure=" + getPressure());
		sb.append(",Elapse=" + getElapse());
		return sb.toString();
	}
}
