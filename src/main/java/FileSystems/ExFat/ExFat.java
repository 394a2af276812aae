package FileSystems.ExFat;

import ATADevices.ATADisk;

import FileSystems.FileSystem;

import de.waldheinz.fs.exfat.ExFatFileSystem;
import de.waldheinz.fs.exfat.NodeDirectory;
import de.waldheinz.fs.exfat.NodeFile;

import java.io.IOException;

public class ExFat extends FileSystem
{
	private final ExFatFileSystem __FileSystem;

	public ExFat(ATADisk disk, long startLBA) throws IOException
	{
		super(disk, startLBA);
		__FileSystem = ExFatFileSystem.read(new DiskBlockDevice(disk, startLBA));
	}

	public ExFatFileSystem FileSystem()
	{
		return __FileSystem;
	}

	public NodeDirectory Root()
	{
		return __FileSystem.getRoot();
	}

	public NodeFile GetOrCreateFile(String name, long size) throws IOException
	{
		if (Root().hasEntry(name))
			return Root().getEntry(name).getFile();
		try
		{
			return Root().createFile(name, size);
		}
		catch (IOException ex)
		{
			throw new ExFatFileCreationException(ex.getMessage());
		}
	}
}
