// Stands in for de.waldheinz.fs.exfat.NodeEntry of the waldheinz fs library (outside code no registry serves): a directory entry naming a file
package de.waldheinz.fs.exfat;

public final class NodeEntry
{
	private final NodeFile __File;

	NodeEntry(NodeFile file)
	{
		__File = file;
	}

	public NodeFile getFile()
	{
		return __File;
	}
}
