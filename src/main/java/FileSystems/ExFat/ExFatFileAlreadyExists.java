package FileSystems.ExFat;

import java.io.IOException;

public class ExFatFileAlreadyExists extends IOException
{
	public ExFatFileAlreadyExists(String message)
	{
		super(message);
	}
}
