// Stand-in for the unit's ATADevices.ImageFile.ImageFile: a disk whose sectors are an image file kept on an underlying disk
package ATADevices.ImageFile;

import ATADevices.ATADeviceException;
import ATADevices.ATADisk;
import ATADevices.Commands.ReadSectorsCommand;
import ATADevices.Commands.WriteSectorsCommand;
import ATADevices.Enums.ATADeviceLocation;
import ATADevices.Enums.IOMode;

import Common.Buffers.CopyBuffer;
import Common.DiskResultWithData;

public abstract class ImageFile extends ATADisk
{
	protected final ATADisk __UnderlyingDisk;
	protected String __FileName;

	public ImageFile(ATADisk underlyingDisk, String fileName)
	{
		super(underlyingDisk.Channel(), ATADeviceLocation.dlMaster, -1, new byte[512]);
		__UnderlyingDisk = underlyingDisk;
		__FileName = fileName;
	}

	public abstract WriteSectorsCommand CreateWriteSectorsCommand(CopyBuffer copyBuffer, long LBA, int LBCount, int timeout);

	public abstract WriteSectorsCommand CreateWriteSectorsCommand(byte[] byteData, long LBA, int LBCount, int timeout);

	public abstract ReadSectorsCommand CreateReadSectorsCommand(long LBA, int LBCount, IOMode mode, int timeout, boolean useReadLong, int allocationCount);

	public abstract DiskResultWithData WriteSectors(byte[] byteData, long LBA, int LBCount) throws ATADeviceException;

	public abstract CopyBuffer ReadSectors(int allocationCount, long LBA, int LBCount, IOMode mode, int timeOut, boolean useReadLong) throws ATADeviceException;

	// the drive's file is opened for each transfer: nothing stays open
	public void Close(int deviceID)
	{
	}
}
