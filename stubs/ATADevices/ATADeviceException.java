// Stand-in for the unit's ATADevices.ATADeviceException: a disk or image file the unit cannot work with
package ATADevices;

public class ATADeviceException extends Exception
{
	public ATADeviceException(String message)
	{
		super(message);
	}
}
