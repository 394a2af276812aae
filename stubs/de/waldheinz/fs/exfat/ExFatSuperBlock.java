// Stands in for de.waldheinz.fs.exfat.ExFatSuperBlock of the waldheinz fs library (outside code no registry serves): the exFAT main boot sector
package de.waldheinz.fs.exfat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class ExFatSuperBlock
{
	final long FatOffset;
	final long ClusterHeapOffset;
	final long ClusterCount;
	final long RootDirCluster;
	private final int __ClusterShift;

	ExFatSuperBlock(ByteBuffer b) throws IOException
	{
		byte[] name = new byte[8];
		b.get(3, name);
		int sectorShift = b.get(108);
		int clusterShift = sectorShift + b.get(109);
		if (!new String(name, StandardCharsets.US_ASCII).equals("EXFAT   ") || b.getShort(510) != (short) 0xAA55
				|| sectorShift < 9 || sectorShift > 12 || clusterShift > 25)
			throw new IOException("Not an exFAT boot sector");
		FatOffset = (b.getInt(80) & 0xFFFFFFFFL) << sectorShift;
		ClusterHeapOffset = (b.getInt(88) & 0xFFFFFFFFL) << sectorShift;
		ClusterCount = b.getInt(92) & 0xFFFFFFFFL;
		RootDirCluster = b.getInt(96) & 0xFFFFFFFFL;
		__ClusterShift = clusterShift;
	}

	public long getBytesPerCluster()
	{
		return 1L << __ClusterShift;
	}
}
