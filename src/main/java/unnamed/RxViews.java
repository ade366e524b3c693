package unnamed;

import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import rx.Observable;

public final class RxViews
{
	/**
	 * Create an observable of click events on {@code view}.
	 * <p>
	 * <em>Warning:</em> The created observable keeps a strong reference to {@code view}. Unsubscribe to free this reference.
	 *
	 * @param view The view instance to observe.
	 * @return An observable of click events.
	 */
	@CheckResult
	public static
	@NonNull
	Observable<Void> clicks(@NonNull View view)
	{
		// The view is checked at call time, so a null fails here rather than on subscribe.
		Preconditions.requireNonNull(view, "view == null");
		return Observable.create(new ClickOnSubscribe(view));
	}
}
