/*
 * Stores text in a fixed-width field, building on TextField's storage and adding a width. Values
 * wider than the width are cut on add, and shorter values are left-padded with spaces when read
 * back. The width is written after the base block and read back after the base constructor, so
 * both sides keep the same order.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *  A fixed-width character field: values are left-padded with spaces
 *  when read and truncated when too wide on write.<p>
 */
public class ByteField extends TextField
{
	protected static String logTag = "FSF";
	protected int maxCount;

public ByteField(FieldInfo info) 
{
	super(info);
	// A width of zero or less is replaced by 32 after a warning, so maxCount is always positive
	// from here on.
	maxCount = info.width;
	if (maxCount <= 0) {
		Logger.warn(
			logTag,
			2,
			"Illegal fixed length character field width: " + info.name + " " + maxCount + ", using default of 32");
		maxCount = 32;
	}
}
public void addValue(int index,String value) 
{
	if (value.length() > maxCount) {
		Logger.warn(
			logTag,
			2,
			"Data for field "
				+ info.name
				+ " is wider than fixed field width of " 
				+ maxCount
				+ ", truncating");
		// For example, with maxCount 4, "abcdef" is stored as "abcd".
		value = value.substring(0, maxCount);
	}
	super.addValue(index, value);

}
public ByteField(RandomAccessFile file) throws IOException
{
	super(file);
	// This must run after super(file), because writeBlock writes the width after the base block.
	maxCount = file.readInt();
}
public void writeBlock(int docs, RandomAccessFile file) throws IOException
{
	super.writeBlock(docs, file);
	file.writeInt(maxCount);
}
public int getType() {return 4;}
public Object readString(int index) throws IOException
{
	String theString = (String) super.readString(index);
	if (theString == null) return null;
	
	if (theString.length() < maxCount) 
	{
		StringBuffer buffer = new StringBuffer();
		// Pads on the left, so with maxCount 5 the value "ab" reads back as "   ab"; values
		// already at full width are returned as they are.
		for (int i = 0; i < maxCount - theString.length(); i++)
			buffer.append(' ');
		buffer.append(theString);
		return buffer.toString();
	}
		
	return theString;
}
}
