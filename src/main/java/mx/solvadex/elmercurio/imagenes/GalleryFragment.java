/*
 * Shows one gallery by fetching the article for gallery.ID off the main thread. The fetch fills
 * imagenes from its "gallery" array, puts post_content as plain text in a grid header and sets a
 * GalleryAdapter on the grid. gallery must be non-null before onViewCreated starts the load,
 * either assigned by whoever creates the fragment or parsed back from saved state in onCreate.
 * Tapping a cell hands imagenes, gallery and the position to a new GallerySliderFragment that
 * replaces this one on the back stack. Saved state stores toString text of imagenes and gallery,
 * and Gson parses it back.
 */
package mx.solvadex.elmercurio.imagenes;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCGallery;
import mx.solvadex.elmercurio.newsObjects.MCImagen;
import mx.solvadex.elmercurio.utilities.MercurioWebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento encargado de mostrar la galería de imagenes disponibles al usuario.
 *
 */
public class GalleryFragment extends Fragment {

    /**
     * Shared by reference with the adapter and later with the slider.
     */
    public ArrayList<MCImagen> imagenes;
    GalleryAdapter imagenesAdapter;

    GridViewWithHeaderAndFooter grid;
    private JSONObject imagenesJson;
    WebView contenido;


    public MCGallery gallery;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //if there is something in the savedinstance create it back
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            // This round trip works only if the toString text written in onSaveInstanceState is
            // JSON that Gson can map back onto these types.
            gallery = gson.fromJson(savedInstanceState.getString("gallery"), MCGallery.class);
            imagenes = gson.fromJson(savedInstanceState.getString("imagenes"),
                    new TypeToken<List<MCImagen>>(){}.getType());
            Log.d("test",savedInstanceState.getString("gallery"));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gallery, container, false);


        grid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.image_grid);
        contenido = (WebView)view.findViewById(R.id.contenido);

        //Deactivate the bar buttons
        final MainActivity mainActivity = (MainActivity) getActivity();
        // Bar buttons and title are set each time the view is created, including when returning
        // from the slider.
        mainActivity.activateBarButtons(false);
        mainActivity.setTitle("Galería");
        // A list restored from state or assigned earlier is kept; otherwise an empty one gives the
        // adapter and the clear in onPostExecute something to use.
        if(imagenes==null){
            imagenes = new ArrayList<>();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads each time the view is created, so Back from the slider fetches the gallery again.
        populateGaleria();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(imagenes!=null) {
            // Written as text and read back by Gson in onCreate.
            outState.putString("imagenes", imagenes.toString());
        }

        if(gallery!=null) {
            outState.putString("gallery", gallery.toString());
        }

    }
    /**
     * Función encargada de crear una tarea en segundo plano que se encarga de buscar la información necesaria
     * para mostrar las imagenes al usuario
     */
    private void populateGaleria() {
        // A new task per load, since an AsyncTask instance runs only once.
        GetImagenesAsync getImagenes = new GetImagenesAsync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getImagenes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getImagenes.execute();
        }
    }

    /**
     * Función asincrónica encargada de llamar al servicio web que busca las imagenes disponibles
     * para el usuario y luego formatear la respuesta del servicio para utilizarla a mostrar
     */
    private class GetImagenesAsync extends AsyncTask {

        public GetImagenesAsync(){

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            Log.d("here","here");
            // Reads gallery.ID on the background thread; a null gallery fails here.
            return MercurioWebService.getArticle(gallery.ID);

        }

        /**
         * Termina la funcion asincrónica de llamar al servicio web, ahora ejecuta acciones dentro del
         * hilo principal del celular
         * @param o
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (o != null) {
                JSONObject data = (JSONObject) o;

                if (data.has("status")) {

                    try {
                        // The value is unused, but a status that cannot be read as an int throws
                        // JSONException and skips everything below.
                        data.getInt("status");



                        // The list is refilled, so a reload (Back from the slider, a rotation)
                        // does not double it. A JSONException here skips the header and the
                        // adapter as well.
                        GalleryFragment.this.imagenes.clear();
                        for(int i = 0; i < data.getJSONArray("gallery").length(); i++) {

                            MCImagen imagen = new MCImagen(data.getJSONArray("gallery").getJSONObject(i));
                            GalleryFragment.this.imagenes.add(imagen);
                        }

                        // From API 24 the two-argument form is used, with flag 0 as legacy mode;
                        // older versions only have the one-argument call.
                        Spanned content;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            content = Html.fromHtml(data.getString("post_content"),0);
                        } else {
                            content = Html.fromHtml(data.getString("post_content"));
                        }

                        // The adapter wraps the same imagenes list just refilled.
                        GalleryFragment.this.imagenesAdapter = new GalleryAdapter((MainActivity) getActivity(),GalleryFragment.this, imagenes);
                        try {
                            // A failure building the header is caught here, so the grid still gets
                            // its adapter.
                            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header, null);
                            TextView texto = (TextView)headerView.findViewById(R.id.header_content);
                            // trim drops the leading and trailing line breaks that HTML paragraphs
                            // turn into.
                            texto.setText(content.toString().trim());
                           grid.addHeaderView(headerView);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        grid.setAdapter(imagenesAdapter);

                        new MCGallery(data);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * The slider receives the same list and gallery objects, not copies. Replacing with the
     * "slider" tag and adding to the back stack lets Back return here, where onViewCreated loads
     * again.
     */
    public void goToGallery(int position) {


        GallerySliderFragment sliderFragment = new GallerySliderFragment();
        sliderFragment.imagenes = imagenes;
        sliderFragment.gallery = gallery;
        // Index into imagenes, equal to the tapped cell's adapter position.
        sliderFragment.position = position;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, sliderFragment,"slider")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("")
                .commit();
    }
}
