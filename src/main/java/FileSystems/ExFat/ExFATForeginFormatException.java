package FileSystems.ExFat;

import java.io.IOException;

public class ExFATForeginFormatException extends IOException
{
	public ExFATForeginFormatException(String message)
	{
		super(message);
	}
}
