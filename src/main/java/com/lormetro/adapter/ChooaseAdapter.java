/*
 * RecyclerView adapter that shows a list of AreaBean entries as selectable rows. Each row shows
 * ghName and a status label derived from ghStatus. Styling follows the status: closed and sold-out
 * rows are greyed out, while open rows are green-outlined, or filled green when isChecked is set.
 * Only open rows get a click listener, which forwards the bound position to the OnClickLitener
 * registered through setOnClickLitener. refresh swaps in a new list and redraws every row.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.bean.AreaBean;

import java.util.List;

public class ChooaseAdapter extends RecyclerView.Adapter{

    /**
     * Backing list read on every bind and by getItemCount; refresh replaces the reference instead
     * of copying entries.
     */
    private List<AreaBean> areaList;
    private Context context;

    public ChooaseAdapter(Context _context, List<AreaBean> areaList){
        this.context = _context;
        this.areaList = areaList;
    }

    /**
     * Callback for taps on open rows; it receives the position the row was bound at.
     */
    public interface OnClickLitener {
        void onClick(int position);
    }

    private OnClickLitener onClickLitener;

    public void refresh(List<AreaBean> list){
        this.areaList = list;
        // Rebinds every visible row, so a changed isChecked or ghStatus in the new list shows at
        // once.
        notifyDataSetChanged();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_area, parent, false);
        return new CViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

    	((CViewHolder)holder).name.setText(areaList.get(position).ghName);
            
            // A ghStatus outside 0–2, such as 3, gets the 状态异常 label and matches none of the
            // styling branches below, so it gets no listener and keeps whatever colors its
            // recycled view last had.
            if(areaList.get(position).ghStatus==0){
            	((CViewHolder)holder).status.setText("已关闭");
            }else if(areaList.get(position).ghStatus==1){
            	((CViewHolder)holder).status.setText("开放中");
            }else if(areaList.get(position).ghStatus==2){
            	((CViewHolder)holder).status.setText("已售完");
            }else{
            	((CViewHolder)holder).status.setText("状态异常");
            }
            
            // A recycled row may hold an open row's listener; only open rows set one again below.
            ((CViewHolder)holder).ll_all.setOnClickListener(null);
            //0已关闭;1开放中;2已售完
            if(areaList.get(position).ghStatus==0){//已关闭
            	((CViewHolder)holder).ll_all.setBackgroundResource(R.drawable.strole_all2);
            	((CViewHolder)holder).ll_all.setBackgroundColor(Color.parseColor("#cccccc"));
        		((CViewHolder)holder).image.setBackgroundResource(R.mipmap.bj_house_grey);
        		((CViewHolder)holder).name.setTextColor(Color.parseColor("#ffffff"));
        		((CViewHolder)holder).status.setTextColor(Color.parseColor("#ffffff"));
            }else if(areaList.get(position).ghStatus==2){//已售完
            	((CViewHolder)holder).ll_all.setBackgroundColor(Color.parseColor("#cccccc"));
        		((CViewHolder)holder).image.setBackgroundResource(R.mipmap.bj_house_white);
        		((CViewHolder)holder).name.setTextColor(Color.parseColor("#ffffff"));
        		((CViewHolder)holder).status.setTextColor(Color.parseColor("#ffffff"));
            }else if(areaList.get(position).ghStatus==1){//开放中
                    // The adapter never changes isChecked, so the caller must update the bean and
                    // call refresh to change the fill. For example, an open row with isChecked
                    // true gets a #58972c background with white text.
                    if(areaList.get(position).isChecked){
                    	((CViewHolder)holder).ll_all.setBackgroundColor(Color.parseColor("#58972c"));
                		((CViewHolder)holder).image.setBackgroundResource(R.mipmap.bj_house_white);
                		((CViewHolder)holder).name.setTextColor(Color.parseColor("#ffffff"));
                		((CViewHolder)holder).status.setTextColor(Color.parseColor("#ffffff"));
                    }else{
                    	((CViewHolder)holder).ll_all.setBackgroundResource(R.drawable.stroke_all);
                		((CViewHolder)holder).image.setBackgroundResource(R.mipmap.bj_house_green);
                		((CViewHolder)holder).name.setTextColor(Color.parseColor("#58972c"));
                		((CViewHolder)holder).status.setTextColor(Color.parseColor("#58972c"));
                    }
                    
                    
                    ((CViewHolder)holder).ll_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The null check lets rows be tapped before any listener is
                            // registered; position is the value captured when this row was bound.
                            if (onClickLitener != null)
                            {
                                onClickLitener.onClick(position);
                            }
                        }
                    });

            }

    }

    @Override
    public int getItemCount() {
        return areaList.size();
    }

    public void setOnClickLitener(OnClickLitener onClickLitener){
        this.onClickLitener = onClickLitener;
    }

    /**
     * Holds the four views of item_choose_area, looked up once for each created view.
     */
    class CViewHolder extends RecyclerView.ViewHolder {

    	LinearLayout ll_all;
        ImageView image;
        TextView name;
        TextView status;
        public CViewHolder(View view) {
            super(view);
            ll_all=(LinearLayout)view.findViewById(R.id.ll_all);
            image=(ImageView) view.findViewById(R.id.image);
            name=(TextView) view.findViewById(R.id.name);
            status=(TextView)view.findViewById(R.id.status);
        }
    }

}
