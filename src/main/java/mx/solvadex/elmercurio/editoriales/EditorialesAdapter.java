/*
 * Binds a list of MCEditorials to rows showing title, author, column, a shortened excerpt and a
 * Glide-loaded thumbnail. Tapping a row passes that item's ID and the activity's support fragment
 * manager to MercurioDataLoader.showEditorial. The list is held by reference, not copied, so the
 * owner fills or clears it and then calls notifyDataSetChanged.
 */
package mx.solvadex.elmercurio.editoriales;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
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

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCEditorials;
import mx.solvadex.elmercurio.utilities.MercurioDataLoader;

/**
 * {@link RecyclerView.Adapter} that can display a {@link MCEditorials}.
 */
public class EditorialesAdapter extends RecyclerView.Adapter<EditorialesAdapter.ViewHolder> {

    private static final String TAG = "EditorialesAdapter";
    /**
     * The very list object given to the constructor, so changes made by the owner show up here
     * after a notify.
     */
    private final List<MCEditorials> mValues;
    private FragmentManager manager;
    /**
     * Used both as the Glide lifecycle owner and as the source of the support fragment manager for
     * clicks.
     */
    private MainActivity context;

    public EditorialesAdapter(List<MCEditorials> items, MainActivity context) {
        mValues = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params, but with attach set to false, because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_editoriales, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MCEditorials object = mValues.get(position);
        holder.title.setText(object.post_title);
        holder.author.setText(object.author);
        holder.subtitle.setText(object.column);

        String excerpt;

        // Short excerpts (or a missing one) are shown as they are
        try {
            // substring(0, 100) throws for excerpts under 100 characters and for a null one, and
            // the catch keeps the raw value. A 250-character excerpt becomes its first 100
            // characters plus "...", 103 in all; an 80-character one stays as it is.
            excerpt = object.post_excerpt.substring(0, 100) + "...";
        } catch (Exception e) {
            excerpt = object.post_excerpt;
        }

        holder.excerpt.setText(excerpt);

        // Glide clears any earlier request on a recycled holder's image view when into() is
        // called. Both listener methods return false, so Glide still sets the image or the error
        // itself.
        Glide.with(this.context)
                .load(object.post_thumbnail)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.image);


        // Captured as final for the click listener; each bind replaces the listener, so a recycled
        // row opens its current item.
        final String ID = object.ID;

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                new MercurioDataLoader().showEditorial(ID,context.getSupportFragmentManager());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's current size, so appends by the owner change the count.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, subtitle, author, date, excerpt;
        ImageView image;

        /**
         * Views are looked up once per holder, so binding does not search the row again.
         */
        public ViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            excerpt = (TextView) view.findViewById(R.id.excerpt);
            author = (TextView) view.findViewById(R.id.author);
            subtitle = (TextView) view.findViewById(R.id.catch_phrase);
            date = (TextView) view.findViewById(R.id.date);
            image = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
