/*
 * Fills each grid cell with one gallery's date, section and title, loads its thumbnail through
 * Glide, and sends taps back to the owning ImagenesFragment through goToGallery. The adapter reads
 * straight from the list it is given, which the fragment keeps and appends to. After each change
 * the fragment calls notifyDataSetChanged, and getCount then reports the new size.
 */
package mx.solvadex.elmercurio.imagenes;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCGallery;

/**
 * Adapter para popular la grid de las imagenes
 */
public class ImagenesAdapter extends BaseAdapter {
    private static final String TAG = "ImagenesAdapter";
    /**
     * Used both to inflate cell layouts and as the context for Glide requests.
     */
    private MainActivity context;
    /**
     * Held by reference: ImagenesFragment passes its own imagenes list and adds pages to it, so
     * every position here follows that list.
     */
    private List<MCGallery> gallery;
    private ImagenesFragment fragmento;

    public ImagenesAdapter(MainActivity context, ImagenesFragment fragment, List<MCGallery> gallery) {
        this.context = context;
        this.gallery = gallery;
        this.fragmento = fragment;
    }


    @Override
    public int getCount() {
        return gallery.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        // A recycled cell comes in as v and is reused. Only a null v inflates a new layout, with
        // attachToRoot false because the grid attaches the cell itself.
        View view = v;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_grid_image_template, viewGroup, false);
        }
        final TextView date = (TextView) view.findViewById(R.id.date);
        TextView section_name = (TextView) view.findViewById(R.id.section_name);
        TextView description = (TextView) view.findViewById(R.id.description);
        final ImageView image_frame = (ImageView) view.findViewById(R.id.image);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
        date.setText(gallery.get(i).post_date);
        // A JSON null category comes back from org.json's getString as the text "null", and that
        // case shows the fixed label "Galería".
        if (!gallery.get(i).category.equals("null")) {
            section_name.setText(gallery.get(i).category);
        } else {
            section_name.setText("Galería");
        }
        description.setText(gallery.get(i).post_title);
        // Both callbacks return false, so Glide still draws the result into image_frame itself. On
        // success the spinner is hidden and the image shown; on failure nothing changes here, so
        // the spinner stays visible.
        Glide.with(context).load(gallery.get(i).post_thumbnail).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progress.setVisibility(View.GONE);
                image_frame.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(image_frame);
        // Taken from the current position on every call, so the click listener set on a recycled
        // cell opens the gallery that cell now shows.
        final MCGallery galeria = gallery.get(i);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Clicked Image");
                fragmento.goToGallery(galeria);
            }
        });
        return view;
    }
}
