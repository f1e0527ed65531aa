/*
 * Shows selected local image paths as thumbnails, followed by one trailing add tile. The item
 * count is the number of paths plus one, or one when the list is null. Tapping the add tile starts
 * MultiImageSelectorActivity with the current selection filled in. Tapping a photo calls the
 * optional OnItemClickLitener with the item view and position. The adapter only reads mSelectPath
 * and starts the selector with startActivity, so no selection result comes back through this
 * adapter.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsara.util.ImageUtil;
import com.ixsara.v5yibao.R;

import java.io.File;
import java.util.ArrayList;

import multi.image.selector.MultiImageSelectorActivity;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyViewHolder> {

    /**
     * Only rows bound after this call get a photo listener; rows already on screen keep none until
     * they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnItemClickLitener mOnItemClickLitener;
    private Context mContext;

    public PhotoAdapter(Context context, ArrayList<String> selectPath) {
        mContext = context;
        mSelectPath = selectPath;
    }

    private ArrayList<String> mSelectPath;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_photo, null);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The last position is always the add tile, e.g. two paths give a count of 3, so positions
        // 0 and 1 are photos and 2 is the tile.
        if (position == getItemCount() - 1) {
            holder.mIvItemPhoto.setImageResource(R.drawable.btn_upload_photo_bg);
            holder.mIvItemPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSelectActivity();
                }
            });
        } else {
            // A recycled holder may previously have been the add tile, so its image and click
            // listener are cleared before the photo is loaded.
            holder.mIvItemPhoto.setImageResource(-1);
            holder.mIvItemPhoto.setOnClickListener(null);
            // The file at this position is loaded through ImageUtil.getLocalImage with 300 by 300
            // arguments on each bind.
            holder.mIvItemPhoto.setImageBitmap(ImageUtil.getLocalImage(new File(mSelectPath.get(position)), 300, 300));
            if (mOnItemClickLitener != null) {
                holder.mIvItemPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time, so the reported index is the one this
                        // holder was last bound with.
                        mOnItemClickLitener.onItemClick(holder.mItemView, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 reserves the trailing add tile, so even a null or empty list shows one item.
        return mSelectPath == null ? 1 : mSelectPath.size() + 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvItemPhoto;
        private View mItemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mIvItemPhoto = (ImageView) itemView.findViewById(R.id.iv_item_photo);

        }
    }

    /**
     * Sets the camera option on, a limit of 10 images and mode 1, as the comments below describe.
     */
    private void startSelectActivity() {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 10);
        // 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者
        // 多选/MultiImageSelectorActivity.MODE_MULTI)
        intent.putExtra("select_count_mode", 1);
        // 默认选择图片,回填选项(支持String ArrayList)
        if (mSelectPath != null && mSelectPath.size() > 0) {
            // Passes the current paths only when there are some, so an empty selection opens with
            // nothing preselected.
            intent.putExtra("default_list", mSelectPath);
        }
        mContext.startActivity(intent);
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
