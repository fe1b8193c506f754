package unnamed;

/**
 * Turns a Request into the bytes to send; each subclass defines the format.
 */
public abstract class Encoder {

	public abstract byte[] encode(Request req);

}
