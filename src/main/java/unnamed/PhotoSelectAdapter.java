/*
 * Feeds a RecyclerView grid of image thumbnails whose file paths come from the static
 * Creat_Image_Folder.imagePaths list, and marks selected positions with a ring background.
 * Selection state lives in the SelectableAdapter base and is read through isSelected while
 * binding. Each PhotoViewHolder sizes its cell from the static displayMetrics. It forwards taps
 * and long presses on the image, by layout position, to the listener the adapter was built with.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.renvemex.screencapture.R;
import com.renvemex.screencapture.views.Creat_Image_Folder;

import java.io.File;

/**
 * 选择图片适配器
 */
public class PhotoSelectAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    /**
     * This is set by the constructor and read by PhotoViewHolder. An adapter must therefore
     * exist before any holder is made, and a newer adapter overwrites it.
     */
    public static DisplayMetrics displayMetrics;
    PhotoViewHolder.OnItemClickListener listener;
    public Context context;

    //构造函数
    public PhotoSelectAdapter(PhotoViewHolder.OnItemClickListener listener, Creat_Image_Folder gallery) {
        // The gallery serves as the Context for both the display metrics and Glide.
        this.context = gallery;
        this.listener = listener;
        displayMetrics = this.context.getResources().getDisplayMetrics();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder is a PhotoViewHolder and the cast in
        // onBindViewHolder holds.
        return 0;
    }

    @Override
    public int getItemCount() {
        // Positions index imagePaths directly, so any change to that list needs a matching
        // notify call.
        return Creat_Image_Folder.imagePaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_view_screen_a, parent, false),
                listener
        );
    }

    /**
     * Loads the thumbnail and either sets or clears the ring. Clearing is needed because a
     * recycled holder keeps the background from the row it last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        String pngPath = Creat_Image_Folder.imagePaths.get(position);
        //加载缩略图
        Glide.with(context).load(new File(pngPath)).into(photoHolder.photoView);

        //被选中的图片显示边框
        if (isSelected(position))
            photoHolder.photoLayout.setBackgroundResource(R.drawable.ring_background);
        else
            photoHolder.photoLayout.setBackgroundResource(0);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView photoView;
        OnItemClickListener listener;
        LinearLayout photoLayout;

        PhotoViewHolder(View itemView, PhotoViewHolder.OnItemClickListener listener) {
            super(itemView);
            photoLayout = itemView.findViewById(R.id.ll_photo_dispaly);
            photoView = itemView.findViewById(R.id.ll_img_displaya);

            // Sizing is skipped when the inflated layout lacks this container, but the image view
            // is still wired below.
            if (photoLayout != null) {
                ViewGroup.LayoutParams layoutParams = photoLayout.getLayoutParams();
                // Each cell is half the screen width wide and three quarters of it tall. For a
                // 1080-pixel-wide screen that is 540 by 810, with the multiplication done before
                // the integer division.
                layoutParams.width = displayMetrics.widthPixels / 2;
                layoutParams.height = displayMetrics.widthPixels * 3 / 4;
                photoLayout.setLayoutParams(layoutParams);
            }
            this.listener = listener;
            // Only the image view takes clicks and long presses, not the surrounding layout.
            photoView.setOnClickListener(this);
            photoView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports the position as currently laid out on screen.
                listener.onItemClicked(getLayoutPosition());
            }
        }

        //  让用户可以点长按
        @Override
        public boolean onLongClick(View v) {
            // Returns false when no listener is set, which leaves the long press unconsumed.
            // Otherwise the listener's answer decides.
            return listener != null && listener.onItemLongClicked(getLayoutPosition());
        }

        //  接口
        public interface OnItemClickListener {
            void onItemClicked(int position);

            /**
             * Its return value becomes the result of onLongClick.
             */
            boolean onItemLongClicked(int position);
        }
    }
}
