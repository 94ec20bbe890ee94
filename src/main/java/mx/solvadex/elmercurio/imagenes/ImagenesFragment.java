/*
 * Shows the image galleries in a grid that is filled page by page from
 * MercurioWebService.getGalleries. onResume and pull-to-refresh ask for page 1, and the endless
 * scroll listener asks for later pages. Each request runs in a GetGaleriasAsync, whose
 * onPostExecute parses the reply into MCGallery objects on the UI thread. Page 1 empties imagenes
 * and sets a fresh ImagenesAdapter over it, and each page is then appended to that same list. A
 * tap on a cell comes back through goToGallery, which swaps this fragment for a GalleryFragment.
 */
package mx.solvadex.elmercurio.imagenes;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCGallery;
import mx.solvadex.elmercurio.utilities.EndlessScrollListener;
import mx.solvadex.elmercurio.utilities.JsonFileParser;
import mx.solvadex.elmercurio.utilities.MercurioWebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contiene la grid de imagenes
 */
public class ImagenesFragment extends Fragment {

    private static final String JSON_FILE = "Images.json";
    private JSONObject imagenesJson;
    ImagenesAdapter imagenesAdapter;
    GridView grid;
    /**
     * The single list the adapter reads. It is cleared and refilled in place, so the reference
     * held by the adapter stays current.
     */
    private ArrayList<MCGallery> imagenes;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EndlessScrollListener scrollListener;
    // Counts pull-to-refresh reloads. A load started before the latest one answers for the old
    // list and is dropped.
    private int refreshes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewImages = inflater.inflate(R.layout.fragment_imagenes, container, false);
        grid = (GridView) viewImages.findViewById(R.id.image_grid);
        imagenesJson = new JsonFileParser(getActivity()).loadJSONFromAsset(JSON_FILE);
        imagenes = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) viewImages.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
        // page is supplied by EndlessScrollListener as the grid nears its last items.
        scrollListener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                GetGaleriasAsync getGaleriasAsync = new GetGaleriasAsync(page);
                // From Honeycomb on, AsyncTask.execute runs tasks one at a time on a single
                // thread. The thread pool lets page fetches overlap; a page asked for before a
                // refresh is dropped when it answers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    getGaleriasAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    getGaleriasAsync.execute();
                return true;
            }
        };
        // Without this registration, scrolling would never reach onLoadMore and only page 1 would
        // load.
        grid.setOnScrollListener(scrollListener);
        ((MainActivity) getActivity()).activateBarButtons(true);
        return viewImages;
    }

    /**
     * Starts a load the same way onLoadMore does, with the same executor choice. It is used for
     * page 1 from onResume and from refresh.
     */
    private void populateGalerias(int page) {
        GetGaleriasAsync getGaleriasAsync = new GetGaleriasAsync(page);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getGaleriasAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            getGaleriasAsync.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Abre el fragmento de la galeria seleccionada.
     *
     * @param gallery galeria elegida en la grid
     */
    public void goToGallery(MCGallery gallery){
        // The gallery is handed over by setting the field directly, so it has to be assigned
        // before the transaction commits and the new fragment builds its views.
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.gallery = gallery;
        // replace puts the gallery into fragment_container in place of this grid. addToBackStack
        // lets Back undo the replace and bring the grid back, which runs onResume again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, galleryFragment, "gallery")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("gallery")
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a gallery, so page 1 is fetched again
        // and the grid is rebuilt each time.
        populateGalerias(1);
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
    {
        @Override
        public void onRefresh()
        {
            // Resetting first makes the scroll listener count pages from the start for the
            // reloaded list. The counter bump then marks every load still running as stale.
            scrollListener.resetState();
            refreshes++;
            populateGalerias(1);
        }
    }

    private class GetGaleriasAsync extends AsyncTask {

        private int page;
        /**
         * Field initializers run when the task is constructed on the UI thread. This copies the
         * refresh count at request time, and onPostExecute compares it with the count at reply
         * time.
         */
        private int refresh = refreshes;

        public GetGaleriasAsync(int page) {
            this.page = page;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            Log.d("here", "here");
            // Runs off the UI thread. The returned JSONObject, or null, is handed to
            // onPostExecute.
            return MercurioWebService.getGalleries(page);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null reply, or one started before the latest refresh, is skipped. The spinner is
            // still stopped below.
            if (o != null && refresh == refreshes) {
                JSONObject result = (JSONObject) o;
                if (result.has("status")) {
                    try {
                        // The value is not used. getInt throws when status is not a number, and
                        // the outer catch then skips the whole list.
                        result.getInt("status");
                        try {
                            Log.d("videos Array", result.getJSONArray("array").length() + "");
                            final List<MCGallery> gallery;
                            gallery = new ArrayList<>();
                            for (int i = 0; i < result.getJSONArray("array").length(); i++) {
                                gallery.add(new MCGallery(result.getJSONArray("array").getJSONObject(i)));
                            }
                            // Page 1 starts over: clearing imagenes and setting a new adapter
                            // drops the old cells before the page is added. For page 2 or later,
                            // items are appended to the existing adapter's list.
                            if (page == 1) {
                                imagenes.clear();
                                imagenesAdapter = new ImagenesAdapter((MainActivity) getActivity(), ImagenesFragment.this, imagenes);
                                grid.setAdapter(imagenesAdapter);
                            }
                            imagenes.addAll(gallery);
                            imagenesAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached for every reply that gets this far, stale, null or failed to parse included,
            // so the pull-to-refresh spinner is switched off after each one.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
