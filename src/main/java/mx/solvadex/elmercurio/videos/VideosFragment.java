/*
 * Shows a paged grid of videos fetched from MercurioWebService. Page 1 is loaded on every resume
 * and on pull-to-refresh, and later pages load when EndlessScrollListener asks for more. Each load
 * runs in a GetVideosAsync task. On the main thread, the task parses the response's "array" into
 * MCVideo objects. A page-1 result clears the shared list and binds a new VideosAdapter to it,
 * while later pages append to it. The refreshes counter causes results from loads started before
 * the latest refresh to be dropped.
 */
package mx.solvadex.elmercurio.videos;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import mx.solvadex.elmercurio.newsObjects.MCVideo;
import mx.solvadex.elmercurio.utilities.EndlessScrollListener;
import mx.solvadex.elmercurio.utilities.JsonFileParser;
import mx.solvadex.elmercurio.utilities.MercurioWebService;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment {

    private static final String JSON_FILE = "Videos.json";
    GridView grid;
    VideosAdapter videosAdapter;
    JSONObject videosJson;
    List<MCVideo> videos;
    private SwipeRefreshLayout swipeRefreshLayout;
    EndlessScrollListener scrollListener;
    // Counts pull-to-refresh reloads. A load started before the latest one answers for the old
    // list and is dropped.
    private int refreshes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        grid = (GridView) view.findViewById(R.id.video_grid);

        JsonFileParser jsonFileParser = new JsonFileParser(getActivity());

        videosJson = jsonFileParser.loadJSONFromAsset(JSON_FILE);
        // Starts empty; each page-1 result clears this same list and hands it to a new adapter, so
        // the fragment and the adapter share one list.
        videos = new ArrayList<>();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

        scrollListener = new EndlessScrollListener() {

            // Starts the same kind of load as populateVideos, for the page number the scroll
            // listener passes in.
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                GetVideosAsync getVideos = new GetVideosAsync(page);
                // executeOnExecutor exists only from Honeycomb on; using the thread pool lets
                // several page loads run at once instead of queuing behind one another.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getVideos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    getVideos.execute();
                }

                return true;
            }
        };
        grid.setOnScrollListener(scrollListener);

        return view;
    }

    private void populateVideos(int page) {
        GetVideosAsync getVideos = new GetVideosAsync(page);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getVideos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getVideos.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 is reloaded on every resume, and its result clears the list and replaces the
        // adapter, so pages already scrolled in are dropped on return.
        populateVideos(1);
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{

        @Override
        public void onRefresh() {
            // The scroll listener is reset so its page count starts over. refreshes is raised
            // before the new task is built, so only that task matches the counter and every older
            // pending task becomes stale.
            scrollListener.resetState();
            refreshes++;
            populateVideos(1);
        }
    }

    private class GetVideosAsync extends AsyncTask {

        int page;
        /**
         * Captured when the task is built. For example, a load started while refreshes was 2 that
         * finishes after a refresh raised it to 3 is ignored.
         */
        int refresh = refreshes;

        public GetVideosAsync(int page) {
            this.page = page;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Log.d("here","here");
            // Runs off the main thread; onPostExecute casts a non-null result to JSONObject.
            return MercurioWebService.getVideos(this.page);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // A null result, a load from before a refresh, a missing status or bad JSON leaves the
            // shown list unchanged, and the spinner still stops below.
            if (result != null && refresh == refreshes) {
                JSONObject json = (JSONObject) result;
                if (json.has("status")) {
                    try {
                        // Only whether status parses as an int matters here; a non-numeric status
                        // throws and skips the update.
                        json.getInt("status");
                        try {
                            Log.d("videos Array", "" + json.getJSONArray("array").length());

                            // Parsed into a separate list first, so a JSONException partway
                            // through leaves the shown list untouched.
                            List<MCVideo> videos_aux = new ArrayList<>();
                            for (int i = 0; i < json.getJSONArray("array").length(); i++) {
                                videos_aux.add(new MCVideo(json.getJSONArray("array").getJSONObject(i)));
                            }
                            // Page 1 replaces everything: the shared list is cleared and a fresh
                            // adapter is bound to the grid before the new items are added.
                            if(page == 1) {
                                videos.clear();
                                videosAdapter = new VideosAdapter((MainActivity) getActivity(), videos);
                                grid.setAdapter(videosAdapter);
                            }

                            // Later pages are appended after the existing items, and the adapter
                            // is told to redraw.
                            videos.addAll(videos_aux);
                            videosAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Reached after handled outcomes, stale and failed ones included, so a refresh
            // gesture's spinner is stopped once a load finishes.
            swipeRefreshLayout.setRefreshing(false);

        }
    }

}
