/*
 * Shows the image folders in a vertical list inside a popup window as wide as the screen and six
 * tenths as tall. The constructor stores the context and folder list, then init inflates the
 * layout, attaches the adapter, sizes the window and installs a touch interceptor that closes the
 * popup on outside taps.
 */
package app.imagepicker.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hy.trading.R;

import java.util.List;

import sdk.trading.core.feature.media.imagepicker.adapter.ImageFolderAdapter;
import sdk.trading.core.feature.media.imagepicker.model.ImageFolder;

public class ImageFolderPopup extends PopupWindow{
    public Context context;
    public List<ImageFolder> folders;
    public RecyclerView recyclerView;

    public ImageFolderAdapter folderAdapter;

    public ImageFolderPopup(Context context, List<ImageFolder> folders) {
        this.context = context;
        this.folders = folders;
        // init reads context and folders, so both must be assigned before this call.
        init();

    }

    @SuppressLint("InflateParams")
    public final void init() {
        // A null parent is passed because the view becomes the window's content, not a child of an
        // existing view.
        View view = LayoutInflater.from(context).inflate(R.layout.window_image_folders, null);
        recyclerView = view.findViewById(R.id.rv_main_imageFolders);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        folderAdapter = new ImageFolderAdapter(context,folders,0);
        recyclerView.setAdapter(folderAdapter);
        setContentView(view);

        // 测量屏幕的高和宽
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;


        setWidth(screenWidth);
        // For a screen 2000 pixels tall the popup is 1200 pixels high.
        setHeight((int) (screenHeight * 0.6));

        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchInterceptor(new FolderTouchListener(this));
    }

}
