/*
 * Feeds a RecyclerView with one row per ImageFolder. onCreateViewHolder inflates folder_item and
 * wraps its views in a FolderItemBinding held by the Holder. onBindViewHolder fills each row's
 * name, cover and background for its position. The selected index is fixed at construction, so
 * showing a different selection takes a new adapter.
 */
package sdk.trading.core.feature.media.imagepicker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hy.trading.R;

import java.io.File;
import java.util.List;

import sdk.trading.core.databinding.FolderItemBinding;
import sdk.trading.core.feature.media.imagepicker.model.ImageFolder;

/**
 * Rows of the image folder pop-up: cover and name of each folder; the selected row is tinted.
 */
public class ImageFolderAdapter extends RecyclerView.Adapter<ImageFolderAdapter.Holder> {
    private final Context context;
    private final List<ImageFolder> folders;
    /**
     * An index that matches no position, such as -1, tints no row.
     */
    private final int selectedIndex;

    public ImageFolderAdapter(Context context, List<ImageFolder> folders, int selectedIndex) {
        this.context = context;
        this.folders = folders;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // RecyclerView adds the row itself.
        View root = LayoutInflater.from(context).inflate(R.layout.folder_item, parent, false);
        // The binding is built by hand, so the layout needs a LinearLayout root and the imageView
        // and textView ids, or the casts fail.
        return new Holder(new FolderItemBinding((LinearLayout) root,
                (ImageView) root.findViewById(R.id.imageView), (TextView) root.findViewById(R.id.textView)));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ImageFolder folder = folders.get(position);
        holder.binding.textView.setText(folder.name);
        // A null cover clears the image, so a recycled row does not keep another folder's cover.
        holder.binding.imageView.setImageURI(folder.coverPath == null ? null : Uri.fromFile(new File(folder.coverPath)));
        // Every row sets its colour (light blue when selected, white otherwise), since a recycled
        // row would keep an earlier row's tint.
        holder.binding.rootView.setBackgroundColor(position == selectedIndex ? 0xFFE3F0FF : 0xFFFFFFFF);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return folders == null ? 0 : folders.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final FolderItemBinding binding;

        public Holder(FolderItemBinding binding) {
            super(binding.rootView);
            this.binding = binding;
        }
    }
}
