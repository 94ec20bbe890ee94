/*
 * Starts background loads from the news web service and applies each result on the main thread.
 * List loads append entries to a caller-owned list and notify its adapter. Screen loads build a
 * fragment from the reply and swap it into R.id.fragment_container with a back-stack entry. Each
 * public method creates a fresh AsyncTask; the loader keeps no state between calls, so one
 * instance can serve any number of requests. Replies are read as a JSONObject with a 'status' key,
 * and list replies through an 'array' key.
 */
package mx.solvadex.elmercurio.utilities;

import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mx.solvadex.elmercurio.NewsListDrawerAdapter;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.SectionListDrawerAdapter;
import mx.solvadex.elmercurio.editoriales.ArticuloEditorialFragment;
import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.newsObjects.MCEditorials;
import mx.solvadex.elmercurio.portada.ArticleFragment;
import mx.solvadex.elmercurio.portada.SectionFragment;
import mx.solvadex.elmercurio.utilities.drawers.SectionDrawer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MercurioDataLoader {


    private static final String TAG = "MercurioDataLoader";

    /**
     * Appends sections to listaSecciones without clearing it, so calling twice on the same list
     * adds them twice.
     */
    public void getCategories(List<SectionDrawer> listaSecciones, SectionListDrawerAdapter adapterLeft){
        GetCategoriesAsync getCategoriesAsync= new GetCategoriesAsync(listaSecciones,adapterLeft);
        // From Honeycomb on, execute() would queue behind every other task; the thread pool lets
        // several loads run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getCategoriesAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            getCategoriesAsync.execute();
    }
    /**
     * Works like getCategories, for the latest articles; entries are appended as well.
     */
    public void getLatestArticles(List<MCArticle> listaNoticias, NewsListDrawerAdapter adapterRight){
        GetLatestArticlesAsync getLatestArticlesAsync= new GetLatestArticlesAsync(listaNoticias,adapterRight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getLatestArticlesAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            getLatestArticlesAsync.execute();
    }

    public void showArticle(String articleID, FragmentManager fm){

        showItem(articleID,fm,"article");
    }

    /**
     * Videos come from the same article endpoint; only the type differs, which becomes the
     * fragment's tag and its type field.
     */
    public  void showVideo(String videoID, FragmentManager fm){

        showItem(videoID,fm,"video");
    }

    public void showItem(String id, FragmentManager fm,String type){
        GetArticleAsync getArticleAsync= new GetArticleAsync(id,fm, type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getArticleAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            getArticleAsync.execute();
    }

    /**
     * Uses the article endpoint as well, but builds an editorial screen from the reply.
     */
    public void showEditorial(String id,FragmentManager fm){
        GetEditorialAsync getEditorialAsync= new GetEditorialAsync(id,fm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getEditorialAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            getEditorialAsync.execute();
    }

    /**
     * The section screen opens only after page 1 arrives and receives that page as its starting
     * list; later pages and refreshes are loaded by SectionFragment itself.
     */
    public void getCategory(String titulo, String slug, FragmentManager fm){

        GetCategoryAsync getCategoryAsync= new GetCategoryAsync(titulo, slug, fm, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getCategoryAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            getCategoryAsync.execute();

    }


    /**
     * Fetches one item by id and, on status 200, opens it as an editorial.
     */
    class GetEditorialAsync extends AsyncTask {

        FragmentManager fm;
        String id;


        public GetEditorialAsync(String id,  FragmentManager fm){
            this.id = id;
            this.fm = fm;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return MercurioWebService.getArticle(id);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // No reply object means nothing changes on screen.
            if (o != null) {
                JSONObject json = (JSONObject) o;
                if(json.has("status")){
                    try {
                        // An error status carries the server's error object, not an editorial.
                        if (json.getInt("status") != 200) return;

                            ArticuloEditorialFragment fragment = new ArticuloEditorialFragment();
                            // The whole reply object, with its added status, is given to
                            // MCEditorials.
                            fragment.editorial=new MCEditorials(json);
                            // Replace plus back stack: pressing back restores the screen that was
                            // shown before.
                            fm.beginTransaction().replace(R.id.fragment_container,fragment)
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("article").commit();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }


    /**
     * Fetches one item by id and, on status 200, opens it as an article or video screen according
     * to type.
     */
    class GetArticleAsync extends AsyncTask {

        FragmentManager fm;
        String id, type;


        public GetArticleAsync(String id, FragmentManager fm, String type){
            this.id = id;
            this.fm = fm;
            this.type = type;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return MercurioWebService.getArticle(id);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                JSONObject json = (JSONObject) o;
                if(json.has("status")){
                    try {
                        // An error status carries the server's error object, not an article.
                        if (json.getInt("status") != 200) return;

                            ArticleFragment fragment = new ArticleFragment();
                            fragment.article=new MCArticle(json);
                            fragment.type = this.type;

                            // Tagged with type, so the fragment can be found later by the tag
                            // 'article' or 'video'.
                            fm.beginTransaction().replace(R.id.fragment_container, fragment, type)
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("article").commit();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Fetches one page of a section and opens a new SectionFragment holding it.
     */
    class GetCategoryAsync extends AsyncTask {

        String slug, title;
        FragmentManager fm;
        private int page;

        public GetCategoryAsync(String titulo, String slug, FragmentManager fm, int page){
            this.slug = slug;
            this.fm = fm;
            this.title = titulo;
            this.page = page;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return MercurioWebService.getCategory(slug, page);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                JSONObject json = (JSONObject) o;
                if(json.has("status")){
                    try {
                        // The status is only read; a reply without 'array' throws on the next line
                        // and no section screen opens.
                        json.getInt("status");
                        Log.d(TAG,"here");
                        JSONArray jsonArray = json.getJSONArray("array");
                        List<MCArticle> list = new ArrayList<MCArticle>();
                        for (int i = 0; i < jsonArray.length(); i++) {


                            JSONObject newsJson = jsonArray.getJSONObject(i);
                            MCArticle noticia = new MCArticle(newsJson);
                            list.add(noticia);
                            Log.d(TAG,i+"");
                        }
                        // titulo, slug and articles are set before commit because SectionFragment
                        // reads them when its view is built and when it requests more pages.
                        SectionFragment fragment = new SectionFragment();
                        fragment.titulo = title;
                        fragment.slug = slug;
                        // The list is handed over as is; SectionFragment later clears and extends
                        // it in place.
                        fragment.articles = list;
                        fm.beginTransaction().replace(R.id.fragment_container,fragment)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Fetches the sections, appends them to listaSecciones, then notifies adapterLeft.
     */
    class GetCategoriesAsync extends AsyncTask {

        SectionListDrawerAdapter adapterLeft;
        List<SectionDrawer> listaSecciones;


        public GetCategoriesAsync(List<SectionDrawer> listaSecciones,  SectionListDrawerAdapter adapterLeft){
            this.listaSecciones = listaSecciones;
            this.adapterLeft = adapterLeft;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return MercurioWebService.getCategories();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                JSONObject json = (JSONObject) o;
                if(json.has("status")){
                    try {
                        json.getInt("status");
                        // The array is looked up on every pass; a reply without 'array' throws on
                        // the first check, before any section is added.
                        for (int i = 0; i < json.getJSONArray("array").length(); i++) {


                            JSONObject newsJson = json.getJSONArray("array").getJSONObject(i);
                            listaSecciones.add(new SectionDrawer(newsJson));
                        }
                        adapterLeft.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The sections added before the failure stay, and the list shows them.
                        adapterLeft.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * Fetches the latest articles, appends them to listaNoticias in reply order, then notifies
     * adapterRight.
     */
    class GetLatestArticlesAsync extends AsyncTask {

        List<MCArticle> listaNoticias;
        NewsListDrawerAdapter adapterRight;


        public GetLatestArticlesAsync(List<MCArticle> listaNoticias, NewsListDrawerAdapter adapterRight){
            this.listaNoticias = listaNoticias;
            this.adapterRight = adapterRight;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return MercurioWebService.getLatest();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                JSONObject json = (JSONObject) o;
                if(json.has("status")){
                    try {
                        json.getInt("status");
                        for (int i = 0; i < json.getJSONArray("array").length(); i++) {


                            JSONObject newsJson = json.getJSONArray("array").getJSONObject(i);
                            MCArticle noticia = new MCArticle(newsJson);
                            listaNoticias.add(noticia);

                        }
                        adapterRight.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whenever a reply object arrived, even without a status or after a parse
                // error, so the list redraws with whatever was added.
                adapterRight.notifyDataSetChanged();
            }
        }

    }
}
