// Stands in for de.waldheinz.fs.exfat.ExFatFileSystem of the waldheinz fs library (outside code no registry serves): an exFAT volume with its FAT, allocation bitmap and up-case table
package de.waldheinz.fs.exfat;

import de.waldheinz.fs.BlockDevice;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class ExFatFileSystem
{
	private static final long EndOfChain = 0xFFFFFFFFL;

	private final BlockDevice __Device;
	private final ExFatSuperBlock __BootSector;
	private final char[] __Upcase = new char[0x10000];
	private byte[] __Bitmap;
	private long[] __BitmapChain;
	private final NodeDirectory __Root;

	private ExFatFileSystem(BlockDevice device) throws IOException
	{
		__Device = device;
		__BootSector = new ExFatSuperBlock(Read(0, 512));
		for (int c = 0; c < __Upcase.length; c++)
			__Upcase[c] = (char) c;
		__Root = new NodeDirectory(this, ReadChain(__BootSector.RootDirCluster, -1, false), true);
		if (__Bitmap == null)
			throw new IOException("No allocation bitmap in the root directory");
	}

	public static ExFatFileSystem read(BlockDevice device) throws IOException
	{
		return new ExFatFileSystem(device);
	}

	public ExFatSuperBlock getBootSector()
	{
		return __BootSector;
	}

	public NodeDirectory getRoot()
	{
		return __Root;
	}

	private ByteBuffer Read(long offset, int size) throws IOException
	{
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		__Device.read(offset, b);
		return b.clear();
	}

	private long GetFat(long cluster) throws IOException
	{
		return Read(__BootSector.FatOffset + cluster * 4, 4).getInt(0) & 0xFFFFFFFFL;
	}

	private boolean IsCluster(long cluster)
	{
		return cluster >= 2 && cluster < __BootSector.ClusterCount + 2;
	}

	// the clusters holding length bytes from first (length < 0: up to the end of the FAT chain)
	long[] ReadChain(long first, long length, boolean contiguous) throws IOException
	{
		long cs = __BootSector.getBytesPerCluster();
		int count = length < 0 ? Integer.MAX_VALUE : (int) ((length + cs - 1) / cs);
		long[] chain = new long[length < 0 ? 1 : count];
		long cluster = first;
		int n = 0;
		for (; n < count && IsCluster(cluster); n++)
		{
			if (n == chain.length)
				chain = Arrays.copyOf(chain, n * 2);
			chain[n] = cluster;
			cluster = contiguous ? cluster + 1 : GetFat(cluster);
		}
		if (length >= 0 && n < count || length < 0 && cluster != EndOfChain)
			throw new IOException("Broken cluster chain from cluster " + first);
		return Arrays.copyOf(chain, n);
	}

	void WriteChain(long[] chain, int from) throws IOException
	{
		ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
		for (int n = from; n < chain.length; n++)
		{
			b.clear();
			b.putInt(0, (int) (n + 1 < chain.length ? chain[n + 1] : EndOfChain));
			__Device.write(__BootSector.FatOffset + chain[n] * 4, b);
		}
	}

	// reads or writes buf at pos bytes into the data of a cluster chain
	void Io(long[] chain, long pos, ByteBuffer buf, boolean write) throws IOException
	{
		long cs = __BootSector.getBytesPerCluster();
		while (buf.hasRemaining())
		{
			int first = (int) (pos / cs);
			long inCluster = pos % cs;
			int last = first;
			while (last + 1 < chain.length && chain[last + 1] == chain[last] + 1 && (last - first + 1) * cs - inCluster < buf.remaining())
				last++;
			int size = (int) Math.min(buf.remaining(), (last - first + 1) * cs - inCluster);
			ByteBuffer part = buf.slice(buf.position(), size);
			long offset = __BootSector.ClusterHeapOffset + (chain[first] - 2) * cs + inCluster;
			if (write)
				__Device.write(offset, part);
			else
				__Device.read(offset, part);
			buf.position(buf.position() + size);
			pos += size;
		}
	}

	void SetBitmap(long first, long length) throws IOException
	{
		__BitmapChain = ReadChain(first, length, false);
		__Bitmap = new byte[(int) length];
		Io(__BitmapChain, 0, ByteBuffer.wrap(__Bitmap), false);
	}

	void SetUpcase(long first, long length) throws IOException
	{
		ByteBuffer table = ByteBuffer.allocate((int) length).order(ByteOrder.LITTLE_ENDIAN);
		Io(ReadChain(first, length, false), 0, table, false);
		table.flip();
		// 0xFFFF and a count: that many characters map to themselves
		for (int c = 0; table.remaining() >= 2 && c < __Upcase.length; )
		{
			char u = table.getChar();
			if (u == 0xFFFF && table.remaining() >= 2)
				c += table.getChar();
			else
				__Upcase[c++] = u;
		}
	}

	String Upcase(String name)
	{
		char[] chars = name.toCharArray();
		for (int n = 0; n < chars.length; n++)
			chars[n] = __Upcase[chars[n]];
		return new String(chars);
	}

	private boolean IsFree(long cluster)
	{
		return (__Bitmap[(int) ((cluster - 2) >> 3)] & (1 << ((cluster - 2) & 7))) == 0;
	}

	private long FreeRun(long from, int count)
	{
		int run = 0;
		for (long c = Math.max(from, 2); c < __BootSector.ClusterCount + 2; c++)
		{
			run = IsFree(c) ? run + 1 : 0;
			if (run == count)
				return c - count + 1;
		}
		return -1;
	}

	// marks count free clusters used: a contiguous run from hint or elsewhere if there is one
	long[] Allocate(int count, long hint) throws IOException
	{
		long[] clusters = new long[count];
		long start = FreeRun(hint, count);
		if (start < 0)
			start = FreeRun(2, count);
		int n = 0;
		for (long c = start < 0 ? 2 : start; n < count && c < __BootSector.ClusterCount + 2; c++)
			if (IsFree(c))
				clusters[n++] = c;
		if (n < count)
			throw new IOException("No free space on the exFAT volume");
		for (long c : clusters)
			__Bitmap[(int) ((c - 2) >> 3)] |= (byte) (1 << ((c - 2) & 7));
		int from = (int) ((clusters[0] - 2) >> 3);
		int to = (int) ((clusters[count - 1] - 2) >> 3) + 1;
		Io(__BitmapChain, from, ByteBuffer.wrap(__Bitmap, from, to - from), true);
		return clusters;
	}

	static int Hash(int hash, int b)
	{
		return ((((hash & 1) << 15) | (hash >>> 1)) + (b & 0xFF)) & 0xFFFF;
	}
}
