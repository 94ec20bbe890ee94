/*
 * Binds a list of MCArticle classified entries to the rows of a RecyclerView. Each row shows the
 * category, the content and the date, and an image that Glide loads when the entry has one. The
 * adapter keeps the list it is handed, and ClasificadosFragment fills that same list later. Row
 * clicks only log the row's position.
 */
package mx.solvadex.elmercurio.clasificados;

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

public class ClasificadosAdapter extends RecyclerView.Adapter<ClasificadosAdapter.ViewHolder>
{

	private static final String TAG = "ClasificadosAdapter";
	/**
	 * Holds the caller's list by reference, not a copy. The fragment appends to this same list and
	 * then calls notifyDataSetChanged, so getItemCount and binding see its current contents.
	 */
	private List<MCArticle> articleList;
	/**
	 * Passed to Glide.with so that image requests follow the fragment's lifecycle.
	 */
	private ClasificadosFragment fragmento;

	public ClasificadosAdapter(List<MCArticle> articleList, ClasificadosFragment fragment)
	{
		this.articleList = articleList;
		this.fragmento = fragment;
	}

	@Override
	public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
	{
		// attachToRoot is false because RecyclerView adds the row itself. The parent is still
		// passed so that the row's layout params are resolved against it.
		View v = LayoutInflater.from (parent.getContext ()).inflate (R.layout.row_clasificados, parent, false);
		ViewHolder pvh = new ViewHolder (v);
		return pvh;
	}

	@Override
	public void onBindViewHolder (ClasificadosAdapter.ViewHolder holder, int position)
	{

		MCArticle article = articleList.get (position);

		// The category is shown in upper case and the content with surrounding whitespace trimmed.
		holder.category.setText (article.category.toUpperCase ());
		holder.content.setText (article.contenido.trim ());
		holder.date.setText (article.date);
		Log.d (TAG, article.image);
		// An image value equal to the text "null" hides the view, and any other value is loaded by
		// Glide. Visibility is set in both branches because rows are recycled and may still carry
		// the previous entry's state.
		if (!article.image.equals ("null"))
		{
			holder.imageView.setVisibility (View.VISIBLE);

			Glide.with (fragmento)
					.load (article.image)
					.listener (new RequestListener<String, GlideDrawable> ()
					{
						// Both callbacks return false, so Glide goes on with its own default
						// handling of the loaded drawable or of the failure.
						@Override
						public boolean onException (Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
						{
							return false;
						}

						@Override
						public boolean onResourceReady (GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
						{
							return false;
						}
					})
					.into (holder.imageView);
		}
		else
		{
			holder.imageView.setVisibility (View.GONE);
		}

		// A new listener is made at every bind, so the stored position matches the entry this
		// recycled row now shows.
		SectionArticleListener listener = new SectionArticleListener (position);

		holder.itemView.setOnClickListener (listener);
	}

	@Override
	public int getItemCount ()
	{
		return articleList.size ();
	}


	/**
	 * Looks up the row's views once, so binding doesn't search the layout each time.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public TextView category;
		public TextView content;
		public TextView date;
		public ImageView imageView;

		public ViewHolder (View itemView)
		{
			super (itemView);
			category = (TextView) itemView.findViewById (R.id.category);
			content = (TextView) itemView.findViewById (R.id.contenido);
			date = (TextView) itemView.findViewById (R.id.date);
			imageView = (ImageView) itemView.findViewById (R.id.image);
		}
	}

	class SectionArticleListener implements View.OnClickListener
	{

		int position;

		public SectionArticleListener (int position)
		{
			this.position = position;
		}

		@Override
		public void onClick (View view)
		{
			// Only logs the position captured at bind time. The click opens nothing.
			Log.d (TAG, "" + position);
		}
	}

}
