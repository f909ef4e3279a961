/*
 * Adapts a list of strings to a RecyclerView, one text row per entry, and reports taps to an
 * optional listener by position.
 */
package com.fx5531.ffx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fx5531.listener.OnItemClickListener;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder>{
    /**
     * Kept by reference, so entries the caller adds or removes appear after the adapter is
     * notified.
     */
    List<String> list;

    LayoutInflater inflater=null;
    OnItemClickListener onItemClickListener;

    /**
     * 构造方法，传入数据
     * @param list
     */
    public ItemAdapter(List<String> list, Context context) {
        this.list = list;
        inflater=LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View view = inflater.inflate(R.layout.item_type,null);
        return new ItemViewHolder(view);
    }


    /**
     * A new click listener is set on each bind, replacing the one a recycled row had before.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        //绑定数据
        holder.bindView(list.get(position));

        //设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    // Passes the position captured when this row was bound; taps do nothing until
                    // setOnItemClickListener has been called.
                    onItemClickListener.onItemClick(position);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        //返回Item总条数
        return list.size();
    }



    /**
     * Holds the row's TextView, so binding does not repeat the view lookup.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        //内部类，绑定控件
        private TextView textView;
        public ItemViewHolder(View view){
            super(view);
            textView = view.findViewById(R.id.textView);
        }
        public void bindView(String item){
            textView.setText(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        //设置点击事件的监听
        this.onItemClickListener=onItemClickListener;
    }
}
