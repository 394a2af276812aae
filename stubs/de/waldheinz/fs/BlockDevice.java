// Stands in for de.waldheinz.fs.BlockDevice of the waldheinz fs library (outside code no registry serves): the bytes of a volume
package de.waldheinz.fs;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface BlockDevice
{
	void read(long devOffset, ByteBuffer dest) throws IOException;

	void write(long devOffset, ByteBuffer src) throws IOException;
}
