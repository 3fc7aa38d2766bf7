/*
 * One row of the category list: two text views found by ButterKnife show a TimbreCategoryItem's
 * local and foreign names, and both are marked selected together with the item. Taps report the
 * row's adapter position to the OnTimbreCategoryClickListener passed to create, which
 * TimbreCategoryAdapter supplies as itself.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnonor.sing.R;

public class TimbreCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.timbre_category_local_name)
    TextView localNameView;
    @BindView(R.id.timbre_category_foreign_name)
    TextView foreignNameView;

    /**
     * The listener is assigned after the click handler is installed, but clicks can only arrive
     * once the constructor has returned.
     */
    private TimbreCategoryViewHolder(View itemView, OnTimbreCategoryClickListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        this.listener = listener;
    }

    private OnTimbreCategoryClickListener listener;

    /**
     * Inflates item_timbre_category without attaching it to parent, because RecyclerView adds the
     * row itself.
     */
    public static TimbreCategoryViewHolder create(ViewGroup parent, OnTimbreCategoryClickListener listener) {
        return new TimbreCategoryViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_timbre_category, parent, false),
                listener);
    }

    public void bind(TimbreCategoryItem item) {
        localNameView.setText(item.getLocalizedName());
        foreignNameView.setText(item.getForeignName());
        localNameView.setSelected(item.selected);
        foreignNameView.setSelected(item.selected);
    }

    @Override
    public void onClick(View v) {
        // Reports getAdapterPosition unchanged, which may be NO_POSITION during removal; the
        // listener ignores that.
        listener.onTimbreCategoryClick(getAdapterPosition());
    }

    public interface OnTimbreCategoryClickListener {
        void onTimbreCategoryClick(int position);
    }
}
