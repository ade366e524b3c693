/*
 * When a Firebase Remote Config fetch succeeds, activates the fetched values, rebuilds the
 * AppConfig JSON and updates the server domain. A failed fetch changes nothing.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class RemoteConfigFetchListener implements OnCompleteListener<Void>
{
	@Override
	public void onComplete(@NonNull Task<Void> task)
	{
		if(task.isSuccessful())
		{
			// Activation comes first so that the reads after it see the new values.
			FirebaseRemoteConfig.getInstance().activateFetched();
			AppConfig.initConfig();
			AppConfig.fetchServerDomain();
		}
	}
}
