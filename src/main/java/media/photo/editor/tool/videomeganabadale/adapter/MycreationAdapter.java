/*
 * Binds video file paths to rows that each show a frame decoded from the file. The thumbnail,
 * Share and Delete views each forward the row's current adapter position to the
 * OnrvgalleyItemClick passed in by the owner. The owner does the playing, sharing and deleting.
 */
package media.photo.editor.tool.videomeganabadale.adapter;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import media.photo.editor.tool.videomeganabadale.R;

/**
 * One row per saved video: its thumbnail plays it, and Share and Delete act on it.
 */
public class MycreationAdapter extends RecyclerView.Adapter<MycreationAdapter.ViewHolder> {
    private Context context;
    private OnrvgalleyItemClick itemClick;
    /**
     * This is the caller's own list, not a copy. After the caller removes a path it must notify
     * this adapter so the rows and positions match again.
     */
    private ArrayList<String> videoList;

    /**
     * Callbacks receive a position in videoList, which the owner maps back to a path.
     */
    public interface OnrvgalleyItemClick {
        void OnGalleyDeleteItemClick(int position);

        void OnGalleyImageItemClick(int position);

        void OnGalleyShareItemClick(int position);
    }

    public MycreationAdapter(Context context, OnrvgalleyItemClick itemClick, ArrayList<String> videoList) {
        this.context = context;
        this.itemClick = itemClick;
        this.videoList = videoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mycreation, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Null when no frame can be read; the placeholder background then shows.
        holder.thumbImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoList.get(position), MediaStore.Images.Thumbnails.MINI_KIND));
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView shareView;
        TextView deleteView;

        ViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.iv_thumb);
            shareView = itemView.findViewById(R.id.tv_share);
            deleteView = itemView.findViewById(R.id.tv_delete);
            thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so rows shifted by earlier deletes
                    // still report the right index. It is RecyclerView.NO_POSITION (-1) while the
                    // row is being removed.
                    itemClick.OnGalleyImageItemClick(getAdapterPosition());
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick.OnGalleyShareItemClick(getAdapterPosition());
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick.OnGalleyDeleteItemClick(getAdapterPosition());
                }
            });
        }
    }
}
