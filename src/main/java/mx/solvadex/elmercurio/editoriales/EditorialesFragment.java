/*
 * Shows pages of editorials in a RecyclerView, fetched off the main thread with
 * MercurioWebService.getEditoriales(page) and gathered in one list shared with the adapter.
 * onResume loads page 1, the endless scroll listener asks for later pages, and pull-to-refresh
 * resets that listener, bumps the refreshes counter and loads page 1 again. Each task records the
 * counter when it is created and drops its answer if a refresh happened since. A page 1 answer
 * clears the list and installs a new adapter; other pages are appended.
 */
package mx.solvadex.elmercurio.editoriales;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCEditorials;
import mx.solvadex.elmercurio.utilities.EndlessRecyclerViewScrollListener;
import mx.solvadex.elmercurio.utilities.JsonFileParser;
import mx.solvadex.elmercurio.utilities.MercurioWebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class EditorialesFragment extends Fragment {


    RecyclerView recyclerView;
    /**
     * Created once per view; the adapter wraps this same object, so clear and addAll here are what
     * the rows show.
     */
    List<MCEditorials> editorialesList;
    private static final String JSON_FILE = "Editoriales.json";
    EditorialesAdapter adapter;
    private static final String TAG = "EditorialesFragment";
    private EndlessRecyclerViewScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    // Counts pull-to-refresh reloads. A load started before the latest one answers for the old
    // list and is dropped.
    private int refreshes;

    JSONObject editorialesJson;


    public EditorialesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_editoriales, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        JsonFileParser fileParser = new JsonFileParser(getActivity());
        editorialesJson = fileParser.loadJSONFromAsset(JSON_FILE);
        editorialesList = new ArrayList<>();

        swipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The listener's page number is shifted up by one before the request; page 1 itself comes
        // only from onResume and refresh.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d("load more","load ");
                EditorialesFragment.this.populateEditoriales(page+1);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and since it is page 1, the answer replaces whatever list was
        // shown.
        populateEditoriales(1);
    }



    public void populateEditoriales(int page){
        // A new task each call, because an AsyncTask instance can only be executed once.
        GetEditorialesAsync getEditoriales = new GetEditorialesAsync(page);
        // From API 11 plain execute() runs tasks one after another. The thread pool lets several
        // page loads run at once; one asked for before a refresh is dropped when it answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getEditoriales.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            getEditoriales.execute();
        }
    }


    private class GetEditorialesAsync extends AsyncTask {

      int page;
      /**
       * Set from the counter when the task is built on the main thread. With refreshes at 0, a
       * page 3 task keeps 0; the user pulls, refreshes becomes 1, and when page 3 answers, 0 != 1
       * drops it.
       */
      int refresh = refreshes;

        public GetEditorialesAsync(int page){
            this.page = page;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            Log.d("here","here");
            // Runs on a background thread; a null result is skipped in onPostExecute.
            return MercurioWebService.getEditoriales(page);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (o != null && refresh == refreshes) {
                JSONObject data = (JSONObject) o;
                if (data.has("status")) {

                    try {
                        // The value is not used, but a status that cannot be read as an int throws
                        // JSONException and skips the rest.
                        data.getInt("status");

                        List<MCEditorials> editoriales = new ArrayList<>();

                        // Items go into a temporary list first, so a JSONException partway through
                        // adds none of this page.
                        for (int i = 0; i < data.getJSONArray("array").length(); i++) {


                            MCEditorials editorial = new MCEditorials(data.getJSONArray("array").getJSONObject(i));
                            editoriales.add(editorial);

                        }

                        // The first page starts a fresh list and adapter
                        if(page==1) {
                            editorialesList.clear();
                            // The new adapter wraps the same cleared list, and setAdapter makes
                            // the view drop its old rows.
                            adapter = new EditorialesAdapter(editorialesList,(MainActivity) getActivity());
                            recyclerView.setAdapter(adapter);
                        }

                        // Appends after a possible clear, so a page 1 answer shows only its own
                        // items.
                        editorialesList.addAll(editoriales);
                        adapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            // Reached for every outcome, including null, stale and failed answers, so the refresh
            // spinner always stops.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh() {
            // Paging restarts from scratch, and the counter rises before the load so the new task
            // captures the new value while older ones become stale.
            scrollListener.resetState();
            refreshes++;
            populateEditoriales(1);
        }
    }
}
