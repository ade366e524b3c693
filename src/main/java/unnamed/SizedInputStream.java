/*
 * Wraps another stream and passes read, skip, mark, reset, close and markSupported straight to it.
 * The one exception is available, which returns the fixed length given at construction.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class SizedInputStream extends InputStream
{
	private final InputStream inputStream;
	private final int length;

	public SizedInputStream(InputStream inputStream, int length)
	{
		this.inputStream = inputStream;
		this.length = length;
	}

	@Override
	public int available()
	{
		// The value does not shrink as bytes are read: after reading 100 bytes of a stream sized
		// 500, it still returns 500.
		return length;
	}

	@Override
	public void close() throws IOException
	{
		inputStream.close();
	}

	@Override
	public void mark(int readLimit)
	{
		inputStream.mark(readLimit);
	}

	@Override
	public int read() throws IOException
	{
		return inputStream.read();
	}

	@Override
	public int read(byte[] buffer) throws IOException
	{
		return inputStream.read(buffer);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException
	{
		return inputStream.read(buffer, offset, count);
	}

	@Override
	public void reset() throws IOException
	{
		inputStream.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException
	{
		return inputStream.skip(byteCount);
	}

	@Override
	public boolean markSupported()
	{
		return inputStream.markSupported();
	}
}
