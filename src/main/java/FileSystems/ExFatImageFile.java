/*
 * Presents one file inside a single-partition exFAT volume on an ATA disk as a sector-addressed
 * image. The constructor locates the volume and starts with no file bound. OpenFile,
 * OpenOrCreateEmpty and CreateFromEmpty bind __File by name, and the sector command factories
 * refuse to work until one is bound. Raw sector I/O multiplies LBA and sector count by the fixed
 * sector size to get a byte offset and length, then reads or writes the node file directly.
 */
package FileSystems;

import ATADevices.ATADeviceException;
import ATADevices.ATADisk;
import ATADevices.Commands.ReadSectorsCommand;
import ATADevices.Commands.WriteSectorsCommand;
import ATADevices.Enums.IOMode;
import ATADevices.ImageFile.ImageFile;

import Common.AtolaLogger;
import Common.Buffers.CopyBuffer;
import Common.DiskResultWithData;

import FileSystems.ExFat.ExFATForeignFormatException;
import FileSystems.ExFat.ExFat;
import FileSystems.ExFat.ExFatFileCreationException;

import de.waldheinz.fs.exfat.NodeFile;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ExFatImageFile extends ImageFile  implements AutoCloseable
{

	


	/**
	 * Volume found on the underlying disk; GetExFatOnDisk reuses it when it is handed this object.
	 */
	private ExFat __ExFat;

	private boolean __NewFile;
	private NodeFile __File;
	/**
	 * Bytes per sector, used to turn LBA and counts into byte positions and to check the file
	 * length in SectorCount.
	 */
	private final int __SectorSize;
	
	public ExFatImageFile(ATADisk underlyingDisk, int sectorSize) throws ATADeviceException, IOException
	{
		super(underlyingDisk, "ExFatImageFile");
		this.RefreshExfat();
		
		if (__ExFat == null)
			throw new ATADeviceException("Cannot get ExFat! on disk");
		__FileName = null;
		SetNewFile();
		
		__SectorSize = sectorSize;
	}
	
	private void RefreshExfat() throws ATADeviceException, ExFATForeignFormatException
	{
		__ExFat = GetExFatOnDisk(__UnderlyingDisk);
	}
	
	private void SetNewFile() 
	{
		__File = null;
		__NewFile = true;
	}
	
	/**
	 * Looks up fileName in the volume's root and binds it, returning its byte length, or -1 when
	 * the volume or entry is missing or any Throwable occurs. The allocated cluster chain is read
	 * only the first time a node is marked cached.
	 */
	private long CheckPrepareGetLength(String fileName, boolean rescanExFat)
	{
		if (fileName == null)
			throw new IllegalArgumentException("fileName == null");
		try 
		{ 
			if (rescanExFat)
				__ExFat = GetExFatOnDisk(__UnderlyingDisk);
			// the lookup uses the asked file name
			if (__ExFat == null || !__ExFat.Root().hasEntry(fileName))
				return -1;
			if (rescanExFat)
				RefreshExfat();
			__File = __ExFat.Root().getEntry(fileName).getFile();
			if (!__File.getIsCached())
			{
				__File.setCached();
				__File.readAllocatedChain();
			}
			// From here on the object no longer counts as a new file, even when the length is 0.
			__NewFile = false;
			return __File.getLength();
		} 
		catch (Throwable ex) 
		{}
		return -1;
		
	}

	protected NodeFile GetFile()
	{
		return __File;
	}
	

	@Override
	public WriteSectorsCommand CreateWriteSectorsCommand(CopyBuffer copyBuffer, long LBA, int LBCount, int timeout)
	{
		// Commands are built only once a file is bound; otherwise UnsupportedOperationException is
		// thrown.
		if (HasFile())
		{
			if (copyBuffer == null)
				throw new IllegalArgumentException("copyBuffer");
			return new WriteSectorsCommand(this, copyBuffer, LBA, LBCount, timeout);
		}
		throw new UnsupportedOperationException("File is not created!");
	}



	@Override
	public WriteSectorsCommand CreateWriteSectorsCommand(byte[] byteData, long LBA, int LBCount, int timeout)
	{
		if (HasFile())
		{
			if (byteData == null)
				throw new IllegalArgumentException("byteData");
			return new WriteSectorsCommand(this, byteData, LBA, LBCount, timeout);
		}
		throw new UnsupportedOperationException("File is not created!");
	}



	@Override
	public ReadSectorsCommand CreateReadSectorsCommand(long LBA, int LBCount, IOMode mode, int timeout, boolean useReadLong, int allocationCount)
	{
		if (HasFile())
		{
			ReadSectorsCommand command = new ReadSectorsCommand(this);
			command.Set(LBA, LBCount, mode, timeout, useReadLong, allocationCount);
			return command;
		}
		throw new UnsupportedOperationException("File is not created!");
	}

	@Override
	public DiskResultWithData WriteSectors(CopyBuffer copyBuffer, long LBA, int LBCount, int timeout) throws ATADeviceException
	{
		WriteSectorsCommand command = CreateWriteSectorsCommand(copyBuffer, LBA, LBCount, timeout);
		command.run();
		return command.Result();
	}

	@Override
	public DiskResultWithData WriteSectors(byte[] byteData, long LBA, int LBCount) throws ATADeviceException
	{
		WriteSectorsCommand command = CreateWriteSectorsCommand(byteData, LBA, LBCount, 20000);
		command.run();
		return command.Result();
	}
	
	
	@Override
	public CopyBuffer ReadSectors(long LBA, int LBCount, IOMode mode, int timeOut) throws ATADeviceException
	{
		// Defaults to useReadLong true and an allocation count of 1.
		ReadSectorsCommand command = CreateReadSectorsCommand(LBA, LBCount, mode, timeOut, true, 1);
		command.run();
		return command.Result();
	}
	
	@Override
	public CopyBuffer ReadSectors(int allocationCount, long LBA, int LBCount, IOMode mode, int timeOut, boolean useReadLong) throws ATADeviceException
	{
		ReadSectorsCommand command = CreateReadSectorsCommand(LBA, LBCount, mode, timeOut, useReadLong, allocationCount);
		command.run();
		return command.Result();
	}
	
	
	
	
	
	@Override
	public int DoWriteSectors(ByteBuffer buffer, int deviceId, boolean LBA48Supported, long LBA, int LBCount)
	{
		// duplicate() gives the file its own position and limit, leaving the caller's buffer
		// untouched.
		synchronized (buffer)
		{
			try 
			{
				// With 512-byte sectors, LBA 10 and LBCount 8 write 4096 bytes starting at byte
				// 5120. The length is an int product, so LBCount times the sector size must fit in
				// an int.
				__File.write(LBA * __SectorSize, buffer.duplicate(), LBCount * __SectorSize);
				// Returns 0 on success and -1 after logging any Throwable.
				return 0;
			} catch (Throwable e) 
			{
				AtolaLogger.Write(e); 
			}
			return -1;
		}
	}
	
	@Override
	public int DoReadSectors(ByteBuffer buffer, int deviceId, boolean LBA48Supported, boolean useDMA, long LBA, int LBCount, int timeout)
	{
		try 
		{
			// Same LBA-to-byte mapping as DoWriteSectors, without the buffer lock.
			__File.read(LBA * __SectorSize, buffer.duplicate(), LBCount * __SectorSize);
			return 0;
		} catch (Throwable e) 
		{
			AtolaLogger.Write(e); 
		}
		return -1;
	}
	
	
	
	
	/**
	 * Returns the cached volume when disk is an ExFatImageFile that already has one. Otherwise it
	 * analyzes the disk and accepts exactly one file system, which must be exFAT with
	 * 0x2000000-byte clusters. Anything else raises ExFATForeignFormatException.
	 */
	public static ExFat GetExFatOnDisk(ATADisk disk) throws ATADeviceException, ExFATForeignFormatException
	{
		if (disk == null)
			throw new IllegalArgumentException("disk == null");
		if (disk instanceof ExFatImageFile && ((ExFatImageFile)disk).__ExFat != null)
			return ((ExFatImageFile)disk).__ExFat;
		// get file systems with boot records
		FileSystemsWithBootRecords fsb = DiskAnalyzer.Analyze(disk, true);
		if (fsb.FileSystems().length > 1)
			throw new ExFATForeignFormatException("Device has more than one partition");
		if (fsb.FileSystems().length == 1)
		{
			FileSystem fs = fsb.FileSystems()[0];
			try
			{
				ExFat exFat = (ExFat)fs;
				// only 32 MiB clusters are accepted
				if (exFat.FileSystem().getBootSector().getBytesPerCluster() != 0x2000000) 
					throw new ExFATForeignFormatException("Wrong cluster size. Please format disk using 65536 cluster size.");
				return exFat;
			}
			catch (ClassCastException ex)
			{
				AtolaLogger.WriteError(ex);
				throw new ExFATForeignFormatException("No exFAT partition on disk");
			}
		}
		throw new ExFATForeignFormatException("Device has no partitions");
		
	}
	
	public boolean OpenFile(String fileName)
	{
		if (fileName == null)
			throw new IllegalArgumentException("fileName == null");
		__FileName = fileName;
		// Only a positive length counts as opened, so an empty existing file, a missing one or a
		// failed lookup all return false.
		return CheckPrepareGetLength(__FileName, false)  > 0;
	
	}
	
	
	public boolean OpenOrCreateEmpty(String fileName) throws IOException, ATADeviceException
	{
		boolean isOpen = OpenFile(fileName);
		// Clears any binding left by a zero-length match.
		if (!isOpen)
			SetNewFile();
		// True means the caller must create the file, the opposite of isOpen.
		return !isOpen;
	}
	
	public void CreateFromEmpty(long fileSize) throws IOException
	{
		if (!HasFile())
		{
			// Uses the name stored by OpenFile; nothing happens when a file is already bound.
			__File = __ExFat.GetOrCreateFile(__FileName, fileSize);
			__NewFile = false;
			// A created file whose length differs from fileSize is rejected.
			if (__File.getLength() != fileSize)
				throw new ExFatFileCreationException("Requested size does not match actual size of created file!");
		}
	}
	
	
	/**
	 * This public lookup always rescans the volume from disk first.
	 */
	public long CheckPrepareGetLength(String fileName)
	{
		return CheckPrepareGetLength(fileName, true);
	}
	
	
	public boolean IsNewFile()
	{
		return __NewFile;
	}
	
	public boolean HasFile() 
	{
		return __File != null;
	}
	
	@Override
	public int SectorSize()
	{
		return __SectorSize;
	}
	
	@Override
	public long SectorCount()
	{
		if (__File == null)
			return 0;
		// The length must be a whole number of sectors: 1048576 bytes at 512 gives 2048 sectors,
		// and any remainder throws.
		if (__File.getLength() % (__SectorSize) != 0)
			throw new UnsupportedOperationException("File is not " + __SectorSize + " bytes aligned!");
		return __File.getLength() / __SectorSize;
	}

	public long GetFileLength()
	{
		// Needs a bound file, since __File is used without a null check.
		return __File.getLength();
	}

	@Override
	public void close() throws Exception
	{
		// Nothing is flushed when no file is bound.
		if (__File != null)
			__File.flushNodeValue();
	}
}
