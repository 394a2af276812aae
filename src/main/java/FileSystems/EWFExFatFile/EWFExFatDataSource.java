/*
 * Adapts an exFAT NodeFile to the IDataSource interface, turning byte-offset reads and writes into
 * calls on that file. IOExceptions from read and write are swallowed and reported as a count of 0,
 * while flushing rethrows them unchecked.
 */
package FileSystems.EWFExFatFile;

import common.dataSources.IDataSource;

import de.waldheinz.fs.exfat.NodeFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public class EWFExFatDataSource implements IDataSource {
    private final NodeFile __File;

    public EWFExFatDataSource(NodeFile file) {
        __File = file;
    }

    @Override
    public long Size() {
        return __File.getLength();
    }

    @Override
    public int Read(@NotNull ByteBuffer dstBuffer, long offset) {
        try {
            // The whole remaining span is requested, and this same count is returned as the number
            // of bytes read.
            final var readSize = dstBuffer.remaining();
            //noinspection ConstantConditions
            __File.read(offset, dstBuffer, readSize);
            return readSize;
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public int Write(@NotNull ByteBuffer srcBuffer, long offset) {
        try {
            final var writeSize = srcBuffer.remaining();
            // A slice is handed to the write so srcBuffer's own position stays put; whatever the
            // slice has left unconsumed is subtracted to get the count written.
            final var slice = srcBuffer.slice();
            //noinspection ConstantConditions
            __File.write(offset, slice, writeSize);
            return writeSize - slice.remaining();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public void Flush() {
        try {
            __File.flushNodeValue();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws Exception {
        Flush();
    }
}
