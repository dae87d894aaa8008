package de.vertico.commons.io;

import java.io.OutputStream;

/**
 * Stand-in for STARFACE's output stream that keeps the last bytes written to it, as many as its size.
 */
public class CircularByteArrayOutputStream extends OutputStream {

	private final byte[] buffer;

	private long count = 0;

	public CircularByteArrayOutputStream(int size) {
		buffer = new byte[Math.max(size, 0)];
	}

	@Override
	public synchronized void write(int b) {
		if (buffer.length > 0) {
			buffer[(int) (count % buffer.length)] = (byte) b;
		}
		count++;
	}

	public synchronized byte[] toByteArray() {
		int length = (int) Math.min(count, buffer.length);
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = buffer[(int) ((count - length + i) % buffer.length)];
		}
		return bytes;
	}
}
