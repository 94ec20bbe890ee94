/*
 * Feeds GalleryFragment's grid with one cell per MCImagen, loading its thumb with Glide and
 * showing the image view once the picture is ready. Tapping a cell calls fragmento.goToGallery
 * with that cell's position, which opens the slider there. The list is held by reference, so the
 * fragment's clear and add change what the grid counts.
 */
package mx.solvadex.elmercurio.imagenes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCImagen;

/**
 * Adapter de las Imagenes
 *
 */
public class GalleryAdapter extends BaseAdapter {

    private Context context;
    /**
     * The fragment's own imagenes list, shared rather than copied.
     */
    private List<MCImagen> gallery;
    private static final String TAG = "ImagenesAdapter";
    GalleryFragment fragmento;

    /**
     * Constructor de la clase, lo único que hace es recibir los datos necesarios para trabajar con las imagenes
     *
     * @param context
     * @param fragmento
     * @param gallery
     */
    public GalleryAdapter(Context context, GalleryFragment fragmento, ArrayList<MCImagen> gallery) {
        this.context = context;
        this.gallery = gallery;
        this.fragmento = fragmento;
    }

    @Override
    public int getCount() {
        return gallery.size();
    }

    @Override
    public Object getItem(int position) {
        // getView and its click handler read the list directly, so nothing here is needed to find
        // an item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {

        // A recycled cell is reused; only a missing one is inflated, with the grid for layout
        // params but not attached.
        if (view == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(this.context);
            view = inflater.inflate(R.layout.row_gallery, viewGroup, false);
        }

        // Looked up on every call, since no view holder is kept.
        final ImageView image_frame = (ImageView) view.findViewById(R.id.image);

        Glide.with(context)
                .load(gallery.get(pos).thumb)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The view is made visible only when a thumbnail arrives; on failure its
                        // visibility is left as it was. Returning false still lets Glide set the
                        // drawable.
                        image_frame.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(image_frame);

        // Replaced on each bind, so a recycled cell opens the position it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Clicked Image");
                fragmento.goToGallery(pos);
            }
        });


        return view;
    }


}
