/*
 * A plain RecyclerView adapter that shows each string in items in the tv_title view of an
 * item_detail row. Taps are reported to an optional listener by position. The listener is attached
 * when a row is bound, so rows bound before setOnItemClickListener is called get no tap handler
 * until they are bound again.
 */
package com.cyrovia.rr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.R;

import java.util.List;

public class DetailRecyclerViewAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<String> items;

    public DetailRecyclerViewAdapter(Context context, List<String> items) {
        super();
        this.context = context;
        this.items = items;
    }
    
    public OnItemClickListener clickListener;
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates DetailViewHolder instances.
        DetailViewHolder holder = (DetailViewHolder) viewHolder;
        holder.textView.setText(items.get(position));
        if(clickListener != null) {
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time, so it is only accurate while
                    // items is unchanged or the row has been rebound since.
                    clickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail,
                viewGroup, false);
        return new DetailViewHolder(view);
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public DetailViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
