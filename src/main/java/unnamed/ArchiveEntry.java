package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ArchiveEntry
{
  public byte type;
  public byte byteValue;
  public String name;
  public String text;
  public byte[] bytes;
  
  public ArchiveEntry(String par1)
  {
    this.text = "";
    this.name = par1;
  }
  
  public final void setByteValue(byte par1)
  {
    this.type = 0;
    this.byteValue = par1;
  }
  
  public ArchiveEntry(Vector par1, ByteArrayInputStream par2)
    throws IOException
  {
    this.text = "";
    int j = par2.read();
    if (j > 0)
    {
      int i = j;
      byte[] arrayOfByte1 = new byte[i];
      par2.read(arrayOfByte1);
      this.name = new String(arrayOfByte1, "UTF-8");
      this.type = ((byte)par2.read());
      if (this.type == 0)
      {
        this.byteValue = ((byte)par2.read());
      }
      else if (this.type == 1)
      {
        byte[] arrayOfByte2 = new byte[4];
        par2.read(arrayOfByte2);
        i = bytesToInt(arrayOfByte2);
        
        arrayOfByte1 = new byte[i];
        par2.read(arrayOfByte1);
        this.text = new String(arrayOfByte1, "UTF-8");
      }
      else if (this.type == 2)
      {
        i = par2.read();
        arrayOfByte1 = new byte[i];
        par2.read(arrayOfByte1);
        i = Integer.parseInt(new String(arrayOfByte1));
        this.bytes = new byte[i];
        par2.read(this.bytes);
      }
      par1.addElement(this);
    }
    else
    {
      throw new IOException();
    }
  }
  
  public ArchiveEntry() {}
  
  public static final byte[] intToBytes(int par0)
  {
    byte[] arrayOfByte = new byte[4];
    arrayOfByte[3] = ((byte)(par0 & 0xFF));
    arrayOfByte[2] = ((byte)(par0 >> 8 & 0xFF));
    arrayOfByte[1] = ((byte)(par0 >> 16 & 0xFF));
    arrayOfByte[0] = ((byte)(par0 >> 24 & 0xFF));
    return arrayOfByte;
  }
  
  public static final int bytesToInt(byte[] par0)
  {
    return packInt(par0[0], par0[1], par0[2], par0[3]);
  }
  
  public static final int packInt(byte par0, byte par1, byte par2, byte par3)
  {
    int[] arrayOfInt = new int[4];
    arrayOfInt[0] = (par0 & 0xFF);
    arrayOfInt[1] = (par1 & 0xFF);
    arrayOfInt[2] = (par2 & 0xFF);
    arrayOfInt[3] = (par3 & 0xFF);
    return (arrayOfInt[0] << 24) + (arrayOfInt[1] << 16) + (arrayOfInt[2] << 8) + arrayOfInt[3];
  }
  
  public static final String[] splitString(String par0, char par1)
  {
    StringList localc = new StringList();
    String str = "";
    for (int i = 0; i < par0.length(); i++)
    {
      char c = par0.charAt(i);
      if ((c != par1) && (i != par0.length() - 1))
      {
        str = str + c;
      }
      else
      {
        if (c != par1) {
          str = str + c;
        }
        localc.add(str);
        str = "";
      }
    }
    return localc.toArray();
  }
  
  public static final byte[] readAllBytes(InputStream par0, boolean par1)
    throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    byte[] arrayOfByte = new byte[256];
    if (par1)
    {
      // skip a three-byte header
      par0.read();
      par0.read();
      par0.read();
    }
    int k;
    while ((k = par0.read(arrayOfByte)) > 0) {
      b.write(arrayOfByte, 0, k);
    }
    try
    {
      par0.close();
    }
    catch (Exception localException) {}
    return b.toByteArray();
  }
  
  public static final char[] formatSigned(int par0, boolean par1)
  {
    String str = Integer.toString(par0);
    if ((par0 > 0) && (par1)) {
      str = "+" + str;
    }
    char[] arrayOfChar = new char[str.length()];
    
    str.getChars(0, str.length(), arrayOfChar, 0);
    return arrayOfChar;
  }
  
  public static final char[] fractionChars(int par0, int par1)
  {
    String str1 = Integer.toString(par0);
    String str2 = Integer.toString(par1);
    char[] arrayOfChar = new char[str1.length() + 1 + str2.length()];
    str1.getChars(0, str1.length(), arrayOfChar, 0);
    str2.getChars(0, str2.length(), arrayOfChar, str1.length() + 1);
    
    arrayOfChar[str1.length()] = '/';
    return arrayOfChar;
  }
  
  public static final String formatTime(long par0)
  {
    long l = par0 / 1000L;
    int i = (int)(l % 60L);
    int k = (int)(l / 60L % 60L);
    int j = (int)(l / 60L / 60L);
    String str = "" + j + ":";
    if (k < 10) {
      str = str + "0";
    }
    str = str + k + ":";
    if (i < 10) {
      str = str + "0";
    }
    str = str + i;
    
    return str;
  }
  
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
  
  public static final String removeNewlines(String par0, char par1)
  {
    String str = "";
    for (int i = 0; i < par0.length(); i++)
    {
      char c = par0.charAt(i);
      if (c != '\n') {
        str = str + c;
      }
    }
    return str;
  }
}
