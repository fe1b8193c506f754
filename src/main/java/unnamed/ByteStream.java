package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Values written one after another into a buffer and kept in a record store as RecordStore's
 * "param" entry, or read back from it in the same order. An int is 4 bytes big-endian, a byte or
 * boolean 1 byte, an array a 4-byte count followed by its elements.
 */
public final class ByteStream {

	private ByteArrayOutputStream buffer;

	private DataInputStream input;

	public ByteStream() {
		buffer = new ByteArrayOutputStream();
	}

	/**
	 * Reads the store saved by saveTo. A missing store or a failed check gives null data, which
	 * throws here.
	 */
	public static ByteStream fromStore(String name, boolean flag) {
		ByteStream stream = new ByteStream();
		stream.input = new DataInputStream(new ByteArrayInputStream(RecordStore.readParam(name)));
		return stream;
	}

	public final void saveTo(String name) {
		RecordStore.writeParam(name, buffer.toByteArray());
	}

	public final void writeInt(int value) {
		buffer.write(ArchiveEntry.intToBytes(value), 0, 4);
	}

	public final void writeByte(byte value) {
		buffer.write(value);
	}

	public final void writeBoolean(boolean value) {
		buffer.write(value ? 1 : 0);
	}

	public final void writeBytes(byte[] values) {
		writeInt(values.length);
		buffer.write(values, 0, values.length);
	}

	public final void writeInts(int[] values) {
		writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			writeInt(values[i]);
		}
	}

	public final int readInt() throws IOException {
		return input.readInt();
	}

	public final byte readByte() throws IOException {
		return input.readByte();
	}

	public final boolean readBoolean() throws IOException {
		return input.readBoolean();
	}

	public final byte[] readBytes() throws IOException {
		byte[] values = new byte[input.readInt()];
		input.readFully(values);
		return values;
	}

	public final int[] readInts() throws IOException {
		int[] values = new int[input.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = input.readInt();
		}
		return values;
	}
}
