/*
 * Turns clicks on one view into onNext(null) emissions for an RxJava subscriber. The view's click
 * listener is installed on subscribe and cleared on unsubscribe.
 */
package unnamed;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

final class ClickOnSubscribe implements Observable.OnSubscribe
{
	final View view;

	@Override
	public void call(Object t)
	{
		subscribe((Subscriber<? super Void>) t);
	}

	ClickOnSubscribe(View view)
	{
		this.view = view;
	}

	public void subscribe(final Subscriber<? super Void> subscriber)
	{
		// Throws when called off the main thread, because view listeners must be set there.
		MainThreadSubscription.verifyMainThread();

		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!subscriber.isUnsubscribed())
				{
					subscriber.onNext(null);
				}
			}
		};

		// Unsubscribing sets the view's click listener to null, which also removes any listener
		// set on that view afterwards.
		subscriber.add(new MainThreadSubscription()
		{
			@Override
			protected void onUnsubscribe()
			{
				view.setOnClickListener(null);
			}
		});

		view.setOnClickListener(listener);
	}
}
