package unnamed;

import engine.Settings;

import java.io.ByteArrayOutputStream;

/**
 * Provider that derives a checksum from a request's fields and the application id.
 *
 */
public final class GameRecordProvider extends RecordProvider {

	/**
	 * Computes the checksum of a request as a byte array.
	 * <br>The key is the application id, or the midlet name and vendor if the application id is "".
	 *
	 * @param request the request to encode
	 * @return the checksum, or a single zero byte on failure
	 */
	public final byte[] serialize(RecordStore request) {
		String appId = Settings.getAppId();
		if (appId.equals(""))
        {
        	appId = Settings.getAppProperty("MIDlet-Name") + 
        			Settings.getAppProperty("MIDlet-Vendor");
        }
		
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		try {
	    	for (int i = 0; i < request.records.size(); ++i)
			{
				ArchiveEntry ds = (ArchiveEntry) request.records.elementAt(i);
				
				// Fields named " " are left out *
				if (ds.name.equals(" ")) {
					continue;
				}
				// We add the field value to the blob *
				byte[] b = null;
				if (ds.type == 2) {
					b = ds.bytes;
				} else if (ds.type == 1) {
					b = ds.text.getBytes();
				} else {
					b = new byte[1];
					b[0] = ds.byteValue;
				}
				blob.write(b);
			}
			
			byte[] keyStartBytes = appId.getBytes();
			byte[] blobBytes = blob.toByteArray();

			byte[] data = new byte[keyStartBytes.length];
	    	int offset = 0;
	    	for (int i = 0; i < blobBytes.length - 1; i++)
	    	{
	    		data[offset] = (byte)(keyStartBytes[offset] + blobBytes[i] + (offset * i) + blobBytes[i + 1]);
	    		
	    		offset++;
	    		
	    		if (offset == keyStartBytes.length) offset = 0;
	    	}
			
			return data;
		} catch (Exception e) {
			return (new byte[]{'\0'});
		}
	}

}
