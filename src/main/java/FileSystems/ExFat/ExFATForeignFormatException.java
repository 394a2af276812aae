package FileSystems.ExFat;

import java.io.IOException;

public class ExFATForeignFormatException extends IOException
{
	public ExFATForeignFormatException(String message)
	{
		super(message);
	}
}
