// Stands in for de.waldheinz.fs.exfat.NodeDirectory of the waldheinz fs library (outside code no registry serves): an exFAT directory and the entry sets of its files
package de.waldheinz.fs.exfat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NodeDirectory
{
	private final ExFatFileSystem __FileSystem;
	private final long[] __Chain;
	private final long __Capacity;
	private final Map<String, NodeEntry> __Entries = new HashMap<>();
	private long __End;

	NodeDirectory(ExFatFileSystem fileSystem, long[] chain, boolean isRoot) throws IOException
	{
		__FileSystem = fileSystem;
		__Chain = chain;
		__Capacity = chain.length * fileSystem.getBootSector().getBytesPerCluster() / 32;
		List<NodeFile> files = new ArrayList<>();
		ByteBuffer entry = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
		for (__End = 0; __End < __Capacity; __End++)
		{
			Io(__End * 32, entry.clear(), false);
			int type = entry.get(0) & 0xFF;
			if (type == 0)
				break;
			long first = entry.getInt(20) & 0xFFFFFFFFL;
			long length = entry.getLong(24);
			if (type == 0x81 && isRoot)
				fileSystem.SetBitmap(first, length);
			else if (type == 0x82 && isRoot)
				fileSystem.SetUpcase(first, length);
			else if (type == 0x85)
			{
				ByteBuffer set = ByteBuffer.allocate(32 * (1 + (entry.get(1) & 0xFF))).order(ByteOrder.LITTLE_ENDIAN);
				Io(__End * 32, set, false);
				if ((set.get(32) & 0xFF) == 0xC0)
					files.add(new NodeFile(this, __End, set));
				__End += set.capacity() / 32 - 1;
			}
		}
		for (NodeFile file : files)
			__Entries.put(fileSystem.Upcase(file.getName()), new NodeEntry(file));
	}

	ExFatFileSystem FileSystem()
	{
		return __FileSystem;
	}

	void Io(long pos, ByteBuffer buf, boolean write) throws IOException
	{
		__FileSystem.Io(__Chain, pos, buf, write);
	}

	public boolean hasEntry(String name)
	{
		return __Entries.containsKey(__FileSystem.Upcase(name));
	}

	public NodeEntry getEntry(String name)
	{
		return __Entries.get(__FileSystem.Upcase(name));
	}

	// a File entry, a Stream Extension entry and File Name entries of 15 characters each
	public NodeFile createFile(String name, long size) throws IOException
	{
		String upcased = __FileSystem.Upcase(name);
		int secondaries = 1 + (name.length() + 14) / 15;
		if (name.isEmpty() || name.length() > 255 || hasEntry(name))
			throw new IOException("Cannot create the file " + name);
		if (__End + secondaries + 1 > __Capacity)
			throw new IOException("The directory is full");
		ByteBuffer set = ByteBuffer.allocate(32 * (secondaries + 1)).order(ByteOrder.LITTLE_ENDIAN);
		LocalDateTime now = LocalDateTime.now();
		int time = (now.getYear() - 1980) << 25 | now.getMonthValue() << 21 | now.getDayOfMonth() << 16
				| now.getHour() << 11 | now.getMinute() << 5 | now.getSecond() / 2;
		set.put(0, (byte) 0x85).put(1, (byte) secondaries).putShort(4, (short) 0x20);
		set.putInt(8, time).putInt(12, time).putInt(16, time);
		set.put(32, (byte) 0xC0).put(33, (byte) 1).put(35, (byte) name.length());
		int hash = 0;
		for (int n = 0; n < name.length(); n++)
		{
			hash = ExFatFileSystem.Hash(ExFatFileSystem.Hash(hash, upcased.charAt(n)), upcased.charAt(n) >> 8);
			set.put(64 + n / 15 * 32, (byte) 0xC1).putChar(66 + n / 15 * 32 + n % 15 * 2, name.charAt(n));
		}
		set.putShort(36, (short) hash);
		NodeFile file = new NodeFile(this, __End, set);
		file.Grow(size);
		file.flushNodeValue();
		__End += secondaries + 1;
		__Entries.put(upcased, new NodeEntry(file));
		return file;
	}
}
