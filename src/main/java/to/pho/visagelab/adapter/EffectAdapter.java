/*
 * Binds a list of effects to rows that show each effect's picture and name, and marks at most one
 * row as selected. setEffects and setItemSelected both rebind every row through
 * notifyDataSetChanged. A click on a row is forwarded, with its holder, to the listener given by
 * setOnItemClickListener. getItemData gives the effect at a position, or null when the position is
 * out of range.
 */
package to.pho.visagelab.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import to.pho.visagelab.model.Effect;
import to.pho.visagelab_pro.R;

/**
 * The effects of one group, each as its picture and short name; the selected one is marked.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Starts empty, so the count is 0 until setEffects is called.
     */
    private List<Effect> mEffects = Collections.emptyList();
    /**
     * -1 when no item is selected.
     */
    private int mSelectedPosition = -1;
    private OnItemClickListener mOnItemClickListener;

    public EffectAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setEffects(@NonNull List<Effect> effects) {
        // The given list is kept by reference and is not copied.
        mEffects = effects;
        notifyDataSetChanged();
    }

    public void setItemSelected(int position) {
        mSelectedPosition = position;
        // Rebinding every row clears the mark on the previously selected row as well.
        notifyDataSetChanged();
    }

    @Nullable
    public Effect getItemData(int position) {
        // Out-of-range positions, such as -1 for no selection or size() itself, give null instead
        // of throwing.
        return position >= 0 && position < mEffects.size() ? mEffects.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mEffects.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The click listener is set once per holder, not on every bind, and passes the holder so
        // the receiver can read the holder's current position.
        final ViewHolder holder = new ViewHolder(mInflater.inflate(R.layout.effect_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Effect effect = mEffects.get(position);
        holder.image.setImageResource(effect.getDrawableResId());
        holder.name.setText(effect.getUiNameResId());
        // Every bind sets the flag, so a recycled row never keeps an old mark; with -1 no row is
        // marked.
        holder.itemView.setSelected(position == mSelectedPosition);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.effectImage);
            name = (TextView) itemView.findViewById(R.id.effectName);
        }
    }
}
