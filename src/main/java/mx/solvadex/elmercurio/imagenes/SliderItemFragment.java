/*
 * Shows one MCImagen on a slider page: the image, loaded by Glide and made zoomable once it is
 * ready, with its caption under it. imagen is set from outside before the view is created, or on
 * recreation it is read back with Gson from the saved state string. When the page becomes visible
 * to the user and parent is set, the host activity is allowed to rotate freely.
 */
package mx.solvadex.elmercurio.imagenes;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCImagen;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SliderItemFragment extends Fragment {
    ImageView image_frame;
    Bitmap bitmap;
    PhotoViewAttacher mAttacher;
    public MCImagen imagen;
    public GallerySliderFragment parent;
    TextView caption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSaveInstanceState stores imagen.toString() under "imagen". After a recreation that
        // string is parsed back here, before onCreateView reads imagen.url and imagen.caption.
        if (savedInstanceState != null)
        {
            Gson gson = new Gson();
            imagen = gson.fromJson(savedInstanceState.getString("imagen"), MCImagen.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider_item,container, false);
        image_frame = (ImageView) view.findViewById(R.id.imagen);
        caption = (TextView) view.findViewById(R.id.caption);
        Glide.with(getActivity()).load(imagen.url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The attacher is created only after the drawable is ready, so zoom and pan work
                // on the loaded image. Returning false still lets Glide set the image into the
                // view.
                mAttacher = new PhotoViewAttacher(image_frame);
                return false;
            }
        }).into(image_frame);
        caption.setText(imagen.caption);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The host pager calls this when the page turns visible. With parent null, the orientation
        // setting is left unchanged.
        if (isVisibleToUser)
        {
            if (parent != null)
            {
                parent.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imagen != null) {
            outState.putString("imagen",imagen.toString());
        }
    }
}
