/*
 * Shows one carousel page for a featured article: title, date, a body cut to 150 characters, and
 * an image with a progress bar until the load ends; tapping the page opens the full article. The
 * front page sets the article fields directly before the page is shown. The JSON copy is written
 * to the saved state, so a page recreated by the system can rebuild its article in onCreate.
 */
package mx.solvadex.elmercurio.portada;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.utilities.MercurioDataLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PortadaItemFragment extends Fragment{

    MCArticle article;
    public JSONObject articleJson;
    ImageView image;

    PortadaFragment portadaFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the system recreates this page, the fields set by the front page are empty, so the
        // article is rebuilt from the JSON saved in onSaveInstanceState. If parsing fails, the
        // article stays null.
        if (savedInstanceState != null) {
            try {
                articleJson = new JSONObject(savedInstanceState.getString("article"));
                article = new MCArticle(articleJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.template_portada_slider_item,container,false);

        TextView title = (TextView) rootView.findViewById(R.id.titulo);
        TextView date = (TextView) rootView.findViewById(R.id.fecha);
        TextView content = (TextView) rootView.findViewById(R.id.contenido);
        image = (ImageView) rootView.findViewById(R.id.image);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Needs article to be set, either by the front page or from the saved state.
        title.setText(article.title);
        date.setText(article.date);
        String contenido = article.contenido;

        // Keeps the first 150 characters and adds an ellipsis. A 200-character body becomes 153
        // characters, while one of exactly 150 is shown whole.
        if( article.contenido.length() > 150 )
            contenido = article.contenido.substring(0,150) + "...";

        content.setText(contenido);
        String urlThumbnail = article.image;
        rootView.setOnClickListener(new ArticleClickListener());

        Glide.with(this).load(urlThumbnail).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false keeps Glide's default error handling in place.
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The progress bar is hidden when the load ends, whether the image came or not.
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(image);

        return rootView;
    }

    private class ArticleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            goToArticle(article);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if( articleJson != null )
            outState.putString("article",articleJson.toString());
    }

    public void goToArticle( MCArticle article ){
        MercurioDataLoader mercurioDataLoader = new MercurioDataLoader();
        // Opens the article by its ID through the activity's fragment manager.
        mercurioDataLoader.showArticle( article.ID,getActivity().getSupportFragmentManager());
    }
}
