package FileSystems.ExFat;

import ATADevices.ATADeviceException;
import ATADevices.ATADisk;
import ATADevices.Enums.IOMode;

import Common.Buffers.CopyBuffer;
import Common.Enums.DiskResult;

import de.waldheinz.fs.BlockDevice;

import java.io.IOException;
import java.nio.ByteBuffer;

// the bytes of a volume from startLBA of a disk, moved in whole sectors
public class DiskBlockDevice implements BlockDevice
{
	private static final int MaxSectors = 256;
	private static final int Timeout = 20000;

	private final ATADisk __Disk;
	private final long __StartLBA;

	public DiskBlockDevice(ATADisk disk, long startLBA)
	{
		__Disk = disk;
		__StartLBA = startLBA;
	}

	@Override
	public void read(long devOffset, ByteBuffer dest) throws IOException
	{
		Io(devOffset, dest, false);
	}

	@Override
	public void write(long devOffset, ByteBuffer src) throws IOException
	{
		Io(devOffset, src, true);
	}

	private void Io(long offset, ByteBuffer buf, boolean write) throws IOException
	{
		try
		{
			IoSectors(offset, buf, write);
		}
		catch (ATADeviceException ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
	}

	private void IoSectors(long offset, ByteBuffer buf, boolean write) throws IOException, ATADeviceException
	{
		int sectorSize = __Disk.SectorSize();
		while (buf.hasRemaining())
		{
			long lba = __StartLBA + offset / sectorSize;
			int inSector = (int) (offset % sectorSize);
			int count = (int) Math.min(MaxSectors, (inSector + (long) buf.remaining() + sectorSize - 1) / sectorSize);
			int size = Math.min(buf.remaining(), count * sectorSize - inSector);
			// a write of part of a sector keeps the rest of it
			CopyBuffer sectors = write && inSector == 0 && size == count * sectorSize ? new CopyBuffer(size) : __Disk.ReadSectors(lba, count, IOMode.DMA, Timeout);
			Check(sectors.Result().DiskResult(), lba);
			ByteBuffer data = sectors.Buffer().duplicate();
			data.position(inSector).limit(inSector + size);
			ByteBuffer part = buf.slice(buf.position(), size);
			if (write)
			{
				data.put(part);
				Check(__Disk.WriteSectors(sectors, lba, count, Timeout).DiskResult(), lba);
			}
			else
				part.put(data);
			buf.position(buf.position() + size);
			offset += size;
		}
	}

	private static void Check(DiskResult result, long lba) throws IOException
	{
		if (result != DiskResult.Ok)
			throw new IOException("Disk I/O at LBA " + lba + ": " + result);
	}
}
