// Stand-in for the unit's ATADevices.Commands.WriteSectorsCommand: one write of sectors from a buffer to a disk
package ATADevices.Commands;

import ATADevices.ATADisk;

import Common.Buffers.CopyBuffer;
import Common.DiskResultWithData;
import Common.Enums.DiskResult;

import java.nio.ByteBuffer;

public class WriteSectorsCommand implements Runnable
{
	private final ATADisk __Disk;
	private final ByteBuffer __Data;
	private final long __LBA;
	private final int __LBCount;
	private DiskResultWithData __Result;

	public WriteSectorsCommand(ATADisk disk, CopyBuffer copyBuffer, long LBA, int LBCount, int timeout)
	{
		this(disk, copyBuffer.Buffer(), LBA, LBCount);
	}

	public WriteSectorsCommand(ATADisk disk, byte[] byteData, long LBA, int LBCount, int timeout)
	{
		this(disk, ByteBuffer.wrap(byteData), LBA, LBCount);
	}

	private WriteSectorsCommand(ATADisk disk, ByteBuffer data, long LBA, int LBCount)
	{
		__Disk = disk;
		__Data = data;
		__LBA = LBA;
		__LBCount = LBCount;
	}

	@Override
	public void run()
	{
		int result = __Disk.DoWriteSectors(__Data, -1, true, __LBA, __LBCount);
		__Result = new DiskResultWithData(result == 0 ? DiskResult.Ok : DiskResult.Error, __Data);
	}

	public DiskResultWithData Result()
	{
		return __Result;
	}
}
