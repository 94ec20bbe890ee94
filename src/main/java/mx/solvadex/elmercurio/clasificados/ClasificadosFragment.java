/*
 * Shows a paged list of classified entries that can be refreshed by pulling down. onCreateView
 * starts loading page 1. Scrolling near the end asks for a later page, and a swipe reloads page 1.
 * Each GetClasificadosAsync fetches JSON from MercurioWebService on a worker thread. Back on the
 * main thread, it turns the JSON's "array" into MCArticle objects, which replace (page 1) or
 * extend the clasificados list shared with ClasificadosAdapter.
 */
package mx.solvadex.elmercurio.clasificados;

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

import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.utilities.EndlessRecyclerViewScrollListener;
import mx.solvadex.elmercurio.utilities.MercurioWebService;

import org.json.JSONException;
import org.json.JSONObject;

public class ClasificadosFragment extends Fragment
{

	RecyclerView recyclerView;
	/**
	 * Shared with the adapter by reference. Only onPostExecute changes it, and that runs on the
	 * main thread.
	 */
	List<MCArticle> clasificados;
	ClasificadosAdapter clasificadosAdapter;
	private EndlessRecyclerViewScrollListener scrollListener;
	private SwipeRefreshLayout swipeRefreshLayout;
	// Counts pull-to-refresh reloads. A load started before the latest one answers for the old
	// list and is dropped.
	private int refreshes;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate (R.layout.fragment_clasificados, container, false);

		recyclerView = (RecyclerView) view.findViewById (R.id.recyclerView);
		recyclerView.setLayoutManager (new LinearLayoutManager (getActivity ()));

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById (R.id.swipeRefreshLayout);
		RefreshListener refreshListener = new RefreshListener ();
		swipeRefreshLayout.setOnRefreshListener (refreshListener);

		LinearLayoutManager layoutManager = new LinearLayoutManager (getActivity ());
		// Each onLoadMore call starts its own task, which asks the service for page + 1.
		scrollListener = new EndlessRecyclerViewScrollListener (layoutManager)
		{
			@Override
			public void onLoadMore (int page, int totalItemsCount, RecyclerView view)
			{
				Log.d ("load more", "load ");
				GetClasificadosAsync getClasificadosAsync = new GetClasificadosAsync (page + 1);

				// From Honeycomb on, plain execute() runs tasks one at a time. The thread pool is
				// used instead so that loads can run side by side.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					getClasificadosAsync.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
				else
					getClasificadosAsync.execute ();
			}
		};

		recyclerView.addOnScrollListener (scrollListener);

		GetClasificadosAsync getClasificadosAsync = new GetClasificadosAsync (1);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getClasificadosAsync.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
		else
			getClasificadosAsync.execute ();

		return view;
	}

	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
	{
		@Override
		public void onRefresh ()
		{
			// Resets the scroll listener's paging state before the list is rebuilt from page 1.
			scrollListener.resetState ();
			// Incremented before the new task is built, so that task captures the new count while
			// older tasks keep the old one.
			refreshes++;

			GetClasificadosAsync getClasificadosAsync = new GetClasificadosAsync (1);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getClasificadosAsync.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
			else
				getClasificadosAsync.execute ();

		}

	}


	private class GetClasificadosAsync extends AsyncTask
	{

		int page;
		/**
		 * Captured when the task is constructed. For example, the first load captures 0. A refresh
		 * raises refreshes to 1, and its task captures 1. If the first load finishes after that, 0
		 * != 1 and its result is dropped.
		 */
		int refresh = refreshes;

		public GetClasificadosAsync (int page)
		{
			super ();
			this.page = page;
		}

		@Override
		protected Object doInBackground (Object[] objects)
		{
			Log.d ("here", "here");
			// Runs off the main thread. The returned value is handed to onPostExecute on the main
			// thread.
			return MercurioWebService.getClasificados (page);
		}

		@Override
		protected void onPostExecute (Object o)
		{
			super.onPostExecute (o);

			// A null result, a load from before a refresh, a missing "status" key or a JSON error
			// leaves the list unchanged. The refresh spinner still stops below.
			if (o != null && refresh == refreshes)
			{
				JSONObject object = (JSONObject) o;

				if (object.has ("status"))
				{
					try
					{
						// The status value is not used. This call only makes a status that is not
						// an integer throw, which skips the update.
						object.getInt ("status");
						try
						{
							Log.d ("clasificados Array", "" + object.getJSONArray ("array").length ());

							List<MCArticle> newClasificados = new ArrayList<MCArticle> ();
							for (int i = 0; i < object.getJSONArray ("array").length (); i++)
							{
								newClasificados.add (new MCArticle (object.getJSONArray ("array").getJSONObject (i)));
							}

							if (clasificados == null)
							{
								clasificados = new ArrayList<MCArticle> ();
							}
							// Page 1 empties the list and installs a fresh adapter on it, so a
							// page-1 response leaves only its own entries. Later pages are
							// appended to the list the current adapter already shows.
							if (page == 1)
							{
								clasificados.clear ();
								clasificadosAdapter = new ClasificadosAdapter (clasificados, ClasificadosFragment.this);
								recyclerView.setAdapter (clasificadosAdapter);
							}
							clasificados.addAll (newClasificados);
							// Rebinds every visible row, including the ones that were already
							// shown.
							clasificadosAdapter.notifyDataSetChanged ();

						} catch (JSONException e)
						{
							e.printStackTrace ();
						}
					} catch (JSONException e)
					{
						e.printStackTrace ();
					}
				}
			}

			swipeRefreshLayout.setRefreshing (false);

		}
	}
}
