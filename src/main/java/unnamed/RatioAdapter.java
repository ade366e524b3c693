/*
 * RecyclerView adapter that lists every entry of AspectRatios.ratios as a checkable icon and label
 * with one selected index. Binding sizes each icon from the ratio's dp size, marks the selected
 * row, and stores both the position and the holder as view tags. A click checks the tapped row
 * directly, records the new index, and rebinds the old row so it unchecks. It then reports the
 * index to the listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.widget.CheckableImageView;

public class RatioAdapter extends RecyclerView.Adapter implements View.OnClickListener
{
	public interface OnRatioSelectListener
	{
		void onSelectRatio(int index);
	}

	@NonNull
	private final AspectRatio[] ratios = AspectRatios.ratios;

	private int selectedIndex;
	private OnRatioSelectListener listener;

	/**
	 * When true, the original ratio shows a "free" label; the one-argument constructor leaves it
	 * false.
	 */
	private boolean freeMode;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindRatioHolder((RatioViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createRatioHolder(parent, viewType);
	}

	class RatioViewHolder extends RecyclerView.ViewHolder
	{
		private final ViewGroup.LayoutParams layoutParams;

		private final CheckableImageView icon;
		private final AppCompatCheckedTextView name;

		RatioViewHolder(View itemView)
		{
			super(itemView);

			this.icon = (CheckableImageView) itemView.findViewById(butterknife.R.id.icon);
			this.name = (AppCompatCheckedTextView) itemView.findViewById(R.id.name);

			layoutParams = icon.getLayoutParams();
		}
	}

	public RatioAdapter(OnRatioSelectListener listener)
	{
		this.listener = listener;
	}

	public RatioAdapter(boolean freeMode, OnRatioSelectListener listener)
	{
		this.freeMode = freeMode;
		this.listener = listener;
	}

	/**
	 * Only stores the index and makes no notify call, so callers must refresh the list themselves.
	 */
	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}

	public RatioViewHolder createRatioHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new RatioViewHolder(inflater.inflate(R.layout.item_ratio, parent, false));
	}

	public void bindRatioHolder(RatioViewHolder holder, int position)
	{
		AspectRatio ratio = ratios[position];

		if(ratio.name != null)
		{
			holder.name.setText(ratio.name);
		}
		else
		{
			holder.name.setText(ratio.nameRes);
		}

		// Runs after the normal label is set, so it overrides that label.
		if(freeMode && ratio == AspectRatios.originalRatio)
		{
			holder.name.setText(com.jalralin.instashot.R.string.free);
		}

		holder.icon.setImageResource(ratio.iconRes);

		holder.itemView.setTag(position);
		holder.itemView.setTag(R.id.tagID_obj, holder);

		boolean checked = (selectedIndex == position);
		holder.icon.setChecked(checked);
		holder.name.setChecked(checked);

		// For 16:9, the icon becomes 58 by 33 dp, converted to pixels.
		holder.layoutParams.width = DisplayUtils.dpToPx(holder.itemView.getContext(), ratio.width);
		holder.layoutParams.height = DisplayUtils.dpToPx(holder.itemView.getContext(), ratio.height);

		holder.itemView.setOnClickListener(this);

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
		// Only the first item gets a start margin, equal to its end margin; every other item's
		// start margin is zero.
		lp.setMarginStart((position == 0) ? lp.getMarginEnd() : 0);
	}

	@Override
	public int getItemCount()
	{
		return ratios.length;
	}

	@Override
	public void onClick(View v)
	{
		Integer position = (Integer) v.getTag();
		if(position == null)
		{
			return;
		}

		RatioViewHolder holder = (RatioViewHolder) v.getTag(R.id.tagID_obj);
		if(holder != null)
		{
			// The tapped row is checked directly because setSelected only notifies the previous
			// row.
			holder.icon.setChecked(true);
			holder.name.setChecked(true);
		}

		setSelected(position);

		listener.onSelectRatio(position);
	}

	/**
	 * Selecting the current index again does nothing.
	 */
	private void setSelected(int index)
	{
		if(selectedIndex != index)
		{
			int previous = selectedIndex;
			selectedIndex = index;
			notifyItemChanged(previous);
		}
	}
}
