/*
 * Shows app entries as a name plus an icon fetched over the network, and opens an entry's link
 * when its row is tapped. Each bind starts a fresh BitmapLoader download for the icon. The view's
 * tag decides whether the downloaded bitmap still belongs to the row.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import media.photo.editor.tool.videomeganabadale.R;
import media.photo.editor.tool.videomeganabadale.splashexit.global.Globals;
import media.photo.editor.tool.videomeganabadale.splashexit.model.AppList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<AppList> appLists;

    public AppListAdapter(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        this.appLists = appLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AppList app = appLists.get(position);
        holder.name.setText(app.app_name);
        // Clears the previous entry's icon so a recycled row shows nothing until its own icon
        // arrives.
        holder.icon.setImageDrawable(null);
        // The tag tells a late icon apart from the one a recycled view now wants.
        holder.icon.setTag(app.app_icon);
        new Globals.BitmapLoader() {
            @Override
            protected void onLoaded(Bitmap bitmap) {
                // A failed download (null) leaves the row blank. For example, a row rebound from
                // icon A to icon B ignores A's late bitmap because its tag is now B.
                if (bitmap != null && app.app_icon.equals(holder.icon.getTag())) {
                    holder.icon.setImageBitmap(bitmap);
                }
            }
        }.load(app.app_icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openLink shows a toast instead of crashing when no app handles the link.
                Globals.openLink(context, app.app_link);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivAppIcon);
            name = itemView.findViewById(R.id.tvAppName);
        }
    }
}
