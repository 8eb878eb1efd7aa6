/*
 * Writes a dBase III table to a channel: the constructor sends the header, one 32-byte descriptor
 * per column and a 0x0D terminator; each write sends one record led by a blank deletion flag;
 * close adds the 0x1A end marker.
 */
package org.geotools.data.shapefile.dbf;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Stand-in for GeoTools' dBase writer: writes a dBase III (.dbf) file, the header when it is made
 * and then one record per write.
 */
public class DbaseFileWriter
{
	private final DbaseFileHeader TheHeader;
	private final WritableByteChannel TheChannel;

	public DbaseFileWriter(DbaseFileHeader NewHeader, WritableByteChannel NewChannel) throws IOException
	{
		TheHeader = NewHeader;
		TheChannel = NewChannel;
		int NumFields = NewHeader.getNumFields();
		int RecordLength = 1;
		for (int Length : NewHeader.Lengths) RecordLength += Length;
		ByteBuffer Buffer = ByteBuffer.allocate(32 + 32 * NumFields + 1).order(ByteOrder.LITTLE_ENDIAN);
		Calendar Now = new GregorianCalendar();
		Buffer.put((byte)3);
		Buffer.put((byte)(Now.get(Calendar.YEAR) - 1900));
		Buffer.put((byte)(Now.get(Calendar.MONTH) + 1));
		Buffer.put((byte)Now.get(Calendar.DAY_OF_MONTH));
		Buffer.putInt(NewHeader.NumRecords);
		Buffer.putShort((short)(32 + 32 * NumFields + 1));
		Buffer.putShort((short)RecordLength);
		Buffer.position(32);
		for (int i = 0; i < NumFields; i++) {
			byte[] Name = NewHeader.Names.get(i).getBytes(StandardCharsets.ISO_8859_1);
			int Start = Buffer.position();
			Buffer.put(Name, 0, Math.min(Name.length, 10));
			Buffer.position(Start + 11);
			Buffer.put((byte)(char)NewHeader.Types.get(i));
			Buffer.position(Start + 16);
			Buffer.put((byte)(int)NewHeader.Lengths.get(i));
			Buffer.put((byte)(int)NewHeader.Decimals.get(i));
			Buffer.position(Start + 32);
		}
		Buffer.put((byte)0x0D);
		Buffer.flip();
		TheChannel.write(Buffer);
	}

	public void write(Object[] Values) throws IOException
	{
		StringBuilder Record = new StringBuilder(" ");
		for (int i = 0; i < TheHeader.getNumFields(); i++) {
			int Length = TheHeader.Lengths.get(i);
			char Type = TheHeader.Types.get(i);
			// Missing values become blanks and extra values are ignored in this stub, unlike
			// GeoTools, which throws when the count differs from the number of columns.
			Object Value = i < Values.length ? Values[i] : null;
			String Text;
			if (Value == null) Text = Pad("", Length, Type != 'C');
			else if (Type == 'N' || Type == 'F') {
				int Decimals = TheHeader.Decimals.get(i);
				Text = new BigDecimal(Value.toString()).setScale(Decimals, RoundingMode.HALF_UP).toPlainString();
				if (Text.length() > Length) Text = Text.substring(0, Length);
				Text = Pad(Text, Length, true);
			}
			else if (Type == 'D') {
				Calendar TheDate = new GregorianCalendar();
				if (Value instanceof Calendar) TheDate = (Calendar)Value;
				else if (Value instanceof Date) TheDate.setTime((Date)Value);
				Text = String.format("%04d%02d%02d", TheDate.get(Calendar.YEAR), TheDate.get(Calendar.MONTH) + 1, TheDate.get(Calendar.DAY_OF_MONTH));
			}
			else if (Type == 'L') Text = Boolean.TRUE.equals(Value) ? "T" : "F";
			else {
				Text = Value.toString();
				if (Text.length() > Length) Text = Text.substring(0, Length);
				Text = Pad(Text, Length, false);
			}
			Record.append(Text);
		}
		TheChannel.write(ByteBuffer.wrap(Record.toString().getBytes(StandardCharsets.ISO_8859_1)));
	}

	private static String Pad(String Text, int Length, boolean Right)
	{
		StringBuilder Result = new StringBuilder();
		for (int i = Text.length(); i < Length; i++) Result.append(' ');
		return Right ? Result + Text : Text + Result;
	}

	/**
	 * Ends the file; the channel is left open for its owner to close
	 */
	public void close() throws IOException
	{
		TheChannel.write(ByteBuffer.wrap(new byte[] { 0x1A }));
	}
}
