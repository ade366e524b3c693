/*
 * Turns BaseItemTouchListener into a single tap callback: every tap becomes onItemClick and all
 * long presses are dropped.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sends item child clicks to onItemClick and ignores every long-press callback.
 */
public abstract class WallRecyclerTouchListener extends BaseItemTouchListener {

	@Override
	public void onItemChildClick(RecyclerView.Adapter adapter, View view, int position) {
		// Any tap the base listener reports, on a registered child or on the row itself, arrives
		// here with the view it found.
		onItemClick(adapter, view, position);
	}

	public abstract void onItemClick(RecyclerView.Adapter adapter, View view, int position);

	@Override
	public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {

	}

	@Override
	public void onItemChildLongClick(RecyclerView.Adapter adapter, View view, int position) {

	}

	@Override
	public void onItemLongPressed(RecyclerView.Adapter adapter, View view, int position) {

	}
}
