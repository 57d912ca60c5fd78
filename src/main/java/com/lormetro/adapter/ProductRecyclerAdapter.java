/*
 * Renders a vertical list of greenhouse products, each row holding a strip of plot views built by
 * hand on every bind. The user's plot selections live in choosedArea, one Boolean list per
 * product, indexed like that product's plots. Tapping a plot toggles its flag in place and
 * restyles just that plot, so callers read selections back through getData without any notify.
 * Tapping a plot's image starts PlayActivity with the stored key and token, and the product header
 * opens GardenDetailsActivity. refreshItem swaps in a new selection structure and rebinds every
 * row.
 */
package com.lormetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetro.R;
import com.lormetro.activity.GardenDetailsActivity;
import com.lormetro.bean.GreenhousesLandsF;
import com.lormetro.third.video.PlayActivity;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class ProductRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The outer index is the product position and the inner index the plot within it.
     * onBindViewHolder unboxes these flags, so every product needs a list at least as long as its
     * plots, with no null entries.
     */
    private List<ArrayList<Boolean>> choosedArea = new ArrayList<ArrayList<Boolean>>();
    private ArrayList<GreenhousesLandsF.GreenhousesLands.FarmProductLogic> farmProductLogic;
    /**
     * key and token are used here only to be passed unchanged to PlayActivity for every plot
     * video.
     */
    private final String key;
    private final String token;
    /**
     * Prefix for the title given to the video player.
     */
    private final String name;

    public ProductRecyclerAdapter(String key, String token, Context context, List<ArrayList<Boolean>> choosedArea, ArrayList<GreenhousesLandsF.GreenhousesLands.FarmProductLogic> farmProductLogic, String name) {
        this.key = key;
        this.token = token;
        this.context = context;
        this.choosedArea = choosedArea;
        this.farmProductLogic = farmProductLogic;
        this.name = name;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but attachToRoot false, because RecyclerView attaches the view
        // itself; passing the parent lets the layout's params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        return new CViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((CViewHolder) holder).toProductD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the product's gId, and its pId under the extra name pageId, to the
                // details screen.
                Intent intent = new Intent(context, GardenDetailsActivity.class);
                intent.putExtra("gId", farmProductLogic.get(position).gId);
                intent.putExtra("pageId", farmProductLogic.get(position).pId);
                context.startActivity(intent);
            }
        });
        // INVISIBLE rather than GONE keeps the label's space in the layout, so rows with and
        // without a label line up.
        if (TextUtils.isEmpty(farmProductLogic.get(position).label)) {
            ((CViewHolder) holder).label.setVisibility(View.INVISIBLE);
        } else {
            ((CViewHolder) holder).label.setVisibility(View.VISIBLE);
            ((CViewHolder) holder).label.setText(farmProductLogic.get(position).label);
        }
        ((CViewHolder) holder).name.setText(farmProductLogic.get(position).sqname);
        ((CViewHolder) holder).plantnumber.setText("可种" + farmProductLogic.get(position).plantnumber + "种菜");
        ((CViewHolder) holder).price.setText("￥" + farmProductLogic.get(position).price + "元");
        // These locals alias the model and selection lists, so the click handlers below read and
        // write the shared data, not copies.
        final ArrayList<GreenhousesLandsF.GreenhousesLands.FarmProductLogic.FarmGreenhousesLandLogics> farmGreenhousesLandLogics = farmProductLogic.get(position).farmGreenhousesLandLogics;
        final ArrayList<Boolean> chooseds = choosedArea.get(position);
        ((CViewHolder) holder).views.removeAllViews();

        // The strip is cleared before the loop because a recycled holder still contains the plot
        // views of the product it showed before; without the clear, plots would pile up.
        for (int x = 0; x < farmGreenhousesLandLogics.size(); x++) {
            final int landIndex = x;
            // Each plot uses the same item_land layout and title stacking as LandAdapter, drawing
            // title1 and then title2 one character per line.
            View itemView = View.inflate(context, R.layout.item_land, null);
            final ImageView index = (ImageView) itemView.findViewById(R.id.index);
            final RelativeLayout rl_bg = (RelativeLayout) itemView.findViewById(R.id.rl_bg);
            final TextView isCheckd = (TextView) itemView.findViewById(R.id.isCheckd);
            TextView landName = (TextView) itemView.findViewById(R.id.name);
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(farmGreenhousesLandLogics.get(x).title1)) {
                stringBuilder.append(farmGreenhousesLandLogics.get(x).title1).append("\n");
            }
            if (!TextUtils.isEmpty(farmGreenhousesLandLogics.get(x).title2)) {
                for (int y = 0; y < farmGreenhousesLandLogics.get(x).title2.length(); y++) {
                    if (y == farmGreenhousesLandLogics.get(x).title2.length() - 1) {
                        stringBuilder.append(farmGreenhousesLandLogics.get(x).title2.charAt(y));
                    } else {
                        stringBuilder.append(farmGreenhousesLandLogics.get(x).title2.charAt(y)).append("\n");
                    }
                }
            }
            landName.setText(stringBuilder.toString());
            // Any non-zero landStatus marks the plot sold: its views are disabled so neither tap
            // handler runs, and its selection flag is left untouched.
            if (farmGreenhousesLandLogics.get(x).landStatus != 0) {
                index.setEnabled(false);
                isCheckd.setEnabled(false);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    isCheckd.setBackgroundDrawable(null);
                } else {
                    isCheckd.setBackground(null);
                }
                isCheckd.setText("已售");
                rl_bg.setEnabled(false);
                rl_bg.setBackgroundResource(R.drawable.shape_corner9);
            } else {
                index.setEnabled(true);
                isCheckd.setEnabled(true);
                rl_bg.setEnabled(true);
                // Only unsold plots show the selection state; x indexes chooseds directly, so a
                // shorter selection list throws here.
                if (chooseds.get(x)) {
                    isCheckd.setBackgroundResource(R.mipmap.bj_circle_select);
                    rl_bg.setBackgroundResource(R.drawable.shape_corner10);
                } else {
                    isCheckd.setBackgroundResource(R.mipmap.bj_circle_none);
                    rl_bg.setBackgroundResource(R.drawable.shape_corner8);
                }
            }
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty or null playUrl shows a notice instead of opening the player;
                    // watermark and vId are passed along unchanged.
                    if (TextUtils.isEmpty(farmGreenhousesLandLogics.get(landIndex).playUrl)){
                        Toast.makeText(context,"暂无视频",Toast.LENGTH_SHORT).show();
                    }else{
                        // The display name is the product name followed by both plot titles, with
                        // no separators; a null title adds nothing.
                        String names=name+(farmGreenhousesLandLogics.get(landIndex).title1==null?"":farmGreenhousesLandLogics.get(landIndex).title1)+(farmGreenhousesLandLogics.get(landIndex).title2==null?"":farmGreenhousesLandLogics.get(landIndex).title2);
                        int watermark = farmGreenhousesLandLogics.get(landIndex).watermark;
                        String vId = farmGreenhousesLandLogics.get(landIndex).vId;
                        PlayActivity.startPlayActivity(context, key, token, farmGreenhousesLandLogics.get(landIndex).playUrl,names, watermark, vId);
                    }
                }
            });
            rl_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag in the shared list and restyles only this plot, with no
                    // notify, so the change survives later rebinds and is what getData returns.
                    if (chooseds.get(landIndex)) {
                        chooseds.set(landIndex, false);
                        isCheckd.setBackgroundResource(R.mipmap.bj_circle_none);
                        rl_bg.setBackgroundResource(R.drawable.shape_corner8);
                    } else {
                        chooseds.set(landIndex, true);
                        isCheckd.setBackgroundResource(R.mipmap.bj_circle_select);
                        rl_bg.setBackgroundResource(R.drawable.shape_corner10);
                    }
                }
            });
            ((CViewHolder) holder).views.addView(itemView);
        }
    }

    @Override
    public int getItemCount() {
        Log.e("totalNum", farmProductLogic.size() + ".");
        return farmProductLogic.size();
    }

    /**
     * Replaces the whole selection structure and rebinds all rows, discarding any toggles made in
     * the previous structure unless the caller passes that same list back.
     */
    public void refreshItem(List<ArrayList<Boolean>> choosedArea) {
        Log.e("totalNum", choosedArea.toString() + ".");
        this.choosedArea = choosedArea;
        Log.e("totalNum", this.choosedArea.toString() + ".");
        notifyDataSetChanged();
    }

    /**
     * Returns the live list the toggles write into, not a snapshot.
     */
    public List<ArrayList<Boolean>> getData() {
        return choosedArea;
    }

    /**
     * ViewHolder
     */
    class CViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout toProductD;
        private final TextView label, name, plantnumber, price;
        private final LinearLayout views;
        private final HorizontalListView land;

        /**
         * Looks up the row's views once; views is the container the plot strip is rebuilt into on
         * each bind.
         */
        public CViewHolder(View view) {
            super(view);
            toProductD = (LinearLayout) view.findViewById(R.id.toProductD);
            label = (TextView) view.findViewById(R.id.label);
            name = (TextView) view.findViewById(R.id.name);
            plantnumber = (TextView) view.findViewById(R.id.plantnumber);
            price = (TextView) view.findViewById(R.id.price);
            views = (LinearLayout) view.findViewById(R.id.views);
            land = (HorizontalListView) view.findViewById(R.id.land);

        }
    }

    /**
     * 定义Item点击事件
     */
    private OnClickLitener onClickLitener;

    public void setOnClickLitener(OnClickLitener onClickLitener) {
        this.onClickLitener = onClickLitener;
    }

    public interface OnClickLitener {
        void onProductClick(int position);
    }

}
