package FileSystems;

import ATADevices.ATADeviceException;
import ATADevices.ATADisk;

import FileSystems.ExFat.DiskBlockDevice;
import FileSystems.ExFat.ExFATForeignFormatException;
import FileSystems.ExFat.ExFat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DiskAnalyzer
{
	// the file system on the whole disk, else those in the partitions of its MBR
	public static FileSystemsWithBootRecords Analyze(ATADisk disk, boolean withBootRecords) throws ATADeviceException, ExFATForeignFormatException
	{
		List<FileSystem> fileSystems = new ArrayList<>();
		List<byte[]> bootRecords = new ArrayList<>();
		ByteBuffer first = ReadSector(disk, 0, bootRecords);
		if (IsExFat(first))
			fileSystems.add(OpenExFat(disk, 0));
		else if (first.getShort(510) == (short) 0xAA55 && IsPartitionTable(first))
			for (int entry = 446; entry < 510; entry += 16)
			{
				long start = first.getInt(entry + 8) & 0xFFFFFFFFL;
				if (first.get(entry + 4) == 0 || first.getInt(entry + 12) == 0)
					continue;
				fileSystems.add(IsExFat(ReadSector(disk, start, bootRecords)) ? OpenExFat(disk, start) : new FileSystem(disk, start));
			}
		return new FileSystemsWithBootRecords(fileSystems.toArray(new FileSystem[0]), withBootRecords ? bootRecords.toArray(new byte[0][]) : null);
	}

	private static ByteBuffer ReadSector(ATADisk disk, long lba, List<byte[]> bootRecords) throws ATADeviceException
	{
		byte[] sector = new byte[disk.SectorSize()];
		try
		{
			new DiskBlockDevice(disk, lba).read(0, ByteBuffer.wrap(sector));
		}
		catch (IOException ex)
		{
			throw new ATADeviceException(ex.getMessage());
		}
		bootRecords.add(sector);
		return ByteBuffer.wrap(sector).order(ByteOrder.LITTLE_ENDIAN);
	}

	// each entry's boot indicator is 0x00 or 0x80
	private static boolean IsPartitionTable(ByteBuffer sector)
	{
		for (int entry = 446; entry < 510; entry += 16)
			if ((sector.get(entry) & 0x7F) != 0)
				return false;
		return true;
	}

	private static boolean IsExFat(ByteBuffer sector)
	{
		return new String(sector.array(), 3, 8, StandardCharsets.US_ASCII).equals("EXFAT   ");
	}

	private static ExFat OpenExFat(ATADisk disk, long startLBA) throws ExFATForeignFormatException
	{
		try
		{
			return new ExFat(disk, startLBA);
		}
		catch (IOException ex)
		{
			throw new ExFATForeignFormatException("Cannot read exFAT: " + ex.getMessage());
		}
	}
}
