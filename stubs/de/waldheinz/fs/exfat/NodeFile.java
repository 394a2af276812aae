// Stands in for de.waldheinz.fs.exfat.NodeFile of the waldheinz fs library (outside code no registry serves): a file's data through its exFAT entry set
package de.waldheinz.fs.exfat;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class NodeFile
{
	private final NodeDirectory __Directory;
	private final ExFatFileSystem __FileSystem;
	private final long __Index;
	private final ByteBuffer __Set;
	private long[] __Chain;
	private boolean __IsCached;

	NodeFile(NodeDirectory directory, long index, ByteBuffer set)
	{
		__Directory = directory;
		__FileSystem = directory.FileSystem();
		__Index = index;
		__Set = set;
	}

	String getName()
	{
		char[] name = new char[__Set.get(35) & 0xFF];
		for (int n = 0; n < name.length; n++)
			name[n] = __Set.getChar(66 + n / 15 * 32 + n % 15 * 2);
		return new String(name);
	}

	public long getLength()
	{
		return __Set.getLong(56);
	}

	private long ValidLength()
	{
		return __Set.getLong(40);
	}

	private boolean NoFatChain()
	{
		return (__Set.get(33) & 2) != 0;
	}

	public boolean getIsCached()
	{
		return __IsCached;
	}

	public void setCached()
	{
		__IsCached = true;
	}

	public void readAllocatedChain() throws IOException
	{
		__Chain = __FileSystem.ReadChain(__Set.getInt(52) & 0xFFFFFFFFL, getLength(), NoFatChain());
	}

	private long[] Chain() throws IOException
	{
		if (__Chain == null || !__IsCached)
			readAllocatedChain();
		return __Chain;
	}

	// bytes past the valid data length read as zeros
	public void read(long offset, ByteBuffer dest, int size) throws IOException
	{
		if (offset < 0 || offset + size > getLength())
			throw new EOFException("Read past the end of " + getName());
		int valid = (int) Math.max(0, Math.min(size, ValidLength() - offset));
		__FileSystem.Io(Chain(), offset, dest.slice(dest.position(), valid), false);
		for (int n = valid; n < size; n++)
			dest.put(dest.position() + n, (byte) 0);
		dest.position(dest.position() + size);
	}

	public void write(long offset, ByteBuffer src, int size) throws IOException
	{
		if (offset < 0)
			throw new IOException("Negative offset");
		if (offset + size > getLength())
			Grow(offset + size);
		ByteBuffer zeros = ByteBuffer.allocate(0x10000);
		for (long pos = ValidLength(); pos < offset; pos += zeros.limit())
			__FileSystem.Io(Chain(), pos, zeros.clear().limit((int) Math.min(zeros.capacity(), offset - pos)), true);
		__FileSystem.Io(Chain(), offset, src.slice(src.position(), size), true);
		src.position(src.position() + size);
		__Set.putLong(40, Math.max(ValidLength(), offset + size));
	}

	// new clusters stay contiguous (NoFatChain) while they can, else all are chained in the FAT
	void Grow(long length) throws IOException
	{
		long[] chain = Chain();
		long clusterSize = __FileSystem.getBootSector().getBytesPerCluster();
		int count = (int) ((length + clusterSize - 1) / clusterSize);
		if (count > chain.length)
		{
			long[] added = __FileSystem.Allocate(count - chain.length, chain.length == 0 ? 2 : chain[chain.length - 1] + 1);
			long[] all = Arrays.copyOf(chain, count);
			System.arraycopy(added, 0, all, chain.length, added.length);
			boolean contiguous = true;
			for (int n = 1; n < count; n++)
				contiguous &= all[n] == all[n - 1] + 1;
			if (!contiguous)
				__FileSystem.WriteChain(all, NoFatChain() ? 0 : Math.max(0, chain.length - 1));
			__Set.put(33, (byte) (contiguous ? 3 : 1)).putInt(52, (int) all[0]);
			__Chain = all;
		}
		__Set.putLong(56, length);
	}

	public void flushNodeValue() throws IOException
	{
		int sum = 0;
		for (int n = 0; n < __Set.capacity(); n++)
			if (n != 2 && n != 3)
				sum = ExFatFileSystem.Hash(sum, __Set.get(n));
		__Set.putShort(2, (short) sum);
		__Directory.Io(__Index * 32, __Set.duplicate().clear(), true);
	}
}
