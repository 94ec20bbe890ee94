/*
 * Shows the front page: a swipeable carousel of featured articles with a row of page dots, a list
 * of one-article-per-category rows, and a special-event banner. Each resume or pull-to-refresh
 * clears the containers, gives the pager a fresh adapter over an empty page list, and starts a
 * background fetch. When the answer arrives on the main thread, the fetch fills the shared
 * fragments list, adds category rows, notifies the adapter and draws one dot per page. The
 * page-change listener keeps the highlighted dot on the current page by looking dots up by their
 * index tag, and a second, independent task fetches the banner.
 */
package mx.solvadex.elmercurio.portada;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.newsObjects.MCCompleteData;
import mx.solvadex.elmercurio.utilities.Loading;
import mx.solvadex.elmercurio.utilities.MercurioDataLoader;
import mx.solvadex.elmercurio.utilities.MercurioWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortadaFragment extends Fragment {

    Loading loading;

    ViewPager mPager;

    PagerAdapter mPagerAdapter;

    MCCompleteData mData;

    ImageView specialEvent;

    SwipeRefreshLayout swipeRefreshLayout;

    LinearLayout dotContainer, sectionsContainer,imageSectionsContainer;

    String JSON_FILE = "Articles.json";

    JSONObject Data;

    /**
     * Pages of the carousel. The adapter and the dot code read this field each time they run, so
     * replacing or clearing it changes what they see without passing it to them again.
     */
    List<PortadaItemFragment> fragments;

    private int current_page;
    private ProgressBar main_loading;

    private static final String TAG = "PortadaFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as the page list
        // survive while the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_portada, container, false);

        getActivity().setTitle( getString(R.string.app_name));

        mPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        specialEvent = (ImageView) rootView.findViewById(R.id.specialEvent);
        dotContainer = (LinearLayout) rootView.findViewById(R.id.dot_container);
        sectionsContainer = (LinearLayout) rootView.findViewById(R.id.sections_container);
        imageSectionsContainer= (LinearLayout) rootView.findViewById(R.id.image_sections_container);

        // Assumes the host activity is MainActivity; any other host makes this cast throw
        // ClassCastException.
        mData = ((MainActivity) getActivity()).mData;

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh rebuilds only the carousel and the category rows; the special-event
        // banner is not reloaded by it.
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener());

        return rootView;
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            populateViewPager();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen refetches both the featured content
        // and the banner.
        populateViewPager();

        populateSpecialEvent();
    }


    private void populateSpecialEvent() {
        GetSpecialEventAsync async = new GetSpecialEventAsync();
        // From Honeycomb on, execute() runs tasks one after another on a single serial executor;
        // the thread pool lets this request run beside the featured-articles request.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            async.execute();
        }
    }

    private void populateViewPager() {
        // Removes the old dots and rows at once, before the new answer arrives.
        dotContainer.removeAllViews();
        sectionsContainer.removeAllViews();
        imageSectionsContainer.removeAllViews();

        // A new, empty list must exist before the adapter below is built, since getCount reads
        // this field; until the task finishes the pager has zero pages.
        fragments = new ArrayList<>();

        // Only starts the request. The list is filled later in onPostExecute, after the adapter
        // below is already attached.
        createContentFragments();

        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), getActivity());
        mPager.setAdapter(mPagerAdapter);
        // Without this clear, every refresh would stack one more listener on the same pager.
        mPager.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(new CustomPageChangeListener());
    }

    private void createContentFragments() {
        GetFeaturedArticlesAsync async = new GetFeaturedArticlesAsync(this);
        // Same executor choice as the banner request, so the two fetches can overlap.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            async.execute();
        }
    }

    private void addDots() {
        // A margin of 4 density-independent pixels converted to pixels. At density 2.0 this is 8
        // px on each side; the cast drops any fraction, so density 1.5 gives 6 and 0.75 gives 3.
        int width = (int) ((getResources().getDisplayMetrics().density) * 4);
        int height = (int) ( (getResources().getDisplayMetrics().density) * 4);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This one params object is shared by every dot added in the loop.
        params.setMargins(width, height , width, height);

        for (int i = 0; i < this.fragments.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            // The boxed index is the tag that onPageSelected looks up with findViewWithTag, so dot
            // i must carry tag i.
            dot.setTag(i);
            // The first dot starts highlighted because a freshly set adapter shows page 0.
            if (i == 0)
                dot.setImageResource(R.drawable.dot_selected);
            else
                dot.setImageResource(R.drawable.dot);

            dot.setLayoutParams(params);
            dotContainer.addView(dot);

        }
    }

    /**
     * Turns each element of the per-category array into a row showing the category name as
     * heading, the date, and the article title as body, appended in array order. A JSONException
     * on a bad element leaves the rows already added in place.
     */
    private void populateSections(JSONArray feature) throws JSONException {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Log.d(TAG, "categories length " + feature.length());
        for (int i = 0; i < feature.length(); i++) {
            MCArticle article = new MCArticle(feature.getJSONObject(i));

            // Inflated without a parent; the whole row is appended to the sections container at
            // the end of the loop.
            LinearLayout section = (LinearLayout) inflater.inflate(R.layout.template_section_front_page, null);
            LinearLayout container = (LinearLayout) section.findViewById(R.id.container);
            TextView title = (TextView) section.findViewById(R.id.titulo);
            TextView date = (TextView) section.findViewById(R.id.fecha);
            TextView content = (TextView) section.findViewById(R.id.contenido);
            ImageView imageView = (ImageView) section.findViewById(R.id.image);

            title.setText(article.category);
            date.setText(article.date);
            content.setText(article.title);

            String urlThumbnail = article.image;

            // Glide.with(this) ties the load to this fragment's lifecycle. Returning false from
            // both callbacks keeps Glide's normal handling, which sets the image or any error
            // drawable.
            Glide.with(this).load(urlThumbnail).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(imageView);

            // Only the inner container is clickable, and a tap opens the article by its ID.
            container.setOnClickListener(new SectionClickListener(article));
            sectionsContainer.addView(section);
        }
    }

    /****** ASYNC TASKS ******/

    class GetFeaturedArticlesAsync extends AsyncTask{

        PortadaFragment portadaFragment;

        public GetFeaturedArticlesAsync(PortadaFragment portadaFragment){
            this.portadaFragment = portadaFragment;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; whatever the web service returns, including null, is
            // passed to onPostExecute.
            return MercurioWebService.getFeatured();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A tab tapped before the answer has removed the front page; its next start reloads.
            if (!isAdded()) return;
            if( o != null ) {
                // A non-null result must be a JSONObject, or this cast throws ClassCastException.
                JSONObject response = (JSONObject) o;
                // An answer without a status key changes nothing, so pages, rows and dots stay as
                // populateViewPager left them, which is empty.
                if( response.has("status") ) {
                    try {
                        // The value itself is not compared. getInt throws JSONException only when
                        // status is not a number, which sends control to the catch below.
                        response.getInt("status");
                        // A reload that answers after another one replaces what that one added.
                        sectionsContainer.removeAllViews();
                        dotContainer.removeAllViews();
                        if (response.has("featured")) {
                            // Clears the same list the adapter reads, so only the pages from this
                            // answer remain.
                            fragments.clear();

                            // Each element becomes one page, in array order; element 0 is the
                            // first page and gets the highlighted dot.
                            for (int i = 0; i < response.getJSONArray("featured").length(); i++) {

                                JSONObject article = response.getJSONArray("featured").getJSONObject(i);

                                MCArticle articulo = new MCArticle(article);

                                PortadaItemFragment f = new PortadaItemFragment();
                                f.article = articulo;
                                f.articleJson = article;
                                // Each page receives its article both as an object and as JSON.
                                // The JSON is what the page saves so it can rebuild itself after
                                // recreation.
                                f.portadaFragment = portadaFragment;
                                fragments.add(f);
                            }
                        }

                        if( response.has("per_category")) {
                            populateSections(response.getJSONArray("per_category"));
                        }

                        // Must come before addDots so the pager and the dots see the same page
                        // count. With POSITION_NONE, every existing page is dropped and rebuilt.
                        mPagerAdapter.notifyDataSetChanged();
                        addDots();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The pages added before the failure still reach the pager and its dots.
                        mPagerAdapter.notifyDataSetChanged();
                        addDots();
                    }

                }
            }
            // Stops the refresh spinner on every path while the fragment is added, including a
            // null answer or one without a status.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private class CustomPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            //reset all dots
            for (int i = 0; i < fragments.size(); i++)
            {
                // Dots are found by their Integer tag, so this loop assumes addDots ran for the
                // current list and created one dot per page.
                ImageView del = (ImageView) dotContainer.findViewWithTag(i);
                del.setImageResource(R.drawable.dot);
            }

            Log.d("position", "" + position);
            //highlight the dot of the selected item
            ImageView dot = (ImageView) dotContainer.findViewWithTag(position);
            dot.setImageResource(R.drawable.dot_selected);
            current_page = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Serves the prebuilt fragments from the shared list instead of creating new ones in getItem.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        Activity contexto;

        public ScreenSlidePagerAdapter(FragmentManager fm, Activity context) {
            super(fm);
            this.contexto = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the very instance added to the list, so the fields set on it in
            // onPostExecute are already in place.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the ViewPager that every page is gone after
            // notifyDataSetChanged. This forces it to rebuild all pages from the new list instead
            // of keeping the old ones.
            return POSITION_NONE;
        }
    }

    private class SectionClickListener implements View.OnClickListener {

        MCArticle article;

        public SectionClickListener(MCArticle mcArticle) {
            article = mcArticle;
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "ddddddd");
            MercurioDataLoader dataLoader = new MercurioDataLoader();
            // Opens the article through the activity's fragment manager, not this fragment's child
            // manager.
            dataLoader.showArticle(article.ID, getActivity().getSupportFragmentManager());
        }
    }

    private void populateImageSections() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

    }

    class GetSpecialEventAsync extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the answer is shown only when its status is 200.
            return MercurioWebService.getSpecialEvent();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!isAdded()) return;
            if( o != null ) {
                JSONObject response = (JSONObject) o;

                try {
                    // A status other than 200 leaves the banner's previous image and click handler
                    // untouched. A missing or non-numeric status throws and is caught below, with
                    // the same result.
                    if( response.getInt("status") == 200 ) {
                        // The whole response is read as one article, so its title, slug and image
                        // fields sit at the top level of the answer.
                        final MCArticle special = new MCArticle(response);

                        String urlThumbnail = special.image;

                        Glide.with(PortadaFragment.this).load(urlThumbnail).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        }).into(specialEvent);

                        // Tapping the banner opens a category screen built from the event's title
                        // and slug, not a single article.
                        specialEvent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MercurioDataLoader mercurioDataLoader = new MercurioDataLoader();
                                mercurioDataLoader.getCategory(special.title,special.slug,getActivity().getSupportFragmentManager() );
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
