package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Version file. This keeps track of a version number
 * and of the names and types of the defined fields,
 * each of which is linked to a numeric field id.
 */
public class MetaFile {

	/**	File to read/write version	*/
	protected File file;

	/**	Lock file	*/
	protected LockFile lock;

	/**	Logging tag	*/
	protected static String logTag = "MetaFile";

	/**	Logger								*/
	protected Logger logger;
	
	/**	Current version	*/
	protected int version;

	/**	Current field count	*/
	protected int fieldCount;

	/**	Field name to field id map*/
	protected HashMap fieldIds;

	/**	Field name list	*/
	protected ArrayList fieldNames;

	/**	Field type list	*/
	protected ArrayList fieldTypes;
	
	public synchronized boolean fileExists() {
		return file.exists();
	}
	
	public synchronized void reset() {
		fieldIds.clear();
		fieldNames.clear();
		fieldTypes.clear();
		fieldNames.add(null);
		fieldTypes.add(null);
	}
	
	public void beginWrite()
		throws DataException, IOException
	{
		lock.acquire();
	}
	
	/**
	 * Construct a version file bound to a given file
	 *
	 * @param	lockDir directory of the lock file, or null
	 * @param	file File to read/write version
	 */
	public MetaFile(File lockDir, File file) {

		this.file = file;
		lock = new LockFile(lockDir, file, 600, 100);
		fieldIds = new HashMap();
		fieldNames = new ArrayList();
		fieldTypes = new ArrayList();
		logger = Logger.getInstance();
	}
	
	/**
	 * Construct a version file bound to a given file
	 *
	 * @param	file File to read/write version
	 */
	public MetaFile(File file) {

		this(null, file);
	}

	public synchronized int incrementVersion()
		throws IOException, DataException
	{
		beginWrite();
		try {
			load();
			version++;
			save();
		}
		finally {
			endWrite();
		}
		return version;
	}
	
	/**
	 * Get field type for specified field id. Returns 0 if the
	 * field id is out of range.
	 *
	 * @param	fieldId Field id
	 *
	 * @return	int Field type
	 */
	public synchronized int getType(int fieldId) {

		if (fieldId >= 1 && fieldId < fieldTypes.size())
			return ((Integer) fieldTypes.get(fieldId)).intValue();
		else {
			return 0;
		}
	}
	
	/**
	 * Write version and field table to file
	 */
	public synchronized void save() throws DataException, IOException {
		boolean mustUnlock = false;
		if(!lock.isLocked()) {
			lock.acquire();
			mustUnlock = true;
		}
		
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");

			raf.writeInt(version);
			raf.writeInt(fieldIds.size());

			for(int i = 1;i < fieldNames.size();i ++) {
				raf.writeUTF((String)fieldNames.get(i));
				raf.writeInt(((Integer) fieldTypes.get(i)).intValue());
			}
			raf.close();
		}
		catch(IOException e) {
			if(raf != null)
				raf.close();
			if(mustUnlock)
				lock.release();
			throw e;
		}
		
		if(mustUnlock)
			lock.release();
	}

	/**
	 * Get field names
	 *
	 * @return String[] Field name array
	 */
	public synchronized String[] getNames() {
		String[] names = new String[fieldNames.size()];

		return (String[]) fieldNames.toArray(names);
	}

	/**
	 * Get file contents in string format
	 *
	 * @return String File contents
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(file.toString() + ": " + version);

		if (fieldNames.size() > 1)
			buffer.append('\n');

		for (int i = 1; i < fieldNames.size(); i++) {
			if (i > 1)
				buffer.append("\n");

			buffer.append(" " + i + " " + fieldNames.get(i));
		}

		return buffer.toString();
	}

	/**
	 * Get field id for a given field name. Returns 0 if the field
	 * id is not currently defined.
	 *
	 * @param	fieldName Field name to query
	 */
	public synchronized int getId(String fieldName) {
		fieldName = CaseFolding.toLowerString(fieldName);
		
		Integer fieldId = (Integer) fieldIds.get(fieldName);
		if(fieldId == null)
			return 0;
		else
			return fieldId.intValue();
	}

	/**
	 * Read version and field table from file
	 */
	public synchronized void load() throws DataException, IOException {
		boolean mustUnlock = false;
		if(!lock.isLocked()) {
			lock.acquire();
			mustUnlock = true;
		}

		reset();
		
		if(!file.exists()) {
			if(mustUnlock)
				lock.release();
			return;
		}
		
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");

			version = raf.readInt();
			fieldCount = raf.readInt();

			for(int i = 0;i < fieldCount;i ++) {
				String fieldName = raf.readUTF();
				int fieldType = raf.readInt();
	
				fieldNames.add(fieldName);
				fieldTypes.add(new Integer(fieldType));
				fieldIds.put(fieldName, new Integer(i + 1));
			}
		
			raf.close();
		}
		catch(IOException e) {
			if(raf != null)
				raf.close();
			if(mustUnlock)
				lock.release();
			throw e;
		}
		
		if(mustUnlock)
			lock.release();
	}

	/**
	 * Get field type
	 *
	 * @param	fieldName	Field name to query
	 */
	public synchronized int getTypeOf(String fieldName) {
		return getType(getId(fieldName));
	}

	/**
	 * Get field name for a given field id. Returns null if the
	 * field id is out of range.
	 *
	 * @param	fieldId Field id to query
	 */
	public synchronized String getName(int fieldId) {
		if (fieldId >= 1 && fieldId < fieldNames.size())
			return (String) fieldNames.get(fieldId);
		else {
			return null;
		}
	}

	/**
	 * Define a field with the given name and type
	 *
	 * @param	fieldName Field name to register
	 * @param	fieldType Field type
	 *
	 * @return	int Field id
	 */
	public synchronized int defineField(String fieldName, int fieldType)
		throws IOException, DataException 
	{
		fieldName = CaseFolding.toLowerString(fieldName);
		
		Integer fieldId = (Integer)fieldIds.get(fieldName);
		if(fieldId == null) {
			// Update field table
			beginWrite();
			try {
				load();
				
				// Reload could cause field type to exist now..
				fieldId = (Integer)fieldIds.get(fieldName);
				if(fieldId == null) {
					fieldId = new Integer(++ fieldCount);
					fieldIds.put(fieldName, fieldId);
					fieldNames.add(fieldName);
					fieldTypes.add(new Integer(fieldType));
				}
				
				save();
			}
			finally {
				endWrite();
			}
		}
		else {
			// Existing field: a differing type is only logged
			if (fieldType != ((Integer)fieldTypes.get(fieldId.intValue())).intValue()) {
				Logger.warn(logTag, 1, "Attempt to redefine field type from: "+
					fieldTypes.get(fieldId.intValue())+" to: "+fieldType+" - " +
					fieldName);
			}
		}

		return fieldId.intValue();
	}
	
	public void endWrite()
		throws DataException, IOException
	{
		lock.release();
	}
	
	public synchronized int size() {
		return fieldIds.size();
	}
}
