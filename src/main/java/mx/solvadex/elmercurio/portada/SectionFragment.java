/*
 * Shows one news section as a list that grows while scrolling and reloads on pull-down. The first
 * page arrives in articles, set with titulo and slug before the view is built. onCreateView wires
 * the adapter, an endless-scroll listener and a refresh listener. Both listeners start a
 * GetCategoryAsync for slug. On the main thread that task appends a page to articles, or replaces
 * it for page 1, then notifies the adapter.
 */
package mx.solvadex.elmercurio.portada;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.utilities.EndlessRecyclerViewScrollListener;
import mx.solvadex.elmercurio.utilities.MercurioDataLoader;
import mx.solvadex.elmercurio.utilities.MercurioWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionFragment extends Fragment {


    public String titulo;
    public String slug;
    RecyclerView recyclerView;
    /**
     * Read when the adapter is built in onCreateView, so it has to be set before the view is
     * created; later pages change this same list in place.
     */
    public List<MCArticle> articles;
    SectionAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    private int nextPage = 1;
    // Counts pull-to-refresh reloads. A load started before the latest one answers for the old
    // list and is dropped.
    private int refreshes;

    public SectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sections, container, false);
        TextView tv = (TextView) view.findViewById(R.id.titulo);
        tv.setText(titulo);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        adapter=new SectionAdapter(articles,SectionFragment.this);


        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        /**
         * Al cambiar de fragmento se desactivan los botones del drawer
         */
        ((MainActivity)getActivity()).activateBarButtons(false);


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Replaces the manager set above; the scroll listener gets this same instance and uses its
        // type to find the last visible row.
        recyclerView.setLayoutManager(llm);

        scrollListener = new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d("load more","load ");
                // The listener counts pages from 0 and increments before calling, so its first
                // call passes 1 and this requests page 2, the page after the one the fragment
                // opened with.
                nextPage=page+1;
                GetCategoryAsync getCategoryAsync= new GetCategoryAsync(slug, getActivity().getSupportFragmentManager(), nextPage);
                // From Honeycomb on, plain execute() runs tasks one at a time; the thread pool
                // lets this load run beside other pending tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getCategoryAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else
                    getCategoryAsync.execute();

            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    /**
     * Muestra el fragmento con la noticia
     * @param article
     */
    public void goToSection(MCArticle article){
        // The screen changes only after the fetched reply carries status 200; any other reply
        // leaves the section list showing.
        MercurioDataLoader mdl = new MercurioDataLoader();
        mdl.showArticle(article.ID,getActivity().getSupportFragmentManager());
    }


    class GetCategoryAsync extends AsyncTask {
        FragmentManager fm;
        String slug;
        private int page;
        private int refresh = refreshes;

        public GetCategoryAsync(String slug,  FragmentManager fm,int nextPage){
           this.slug = slug;
            this.fm = fm;
            this.page = nextPage;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return MercurioWebService.getCategory(slug,page);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null && refresh == refreshes) {
                JSONObject json = (JSONObject) o;
                if(json.has("status")){
                    try {
                        // The status is read but not compared; a reply without an 'array' key
                        // makes the next line throw, and the catch leaves the list as it was.
                        json.getInt("status");
                        JSONArray jsonArray = json.getJSONArray("array");
                        List<MCArticle> list = new ArrayList<MCArticle>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject newsJson = jsonArray.getJSONObject(i);
                            MCArticle noticia = new MCArticle(newsJson);
                            list.add(noticia);

                        }
                        // Page 1 is requested only by a refresh, so it replaces the old articles;
                        // a failed or dropped refresh never gets here and they stay.
                        if(page == 1) {
                            articles.clear();
                        }
                        articles.addAll(list);
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs for dropped and failed loads too, so the spinner stops once any response
            // returns.
            swipeRefreshLayout.setRefreshing(false);

        }

    }


    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Puts the listener back to page 0, so after the list is replaced the next scroll load
            // asks for page 2 again.
            scrollListener.resetState();
            // Bumped before the task is built, so the new task captures the new value while every
            // task already running holds an older one and is dropped.
            refreshes++;
            GetCategoryAsync getCategoryAsync= new GetCategoryAsync(slug, getActivity().getSupportFragmentManager(), 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getCategoryAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                getCategoryAsync.execute();

        }
    }
}
