/*
 * Renders a list of strings as single text rows and reports taps by position through an optional
 * OnItemClickListener. The list passed in is held directly, so a caller that changes it must
 * notify the adapter itself.
 */
package com.cyrovia.md5.app.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;

import java.util.List;

public class DetailRecyclerViewAdapter extends RecyclerView.Adapter{

    public Context context;
    public List<String> items;
    public OnItemClickListener itemClickListener;

    public DetailRecyclerViewAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.detail_recyler_item, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        viewHolder.titleView.setText(items.get(position));
        // A listener set after rows are bound reaches only rows bound later; rows already on
        // screen get it when they are rebound.
        if (this.itemClickListener != null) {
            viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, not the live adapter position.
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            // Expects the row layout to contain a TextView with id name.
            titleView = itemView.findViewById(R.id.name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
