/*
 * Binds a list of articles to the rows of a RecyclerView, with each row showing title, date and an
 * image. Tapping a row hands its article to SectionFragment.goToSection. The adapter keeps the
 * list reference its caller passed in and reads it at bind time and again at click time, so the
 * rows and the clicks follow that same list.
 */
package mx.solvadex.elmercurio.portada;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCArticle;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {

    private List<MCArticle> articleList;

    private SectionFragment fragmento;

    private static final String TAG = "SectionAdapter";

    public SectionAdapter(List<MCArticle> articles,SectionFragment fragment){
        articleList = articles;
        fragmento = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_section_list, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MCArticle article = articleList.get(position);
        holder.title.setText(article.title);
        holder.date.setText(article.date);

        // Glide.with(fragmento) ties the load to that fragment's lifecycle. Loading into a
        // recycled view replaces that view's earlier request, so a reused row does not show the
        // previous article's image.
        Glide.with(fragmento).load(article.image).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                       boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(holder.imageView);

        // A new listener is made on each bind and carries this position; the article is looked up
        // only when the row is tapped.
        SectionArticleListener sectionArticleListener = new SectionArticleListener(position);

        holder.itemView.setOnClickListener(sectionArticleListener);
    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public ImageView imageView;

        /**
         * The views are found once per inflated row and reused on every later bind.
         */
        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            date = (TextView) v.findViewById(R.id.date);
            imageView = (ImageView) v.findViewById(R.id.imageView);
        }
    }

    class SectionArticleListener implements android.view.View.OnClickListener {

        int position;

        public SectionArticleListener( int pos){
            position = pos;
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "" + position);
            // Reads the list at click time, using the position stored at bind.
            MCArticle articulo = articleList.get(position);
            fragmento.goToSection(articulo);
        }
    }
}
