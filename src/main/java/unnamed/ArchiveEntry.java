/*
 * Parses one named, typed record from a byte stream into an entry and appends it to a caller's
 * Vector, and bundles stateless helpers for big-endian int packing, string splitting and
 * filtering, draining a stream, and number and time formatting. A record is a name-length byte,
 * that many UTF-8 name bytes, a type byte, then a payload whose layout depends on the type. The
 * static helpers share no state with each other or with the entry fields.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ArchiveEntry
{
  /**
   * Type tag chosen by the reader: 0 means a single byte in byteValue, 1 a UTF-8 string in text, 2
   * raw data in bytes; other tags carry no payload.
   */
  public byte type;
  public byte byteValue;
  public String name;
  public String text;
  public byte[] bytes;
  
  public ArchiveEntry(String name)
  {
    this.text = "";
    this.name = name;
  }
  
  /**
   * Forces the tag to 0 so the entry is read back as a single-byte value.
   */
  public final void setByteValue(byte value)
  {
    this.type = 0;
    this.byteValue = value;
  }
  
  public ArchiveEntry(Vector entries, ByteArrayInputStream in)
    throws IOException
  {
    this.text = "";
    // read() returns -1 at end of stream, so both end of stream and a zero-length name reach the
    // IOException branch, which stops a caller's read loop.
    int nameLength = in.read();
    if (nameLength > 0)
    {
      int length = nameLength;
      byte[] data = new byte[length];
      in.read(data);
      this.name = new String(data, "UTF-8");
      this.type = ((byte)in.read());
      if (this.type == 0)
      {
        this.byteValue = ((byte)in.read());
      }
      else if (this.type == 1)
      {
        // Text length is a four-byte big-endian int, e.g. bytes 00 00 01 02 give 258.
        byte[] lengthBytes = new byte[4];
        in.read(lengthBytes);
        length = bytesToInt(lengthBytes);
        
        data = new byte[length];
        in.read(data);
        this.text = new String(data, "UTF-8");
      }
      else if (this.type == 2)
      {
        // Raw data length is stored as decimal digits, preceded by one byte giving the digit
        // count; e.g. count 3 then "512" gives a 512-byte payload, and non-digit text makes
        // parseInt throw NumberFormatException.
        length = in.read();
        data = new byte[length];
        in.read(data);
        length = Integer.parseInt(new String(data));
        this.bytes = new byte[length];
        in.read(this.bytes);
      }
      // Appended only after the whole payload has been consumed, so the stream is left at the
      // start of the next record.
      entries.addElement(this);
    }
    else
    {
      throw new IOException();
    }
  }
  
  public ArchiveEntry() {}
  
  /**
   * Big-endian order, most significant byte first: 0x01020304 becomes {1, 2, 3, 4}.
   */
  public static final byte[] intToBytes(int value)
  {
    byte[] bytes = new byte[4];
    bytes[3] = ((byte)(value & 0xFF));
    bytes[2] = ((byte)(value >> 8 & 0xFF));
    bytes[1] = ((byte)(value >> 16 & 0xFF));
    bytes[0] = ((byte)(value >> 24 & 0xFF));
    return bytes;
  }
  
  public static final int bytesToInt(byte[] bytes)
  {
    return packInt(bytes[0], bytes[1], bytes[2], bytes[3]);
  }
  
  /**
   * Masking with 0xFF undoes sign extension, so byte -1 counts as 255 and {0, 0, 0, -1} packs to
   * 255; the shifted parts never overlap, so the additions act like bitwise OR.
   */
  public static final int packInt(byte b0, byte b1, byte b2, byte b3)
  {
    int[] values = new int[4];
    values[0] = (b0 & 0xFF);
    values[1] = (b1 & 0xFF);
    values[2] = (b2 & 0xFF);
    values[3] = (b3 & 0xFF);
    return (values[0] << 24) + (values[1] << 16) + (values[2] << 8) + values[3];
  }
  
  /**
   * The last character always closes the current part, so "a,b" gives {"a", "b"} and "a,b," also
   * gives {"a", "b"} with no empty last part, while ",a" gives {"", "a"}; an empty string adds no
   * parts.
   */
  public static final String[] splitString(String s, char separator)
  {
    StringList parts = new StringList();
    String part = "";
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if ((c != separator) && (i != s.length() - 1))
      {
        part = part + c;
      }
      else
      {
        if (c != separator) {
          part = part + c;
        }
        parts.add(part);
        part = "";
      }
    }
    return parts.toArray();
  }
  
  /**
   * Copies the stream in 256-byte chunks into memory; with skipHeader the first three bytes are
   * discarded whatever they contain.
   */
  public static final byte[] readAllBytes(InputStream in, boolean skipHeader)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] chunk = new byte[256];
    if (skipHeader)
    {
      // skip a three-byte header
      in.read();
      in.read();
      in.read();
    }
    int count;
    // Stops when read returns 0 or -1.
    while ((count = in.read(chunk)) > 0) {
      out.write(chunk, 0, count);
    }
    // Closing is attempted after reading, and any failure while closing is swallowed so the bytes
    // already read are still returned.
    try
    {
      in.close();
    }
    catch (Exception e) {}
    return out.toByteArray();
  }
  
  /**
   * Only positive values get a plus sign: (5, true) gives "+5", while 0 and negatives keep
   * Integer.toString output such as "-3".
   */
  public static final char[] formatSigned(int value, boolean showPlus)
  {
    String str = Integer.toString(value);
    if ((value > 0) && (showPlus)) {
      str = "+" + str;
    }
    char[] chars = new char[str.length()];
    
    str.getChars(0, str.length(), chars, 0);
    return chars;
  }
  
  /**
   * The numerator and denominator are copied around a gap at index numeratorText.length(), which
   * then takes the slash: (3, 10) gives "3/10".
   */
  public static final char[] fractionChars(int numerator, int denominator)
  {
    String numeratorText = Integer.toString(numerator);
    String denominatorText = Integer.toString(denominator);
    char[] chars = new char[numeratorText.length() + 1 + denominatorText.length()];
    numeratorText.getChars(0, numeratorText.length(), chars, 0);
    denominatorText.getChars(0, denominatorText.length(), chars, numeratorText.length() + 1);
    
    chars[numeratorText.length()] = '/';
    return chars;
  }
  
  /**
   * Hours do not wrap at 24 and only minutes and seconds are zero-padded: 3725000 ms is 3725 s,
   * giving 1 hour, 2 minutes, 5 seconds, so "1:02:05".
   */
  public static final String formatTime(long millis)
  {
    long totalSeconds = millis / 1000L;
    int seconds = (int)(totalSeconds % 60L);
    int minutes = (int)(totalSeconds / 60L % 60L);
    int hours = (int)(totalSeconds / 60L / 60L);
    String str = "" + hours + ":";
    if (minutes < 10) {
      str = str + "0";
    }
    str = str + minutes + ":";
    if (seconds < 10) {
      str = str + "0";
    }
    str = str + seconds;
    
    return str;
  }
  
  /**
   * Keeps ASCII digits only, e.g. "a1-2b3" gives "123".
   */
  public static final String digitsOnly(String par0)
  {
    String str = "";
    for (int i = 0; i < par0.length(); i++)
    {
      char c = par0.charAt(i);
      if ((c >= '0') && (c <= '9')) {
        str = str + c;
      }
    }
    return str;
  }
  
  /**
   * Drops every '\n' and keeps all other characters, including '\r'.
   */
  public static final String removeNewlines(String s, char par1)
  {
    String str = "";
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c != '\n') {
        str = str + c;
      }
    }
    return str;
  }
}
