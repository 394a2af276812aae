/*
 * Exposes an EWF image kept as a file on an exFAT volume of an ATA disk. It acts both as a factory
 * that opens or creates segment files by extension and as a sector device that passes reads and
 * writes to the attached EWF data source. The base name is fixed when the object is built, and
 * Open and Create switch the current segment extension. SetImageFile must be called before any
 * sector I/O, size query, hash update or close, since all of these use the stored data source.
 */
package FileSystems.EWFExFatFile;

import ATADevices.ATADeviceException;
import ATADevices.ATADisk;

import Common.AtolaLogger;

import FileSystems.ExFat.ExFatFileAlreadyExists;
import FileSystems.ExFatImageFile;

import common.ByteBufferKt;
import common.dataSources.IDataSource;
import common.dataSources.IDataSourceFactory;

import imageFiles.ewf.EWFImageFileDataSource;
import imageFiles.ewf.MaxSegmentSize;
import imageFiles.ewf.exceptions.internal.EWFInvalidIoException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class EWFExFatFile extends ExFatImageFile implements IDataSourceFactory {

    private final String __FileName;
    private String __LastExtension = "E01";
    private EWFImageFileDataSource __ImageFile;

    public EWFExFatFile(ATADisk underlyingDisk, String fileName) throws ATADeviceException, IOException {
        super(underlyingDisk, underlyingDisk.SectorSize());
        // Cuts the name at its last dot, so "case.E01" becomes "case". A name with no dot makes
        // lastIndexOf return -1, and substring then throws.
        __FileName = fileName.substring(0, fileName.lastIndexOf('.'));
    }

    @Override
    @NotNull
    public IDataSource Open(@NotNull String extension) throws IOException {
        try {
            if (!OpenFile(__FileName + "." + extension))
                throw new FileNotFoundException();
            // Set only after the file opens, so FileName reports the segment last opened or
            // created.
            __LastExtension = extension;
            //noinspection ConstantConditions
            return new EWFExFatDataSource(GetFile());
        } catch (Exception ex) {
            // Any failure, including the FileNotFoundException above, is rethrown as a plain
            // IOException that carries no cause.
            throw new IOException();
        }
    }

    @Override
    @NotNull
    public IDataSource Create(@NotNull String extension) throws IOException {
        try {
            if (!OpenOrCreateEmpty(__FileName + "." + extension))
                throw new ExFatFileAlreadyExists(__FileName + "." + extension + " is already exist");
            __LastExtension = extension;
            // The new empty file is set up with the disk's own sector size.
            CreateFromEmpty(SectorSize());
            return new EWFExFatDataSource(GetFile());
        } catch (ATADeviceException ex) {
            // Only ATADeviceException is converted here.
            throw new IOException();
        }
    }

    @Override
    public void Delete() {
        // No op
    }

    @Override
    public void close() {
        __ImageFile.close();
    }

    @Override
    public void Close(int deviceID) {
        super.Close(deviceID);
    }

    @Override
    public String FileName() {
        return __FileName + "." + __LastExtension;
    }

    public void SetImageFile(EWFImageFileDataSource imageFile) {
        __ImageFile = imageFile;
    }

    public EWFImageFileDataSource GetImageFile() {
        return __ImageFile;
    }


    @Override
    public int DoReadSectors(ByteBuffer buffer, int deviceId, boolean LBA48Supported, boolean useDMA, long LBA, int LBCount, int timeout) {
        try {
            // The limit covers LBCount whole sectors, for example 8 sectors of 512 bytes give
            // 4096, and the byte offset is LBA times the sector size.
            buffer.limit(LBCount * this.SectorSize());
            __ImageFile.Read(buffer, LBA * this.SectorSize());
            return 0;
        } catch (Throwable e) {
            AtolaLogger.Write(e);
        }
        // Returns 0 on success and -1 after logging any throwable.
        return -1;
    }

    @Override
    public int DoWriteSectors(ByteBuffer buffer, int deviceId, boolean LBA48Supported, long LBA, int LBCount) {
        try {
            // Unlike the read path, the buffer is rewound before the limit is set.
            buffer.position(0);
            buffer.limit(LBCount * this.SectorSize());
            __ImageFile.Write(buffer, LBA * this.SectorSize());
            return 0;
        } catch (Throwable e) {
            // Invalid-I/O errors return -1 without being logged.
            if (e instanceof EWFInvalidIoException)
                return -1;
            AtolaLogger.Write(e);
        }
        return -1;
    }

    @Override
    public long SectorCount() {
        // Rounds up so that a partial last sector counts: a size of 1000 bytes with 512-byte
        // sectors gives 2.
        return (long) Math.ceil((double) __ImageFile.Size() / this.SectorSize());
    }

    @Override
    public long CheckPrepareGetLength(String fileName) {
        return __ImageFile.Size();
    }

    public void SetHashes(String md5String, String sha1String) {
        byte[] md5 = null;
        byte[] sha1 = null;
        // A null string leaves that hash null when it is passed on.
        if (md5String != null)
            md5 = ByteBufferKt.EncodeHex(md5String);
        if (sha1String != null)
            sha1 = ByteBufferKt.EncodeHex(sha1String);
        __ImageFile.SetHashes(md5, sha1);
        __ImageFile.Flush();
    }

    public boolean IsTheSameFile(String filename) {
        if (filename.length() < 3)
            return false;
        if (!filename.contains("."))
            return false;
        int pointPosition = filename.indexOf('.');
        int itPointPosition = this.FileName().indexOf('.');
        if (pointPosition != itPointPosition)
            return false;
        // Compares the names up to one character past the first dot, ignoring case, so "Case.E02"
        // matches "case.E01" because both reduce to "case.e".
        return filename.substring(0, pointPosition + 2).toLowerCase().equals(this.FileName().toLowerCase().substring(0, itPointPosition + 2));
    }

    public long SegmentSize() {
        // Reports the data source's segment size when it is segmented, and otherwise the Unlimited
        // value.
        return __ImageFile.getIsSegmented() ? __ImageFile.getSegmentSize() : MaxSegmentSize.Unlimited.INSTANCE.getValue();
    }
}
