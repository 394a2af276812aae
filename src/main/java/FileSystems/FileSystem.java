package FileSystems;

import ATADevices.ATADisk;

public class FileSystem
{
	protected final ATADisk __Disk;
	protected final long __StartLBA;

	public FileSystem(ATADisk disk, long startLBA)
	{
		__Disk = disk;
		__StartLBA = startLBA;
	}
}
