/*
 * Keeps named ArchiveEntry values in memory and stores them all as one byte blob in record 1 of a
 * MIDP record store. Loading parses that record until the stream fails, then compares the entry
 * named " " with the bytes the static provider produces; a mismatch or error empties the store.
 * Saving refreshes that entry, writes every entry in order and replaces record 1.
 */
package unnamed;

import engine.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RecordStore {
   private String storeName;
   /**
    * Entries in insertion order, searched linearly by findEntry; clear sets this to null, so an
    * instance must not be used for lookups or saving after clear.
    */
   public Vector records;
   /**
    * Must be set before any load or save, otherwise serialize returns a single zero byte as the
    * check value.
    */
   public static RecordProvider provider;

   public RecordStore(String name, boolean load) {
      this.storeName = name;
      this.records = new Vector();
      if (load) {
         ByteArrayInputStream input;
         javax.microedition.rms.RecordStore store = null;
         try {
            // Opened with create false, so a store that does not exist yet throws here, is logged
            // and leaves records empty.
            store = javax.microedition.rms.RecordStore.openRecordStore(this.storeName, false);
            input = new ByteArrayInputStream(store.getRecord(1));
            store.closeRecordStore();
         } catch (Exception e) {
            Settings.log(new StringBuffer().append("rms ").append(e).toString());
            close(store);
            return;
         }

         try {
            // entries are read one after another until the data runs out
            while(true) {
               // The loop has no exit condition: an exception once the input is used up ends it,
               // and the check runs only if at least one entry was read.
               new ArchiveEntry(this.records, input);
            }
         } catch (Exception e) {
            if (this.records.size() > 0) {
               this.verifyChecksum();
            }

         }
      }
   }

   public final void save() {
      // the entry named " " holds the check bytes of the stored data
      if (this.records.size() > 0) {
         // With no entries, no check entry is added and an empty blob is written to record 1.
         this.putBytes(" ", this.serialize());
      }

      javax.microedition.rms.RecordStore store = null;
      try {
         store = javax.microedition.rms.RecordStore.openRecordStore(this.storeName, true);
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         int i = 0;

         while(true) {
            if (i < this.records.size()) {
               ArchiveEntry entry = (ArchiveEntry)this.records.elementAt(i);

               try {
                  // Layout per entry: a name-length byte, the name, a type byte, then the value.
                  // Type 0 is one byte, type 1 is ArchiveEntry.intToBytes of the text length plus
                  // the text, type 2 is its length as decimal digits after a digit-count byte,
                  // then the bytes; 250 bytes are written as 3, '2', '5', '0' and the data.
                  output.write((byte)entry.name.length());
                  output.write(entry.name.getBytes());
                  output.write(entry.type);
                  if (entry.type == 0) {
                     output.write(entry.byteValue);
                  } else {
                     String length;
                     if (entry.type == 1) {
                        output.write(ArchiveEntry.intToBytes(entry.text.length()));
                        output.write(entry.text.getBytes());
                     } else if (entry.type == 2) {
                        length = new StringBuffer().append("").append(entry.bytes.length).toString();
                        output.write((byte)length.length());
                        output.write(length.getBytes());
                        output.write(entry.bytes);
                     }
                  }

                  ++i;
                  continue;
               } catch (IOException e) {
                  ++i;
                  continue;
               }
            }

            output.flush();
            // A next ID of 1 means no record was ever added, so record 1 is created; otherwise it
            // is overwritten.
            if (store.getNextRecordID() == 1) {
               store.addRecord(output.toByteArray(), 0, output.size());
            } else {
               store.setRecord(1, output.toByteArray(), 0, output.size());
            }

            store.closeRecordStore();
            output.close();
            return;
         }
      } catch (Exception e) {
         Settings.log(new StringBuffer().append("save rms ").append(e).toString());
         close(store);
      }
   }

   private static void close(javax.microedition.rms.RecordStore store) {
      try {
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   public final void clear() {
      try {
         this.records.removeAllElements();
         this.records = null;
      } catch (Exception e) {
      }
   }

   public final void putLong(String key, long value) {
      this.putString(key, new StringBuffer().append("").append(value).toString());
   }

   public final void putString(String key, String value) {
      ArchiveEntry entry = this.findEntry(key, true);
      entry.type = 1;
      entry.text = value;
   }

   public final void putBoolean(String key, boolean value) {
      ArchiveEntry entry = this.findEntry(key, true);
      if (value) {
         entry.setByteValue((byte)1);
      } else {
         entry.setByteValue((byte)0);
      }

   }

   private void putBytes(String key, byte[] value) {
      ArchiveEntry entry = this.findEntry(key, true);
      entry.type = 2;
      entry.bytes = value;
   }

   public final int getInt(String key) {
      // Throws if the key is missing or its text is not a decimal integer; putLong writes the same
      // decimal form.
      return Integer.parseInt(this.getString(key));
   }

   public final boolean getBoolean(String key) {
      return this.findEntry(key, false).byteValue == 1;
   }

   public final String getString(String key) {
      return this.findEntry(key, false).text;
   }

   private byte[] getBytes(String key) {
      return this.findEntry(key, false).bytes;
   }

   /**
    * With create true a missing key is appended, so keys stay unique when added through here; with
    * create false a missing key returns null.
    */
   private ArchiveEntry findEntry(String key, boolean create) {
      for(int i = 0; i < this.records.size(); ++i) {
         ArchiveEntry entry;
         if ((entry = (ArchiveEntry)this.records.elementAt(i)).name.equals(key)) {
            return entry;
         }
      }

      if (create) {
         ArchiveEntry entry = new ArchiveEntry(key);
         this.records.addElement(entry);
         return entry;
      } else {
         return null;
      }
   }

   private void verifyChecksum() {
      try {
         // A missing check entry, an exception or any differing byte falls through to the log and
         // clear below.
         byte[] expected = this.serialize();
         byte[] stored = this.getBytes(" ");
         boolean matches = true;
         if (expected.length == stored.length) {
            for(int i = 0; i < expected.length; ++i) {
               if (expected[i] != stored[i]) {
                  matches = false;
                  break;
               }
            }
         } else {
            matches = false;
         }

         if (matches) {
            return;
         }
      } catch (Exception e) {
      }

      Settings.log("rms crc err");
      this.clear();
   }

   public static byte[] readParam(String name) {
      RecordStore store;
      byte[] bytes;
      byte[] result;
      read: {
         // A missing "param" key, or a store cleared by a failed check, makes getBytes throw,
         // which yields null.
         store = new RecordStore(name, true);

         try {
            bytes = store.getBytes("param");
         } catch (Exception e) {
            result = null;
            break read;
         }

         result = bytes;
      }

      store.clear();
      return result;
   }

   public static void writeParam(String name, byte[] value) {
      RecordStore store;
      (store = new RecordStore(name, false)).putBytes("param", value);
      store.save();
      store.clear();
   }

   private byte[] serialize() {
      if (provider != null) {
         return provider.serialize(this);
      } else {
         return new byte[1];
      }
   }
}
