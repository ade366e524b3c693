/*
 * Transfer type whose nested listener receives start, progress and completion callbacks for a
 * transfer.
 */
package unnamed;

public interface Transfer
{
	interface TransferListener
	{
		void onStarted(Transfer transfer, int i);

		void onProgress(Transfer transfer, int i, float f);

		void onCompleted(Transfer transfer, int i);
	}
}
