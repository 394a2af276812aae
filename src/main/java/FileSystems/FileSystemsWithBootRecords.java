package FileSystems;

public record FileSystemsWithBootRecords(FileSystem[] FileSystems, byte[][] BootRecords)
{
}
