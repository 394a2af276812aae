// Stand-in for the unit's ATADevices.Commands.ReadSectorsCommand: one read of sectors from a disk into a new buffer
package ATADevices.Commands;

import ATADevices.ATADisk;
import ATADevices.Enums.IOMode;

import Common.Buffers.CopyBuffer;
import Common.Enums.DiskResult;

public class ReadSectorsCommand implements Runnable
{
	private final ATADisk __Disk;
	private long __LBA;
	private int __LBCount;
	private IOMode __Mode;
	private int __Timeout;
	private CopyBuffer __Result;

	public ReadSectorsCommand(ATADisk disk)
	{
		__Disk = disk;
	}

	public void Set(long LBA, int LBCount, IOMode mode, int timeout, boolean useReadLong, int allocationCount)
	{
		__LBA = LBA;
		__LBCount = LBCount;
		__Mode = mode;
		__Timeout = timeout;
	}

	@Override
	public void run()
	{
		CopyBuffer buffer = new CopyBuffer(__LBCount * __Disk.SectorSize());
		int result = __Disk.DoReadSectors(buffer.Buffer(), -1, true, __Mode == IOMode.DMA, __LBA, __LBCount, __Timeout);
		buffer.SetResult(result == 0 ? DiskResult.Ok : DiskResult.Error);
		__Result = buffer;
	}

	public CopyBuffer Result()
	{
		return __Result;
	}
}
