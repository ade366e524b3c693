/*
 * Null check that throws NullPointerException with the given message and otherwise returns its
 * argument.
 */
package unnamed;

public final class Preconditions
{
	public static <T> T requireNonNull(T reference, String message)
	{
		if(reference == null)
		{
			throw new NullPointerException(message);
		}

		return reference;
	}
}
