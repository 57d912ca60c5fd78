/*
 * BaseAdapter for a grid of FarmGreenhousesLands plots that numbers each cell from 1 and styles it
 * by landStatus. Plots with status 0 are shown as selectable, with a circle that reflects
 * isChecked, and forward taps to the registered OnClickLitener. All other statuses are shown as
 * sold and made non-clickable. refresh replaces the list and redraws the grid; the caller owns
 * toggling isChecked.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormetro.R;
import com.lormetro.bean.AreaBean;

import java.util.ArrayList;
import java.util.List;

public class ChooaseGridAdapter extends BaseAdapter{

	private List<AreaBean.FarmGreenhousesLands> areaList;
	private Context mContext;
	
	public ChooaseGridAdapter(Context context, ArrayList<AreaBean.FarmGreenhousesLands> areaList){
		mContext=context;
		this.areaList=areaList;
	}
	
	public void refresh(List<AreaBean.FarmGreenhousesLands> list){
		areaList=list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		 // Views are inflated only when the grid offers no recycled view; the holder stored in the
		 // view's tag avoids repeated findViewById calls.
		 if (convertView == null){
			 holder=new ViewHolder();
			 convertView = View.inflate(mContext, R.layout.item_chooasegrid, null);
			 holder.rl_bg=(RelativeLayout)convertView.findViewById(R.id.rl_bg);
			 holder.index=(TextView)convertView.findViewById(R.id.index);
			 holder.status=(TextView)convertView.findViewById(R.id.status);
			 holder.isCheckd=(TextView)convertView.findViewById(R.id.isCheckd);
			 convertView.setTag(holder);
		 }else{
			 holder=(ViewHolder)convertView.getTag();
		 }
		 // The shown index is 1-based: position 0 displays "1" and position 11 displays "12".
		 holder.index.setText((position+1)+"");
		 
		 // Only landStatus 0 counts as available; any other value takes the sold branch.
		 if(areaList.get(position).landStatus==0){//可用
			 holder.rl_bg.setBackgroundResource(R.drawable.shape_corner);
			 holder.status.setText("可\n选");
			 holder.isCheckd.setVisibility(View.VISIBLE);
			 
			 // The circle image depends on isChecked alone, and this adapter never changes that
			 // flag.
			 if(areaList.get(position).isChecked){//选中
				 holder.isCheckd.setBackgroundResource(R.mipmap.bj_circle_select);
			 }else{//未选中
				 holder.isCheckd.setBackgroundResource(R.mipmap.bj_circle_none);
			 }
			 
			 holder.rl_bg.setClickable(true);
			 holder.rl_bg.setOnClickListener(new View.OnClickListener() {
			 	 @Override
			     public void onClick(View view) {
				     if (onClickLitener != null)
				        onClickLitener.onClick(position);
			      }
			 });
			 
		 }else{//已售
			 holder.rl_bg.setBackgroundResource(R.drawable.shape_corner4);
			 holder.status.setText("已\n售");
			 holder.isCheckd.setVisibility(View.GONE);
			 holder.rl_bg.setClickable(false);
		 }
		 
		 return convertView;
	}
	
    public interface OnClickLitener {
        void onClick(int position);
    }

    private OnClickLitener onClickLitener;
    
    /**
     * Holder of the most recently bound cell; getView reassigns it on every call.
     */
    private ViewHolder holder;
    
    public void setOnClickLitener(OnClickLitener onClickLitener){
        this.onClickLitener = onClickLitener;
    }

    static class ViewHolder {

    	RelativeLayout rl_bg;
        TextView index;
        TextView status;
        TextView isCheckd;
    }
    
}
