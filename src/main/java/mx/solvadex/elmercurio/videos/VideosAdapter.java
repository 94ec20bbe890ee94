/*
 * Fills a grid with one cell per MCVideo in the list it is given, and reuses cells the grid hands
 * back. Each cell shows the date, the category, a title cut to 45 characters and a thumbnail
 * loaded by Glide. A spinner in the cell hides once that image arrives. Tapping a cell passes the
 * video's ID and the activity's support fragment manager to MercurioDataLoader.showVideo. The list
 * is held by reference, so its owner adds items to it and then calls notifyDataSetChanged.
 */
package mx.solvadex.elmercurio.videos;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.api.client.util.ArrayMap;

import java.util.List;
import java.util.Map;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCVideo;
import mx.solvadex.elmercurio.utilities.MercurioDataLoader;

public class VideosAdapter extends BaseAdapter {
    ThumbnailListener thumbnailListener;
    /**
     * Maps each YouTube thumbnail view to the loader it received on initialization; entries are
     * added by ThumbnailListener.
     */
    Map<View, YouTubeThumbnailLoader> loaders;
    private MainActivity context;
    /**
     * Shared with the creator rather than copied, and getCount reads its size on every call, so
     * items the owner appends show up after notifyDataSetChanged.
     */
    private List<MCVideo> videos;
    private FragmentManager fm;

    public VideosAdapter(MainActivity context, List<MCVideo> videos) {
        this.context = context;
        this.videos = videos;
        thumbnailListener = new ThumbnailListener();
        loaders = new ArrayMap<>();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // The grid passes null when it has no cell to reuse; otherwise an old cell is refilled, so
        // every view below must be set again to avoid showing an earlier video's data.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_videos_template, parent, false);
        }

        TextView date = (TextView)convertView.findViewById(R.id.date);
        TextView section_name = (TextView)convertView.findViewById(R.id.section_name);
        TextView description = (TextView)convertView.findViewById(R.id.description);
        date.setText(videos.get(position).post_date);
        section_name.setText(videos.get(position).category);
        String storytitle = videos.get(position).post_title;
        final ImageView item = (ImageView)convertView.findViewById(R.id.video);

        final ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.progressBar);
        // Shown again on every bind because a reused cell may have had it hidden by an earlier
        // load; only a successful Glide load hides it.
        progress.setVisibility(View.VISIBLE);
        int count = videos.get(position).post_title.length();
        // Titles longer than 45 characters keep their first 45 plus an ellipsis, so a 60-character
        // title becomes 48 characters; a title of exactly 45 is kept whole.
        if(count > 45){
            storytitle = storytitle.substring(0,45)+"...";
        }
        description.setText(storytitle);
        Glide.with(context)
                .load(videos.get(position).post_thumbnail)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's default handling, and the
                        // spinner stays visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false still lets Glide put the image into the view after the
                        // spinner is hidden.
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(item);

        MCVideo video = videos.get(position);

        // A new listener is attached on each bind, so a reused cell opens the video now at this
        // position, not the one it showed before.
        convertView.setOnClickListener(new VideoListener(video));

        return convertView;
    }

    /**
     * On success it records the loader, points it at the video ID stored in the view's tag, hides
     * the spinner and shows the thumbnail. The spinner is found through the parent, so the
     * thumbnail view and progressBar must sit in the same container.
     */
    class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener{

        @Override
        public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader loader) {
            String videoId = (String)youTubeThumbnailView.getTag();
            loaders.put(youTubeThumbnailView, loader);
            loader.setVideo(videoId);

            View parent = (View) youTubeThumbnailView.getParent();
            ProgressBar progress = (ProgressBar)parent.findViewById(R.id.progressBar);
            progress.setVisibility(View.GONE);

            youTubeThumbnailView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

        }
    }

    /**
     * Keeps the video it was built with. Each click builds a new MercurioDataLoader and hands it
     * that video's ID and the activity's fragment manager.
     */
    class VideoListener implements View.OnClickListener {

        MCVideo item;

        public VideoListener(MCVideo item){
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            MercurioDataLoader videoPlayer = new MercurioDataLoader();
            videoPlayer.showVideo(item.ID,context.getSupportFragmentManager());

        }
    }
}
