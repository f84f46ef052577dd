/*
 * Feeds a grid with one cell per online media item, showing the item's title and a thumbnail.
 * Cells are recycled through a ViewHolder stored as the view's tag. Thumbnails come from the
 * application's ThumbLoader, either at once or later through a callback tagged with the cell's
 * position.
 */
package com.midelin.xiha.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelin.xiha.R;
import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;

import java.util.ArrayList;
import java.util.List;

public class OnlineCategoryGridadapter extends BaseAdapter {
    private List<OnlineMediaItem> mList;
    private LayoutInflater inflater;

    private XihaApplication mApp;

    /**
     * position records which list entry a recycled cell currently shows, so a late thumbnail
     * callback for an older position is ignored.
     */
    class ViewHolder {
        public ImageView image;
        public TextView title;
        public int position;
    }

    /**
     * The context must be an Activity whose Application is a XihaApplication, or the casts fail.
     */
    public OnlineCategoryGridadapter(Context context) {
        inflater = LayoutInflater.from(context);
        mApp = (XihaApplication) ((Activity) context).getApplication();
    }

    /**
     * Stores a reference to the given list, not a copy.
     */
    public void updateInfo(ArrayList<OnlineMediaItem> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list, as before updateInfo is first called, gives an empty grid.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.online_category_grid_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.online_catefory_grid_item_image);

            // The image is fixed at 250 by 250 pixels and centred, and this is set only when a
            // cell is first inflated.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, 250);
            lp.gravity = Gravity.CENTER;
            holder.image.setLayoutParams(lp);

            holder.title = (TextView) convertView.findViewById(R.id.online_catefory_grid_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder viewHolder = holder;
        viewHolder.position = position;

        // A non-null return is a bitmap ready now; null means the thumbnail is still loading. The
        // callback acts only while the row still shows this position: it sets the bitmap, or
        // shows the placeholder.
        Bitmap result = mApp.getThumbLoader().loadData(mList.get(position), new ThumbLoader.LoadedCallback() {
            @Override
            public void run(OnlineMediaItem data, Bitmap result, int tag) {
                if (result != null && tag == viewHolder.position) {
                    viewHolder.image.setImageBitmap(result);
                } else if (tag == viewHolder.position) {
                    viewHolder.image.setImageResource(R.drawable.xiha_default);
                }
            }
        }, position);

        // Shows the placeholder at once when the bitmap is not ready, so a recycled cell does not
        // keep showing the previous item's image.
        if (result != null) {
            viewHolder.image.setImageBitmap(result);
        } else {
            viewHolder.image.setImageResource(R.drawable.xiha_default);
        }

        viewHolder.title.setText(mList.get(position).getTitle());

        return convertView;
    }

}
