/*
 * Displays a remote image in a full-screen dialog with no title, holding a zoomable image view and
 * a close button. The image is loaded through one shared Picasso instance whose downloads use the
 * app's data OkHttp client.
 */
package evsaria.gardenassistant.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import evsaria.foundations.data.remote.DataOkHttpClient;
import evsaria.gardenassistant.R;

public class PopupImageHelper {

    /**
     * One image loader for the app's image lists and popups, built on the first use.
     */
    private static Picasso picasso;

    /**
     * The shared image loader; it downloads through the data calls' OkHttp client.
     */
    public static Picasso getImageLoader(Context context) {
        // Built lazily from the context of the first caller; later calls get the same instance and
        // their context is not used.
        if (picasso == null) {
            picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(DataOkHttpClient.getInstance().getOkHttpClient())).build();
        }
        return picasso;
    }

    public static void show(Context context, String url) {
        final Dialog popup = new Dialog(context);
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        popup.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_image_layout, null));
        popup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TouchImageView imageView = popup.findViewById(R.id.popup_img_imageview);
        // The loading drawable stays in the view until the download completes.
        getImageLoader(context).load(url).placeholder(R.drawable.loading).into(imageView);
        Button btnDismiss = popup.findViewById(R.id.popup_img_dismiss);
        btnDismiss.setOnClickListener(v -> popup.dismiss());
        popup.show();
        // Stretches the window to full screen size after show(); together with the transparent
        // background, the layout then covers the whole display.
        popup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
