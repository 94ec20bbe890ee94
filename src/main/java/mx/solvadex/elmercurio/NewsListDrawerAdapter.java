/*
 * Shows one drawer row per entry of the list it shares with MainActivity, and the row count is
 * read live from that list. Each row's tap closes the drawers, then asks a new MercurioDataLoader
 * to show the article by its ID in the activity's fragment manager.
 */
package mx.solvadex.elmercurio;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.utilities.MercurioDataLoader;
import mx.solvadex.elmercurio.utilities.drawers.NewsDrawer;

/**
 * The right drawer: one row per latest article. A tap closes the drawer and opens the article.
 */
public class NewsListDrawerAdapter extends RecyclerView.Adapter<NewsListDrawerAdapter.ViewHolder> {

    private List<MCArticle> noticias;
    private MainActivity context;

    public NewsListDrawerAdapter(List<MCArticle> noticias, MainActivity context) {
        this.noticias = noticias;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // row_drawer is shared with the sections drawer. attachToRoot is false because the
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drawer, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are reused, so the listener is replaced on every bind and captures the article
        // at this position.
        final MCArticle noticia = noticias.get(position);
        holder.title.setText(new NewsDrawer(noticia).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawers close first, so the article is not opened behind an open drawer.
                context.closeDrawers();
                new MercurioDataLoader().showArticle(noticia.ID, context.getSupportFragmentManager());
            }
        });
    }

    @Override
    public int getItemCount() {
        return noticias.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
        }
    }
}
