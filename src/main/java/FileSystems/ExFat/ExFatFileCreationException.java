package FileSystems.ExFat;

import java.io.IOException;

public class ExFatFileCreationException extends IOException
{
	public ExFatFileCreationException(String message)
	{
		super(message);
	}
}
