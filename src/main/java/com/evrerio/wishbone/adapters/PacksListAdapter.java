/*
 * Shows packs as square tiles in a RecyclerView whose height is set to fit one tile. Each tile has
 * the topic icon, a colour gradient, the pack name in capitals and a tick once the pack has been
 * swiped through. onCreateViewHolder sets the tile size and also resizes the parent; that size is
 * kept in a field the holders read when binding the name. Binding goes through setdata, which
 * calls each holder setter with the pack. A tap goes from the holder to onItemHolderClick and on
 * to the AdapterView-style listener. Swiped-to-end state comes from the PacksManager singleton,
 * not from the pack itself.
 */
package com.evrerio.wishbone.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.evrerio.wishbone.entity.packs.Pack;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;
import com.evrerio.wishboneapp.dataManagers.PacksManager;

import java.util.List;

public class PacksListAdapter extends RecyclerView.Adapter<PacksListAdapter.VerticalItemHolder> {

    private List<Pack> pItems;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Tile side in pixels given by the caller; 0 means a fifth of the screen width.
     */
    private int packItemSize  = 0;
    /**
     * Last computed tile side, set in onCreateViewHolder and read by setTxtPackName, so it is
     * valid only once a holder has been created.
     */
    private int size;

    public PacksListAdapter(List<Pack> pItems, AdapterView.OnItemClickListener onItemClickListener, int packItemSize) {
        this.pItems = pItems;
        this.mOnItemClickListener = onItemClickListener;
        this.packItemSize = packItemSize;
    }

    @Override
    public PacksListAdapter.VerticalItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pack, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();

        // For example, with packItemSize 0 on a screen 1080 pixels wide, the tile is 216 pixels
        // square.
        size = getItemMeasurement(parent);
        params.width = size;
        params.height = size;
        Log.d("PAI_SPL", "size : " +size);
        v.setLayoutParams(params);

        params = parent.getLayoutParams();

        // Parent height is the tile side plus 5 and 16 pixels plus 20dp; if 20dp is 60 pixels,
        // that gives 216 + 21 + 60 = 297. This runs for every new holder, so each creation sets
        // the height again.
        params.height = size + 5 + 16 + Utility.dpToPixel(20, parent.getResources());
        Log.d("PAI_SPL", "containerParams height  : " +params.height);
        parent.setLayoutParams(params);
        return new VerticalItemHolder(v, this);
    }

    private int getItemMeasurement(ViewGroup parent) {

        if(packItemSize == 0){
            // Integer division drops any remainder, so 1081/5 gives 216.
            return (int) (parent.getResources().getDisplayMetrics().widthPixels/5);
        }
        return packItemSize;
    }

    @Override
    public void onBindViewHolder(PacksListAdapter.VerticalItemHolder verticalItemHolder, int position) {
        Pack model = pItems.get(position);
        setdata(verticalItemHolder, model);

    }

    private void setdata(VerticalItemHolder verticalItemHolder, Pack model) {
        verticalItemHolder.setTxtPackName(model);
        verticalItemHolder.setImgPackBackground(model);
        verticalItemHolder.setTxtStatusIndicator(model);
        verticalItemHolder.setImgAllVoted(model);
        verticalItemHolder.setTag(model);
    }

    @Override
    public int getItemCount() {
        return pItems.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class VerticalItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private ImageView imgAllVoted;
        private TextView txtPackName;
        private SimpleDraweeView imgPackBackground;
        private TextView txtStatusIndicator;
        private PacksListAdapter mAdapter;
        private View viewGradient;
        private View viewDecoratePnl;

        public VerticalItemHolder(View itemView, PacksListAdapter adapter) {
            super(itemView);
            this.itemView = itemView;
            itemView.setOnClickListener(this);
            this.mAdapter = adapter;

            imgPackBackground = (SimpleDraweeView) itemView.findViewById(R.id.pack_image);
            imgAllVoted = (ImageView) itemView.findViewById(R.id.pack_tick);
            txtPackName = (TextView) itemView.findViewById(R.id.pack_label);
            txtStatusIndicator = (TextView) itemView.findViewById(R.id.pack_status);
            viewGradient = (View) itemView.findViewById(R.id.pack_gradient);
            viewDecoratePnl = (View) itemView.findViewById(R.id.pack_indicator);
        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(this);
        }

        public void setImgPackBackground(Pack pack) {
            if (pack == null) return;

            // The icon is loaded only when non-empty; otherwise a reused tile keeps its previous
            // image.
            if (pack.getTopic().getIcon() != null && !TextUtils.isEmpty(pack.getTopic().getIcon())) {
                imgPackBackground.setImageURI(pack.getTopic().getIcon());
            }

            PacksManager packsManager = PacksManager.getInstance();
            // This grey pair is used when the pack has been swiped to the end. Otherwise it is
            // replaced by the topic's top and bottom colours, which must be strings
            // Color.parseColor accepts, or it throws.
            int[] colors = { Color.parseColor("#B34A4A4A"), Color.parseColor("#B3151515") };
            if(packsManager.isPackSwipedEnd(pack.getId())){
                colors[0] = Color.parseColor("#B34A4A4A");
                colors[1] = Color.parseColor("#B3151515");
            }else{
                colors[0] = Color.parseColor(pack.getTopic().getTopColor());
                colors[1] = Color.parseColor(pack.getTopic().getBottomColor());
            }
            GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

            // Square corners, so the gradient fills the tile.
            gd1.setCornerRadius(0f);
            viewGradient.setBackground(gd1);

        }

        public void setImgAllVoted(Pack model) {

            if(PacksManager.getInstance().isPackSwipedEnd(model.getId())){
                imgAllVoted.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the tick's space, so the layout does not shift between packs.
                imgAllVoted.setVisibility(View.INVISIBLE);
            }
        }

        public void setTxtPackName(Pack model) {
            // A null name shows as empty text instead of "null".
            txtPackName.setText(model.getName() != null ? model.getName().toUpperCase() : "");

            // Matches the text box to the tile so the text can be sized to fill it.
            txtPackName.setWidth(size);
            txtPackName.setHeight(size);

            // Sets a floor of 6sp, so auto-resized text for long names shrinks no further than
            // that.
            if(txtPackName instanceof AutoResizeTextView){
                ((AutoResizeTextView)txtPackName).setMinTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, WishboneApplicaiton.getContxt().getResources().getDisplayMetrics()));
            }
        }

        public void setTxtStatusIndicator(Pack model) {

        }

        public void setTag(Pack model) {
            if (itemView == null) return;
            // The pack is stored on the tile so listeners can read it from the clicked view.
            itemView.setTag(model);
        }
    }

    private void onItemHolderClick(VerticalItemHolder itemHolder) {

        if (mOnItemClickListener != null) {
            // The parent argument is always null here; listeners get the tile view, its adapter
            // position and the holder's item id.
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }
}
