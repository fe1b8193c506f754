package unnamed;

/**
 * Turns a RecordStore into the bytes to send; each subclass defines the format.
 */
public abstract class Encoder {

	public abstract byte[] encode(RecordStore req);

}
