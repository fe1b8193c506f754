/*
 * Supplies the check bytes RecordStore derives from its entries when loading and saving.
 */
package unnamed;

public abstract class RecordProvider {
   public abstract byte[] serialize(RecordStore store);
}
