/*
 * Pages through a gallery's images full-screen, starting at the chosen position, with a FAB
 * toolbar offering download and share of the current image. imagenes, gallery and position must be
 * set before onCreateView, or imagenes and gallery restored from saved state in onCreate.
 * populateSlider builds one SliderItemFragment per image, each with a back reference to this
 * fragment. Download and share both take the current page's bitmap and write it as a PNG named
 * from gallery.ID and the page index into the public Downloads directory. Download first checks
 * storage permission and may continue in onRequestPermissionsResult, while share sends the file
 * URI in an ACTION_SEND intent.
 */
package mx.solvadex.elmercurio.imagenes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.roughike.bottombar.BottomBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCGallery;
import mx.solvadex.elmercurio.newsObjects.MCImagen;

public class GallerySliderFragment extends Fragment {

    /**
     * Rebuilt from imagenes on each populateSlider call, in the same order.
     */
    ArrayList<SliderItemFragment> fragments;
    GallerySliderAdapter mPagerAdapter;
    ViewPager mPager;
    public ArrayList<MCImagen> imagenes;
    /**
     * Index into imagenes of the page shown first.
     */
    public int position;

    MCGallery gallery;

    BottomBar bottomBar;

    FABToolbarLayout fabToolbarLayout;
    FloatingActionButton fab;
    private ImageView share_link;

    private ImageView download_button;

    /**
     * Request code for the storage permission, checked again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_WRITE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //if there is something in the savedinstance create it back
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            imagenes = gson.fromJson(savedInstanceState.getString("imagenes"),
                    new TypeToken<List<MCImagen>>(){}.getType());
            // As in GalleryFragment, this parses the toString text written by onSaveInstanceState.
            gallery = gson.fromJson(savedInstanceState.getString("gallery"), MCGallery.class);
            Log.d("imagenes2",imagenes.toString());
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gallery_slider, container, false);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) view.findViewById(R.id.viewPager);

        final MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.activateBarButtons(false);

        // Needs mPager assigned just above and imagenes non-null.
        populateSlider();

        share_link = (ImageView)view.findViewById(R.id.share_link);
        download_button= (ImageView) view.findViewById(R.id.download);
        fabToolbarLayout = (FABToolbarLayout) view.findViewById(R.id.fabtoolbar);

        // One listener class serves both buttons and branches on the clicked view's id.
        share_link.setOnClickListener(new FloatingControlsListener());
        download_button.setOnClickListener(new FloatingControlsListener());

        fab = (FloatingActionButton)view.findViewById(R.id.fabtoolbar_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the toolbar holding the share and download buttons.
                fabToolbarLayout.show();
            }
        });

        return view;
    }


    private void populateSlider() {

        fragments = new ArrayList<>();
        for(MCImagen imagen:imagenes){
            Log.d("filling",imagen.toString());
            SliderItemFragment itemFragment = new SliderItemFragment();
            // Each page gets this fragment as its parent and its own image.
            itemFragment.parent = this;
            itemFragment.imagen = imagen;
            fragments.add(itemFragment);
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        mPagerAdapter = new GallerySliderAdapter(getChildFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        // Set after the adapter so the index is valid; position 3 in a 10-image gallery opens the
        // fourth image.
        mPager.setCurrentItem(position);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll movement closes the toolbar again.
                fabToolbarLayout.hide();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Uses the button's animated hide and show, chosen by its current visibility.
     */
    public void toggleFloatButton(){
        if(fab.getVisibility() == View.VISIBLE){
            fab.hide();

        }else{
            fab.show();
        }
    }


    class FloatingControlsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId()==R.id.download){

                // requestPermissions is called on the fragment, so the answer arrives in this
                // fragment's onRequestPermissionsResult with PERMISSION_WRITE.
                if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_WRITE);

                }else{
                    downloadImage();

                }
            }

            // Separate checks; a click matches at most one of the two ids.
            if (v.getId()==R.id.share_link){

                createImage();

            }


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Only the first result is checked, since just one permission is requested.
            case PERMISSION_WRITE:
            {
                // A denial or an empty result leaves the image unsaved without a message.
                if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    downloadImage();

                }
            }
        }

    }

    public void downloadImage(){
        // The page index also names the file: with an ID of 57 and the third page shown (index 2),
        // the file is 57-2.png.
        int number = mPager.getCurrentItem();
        // The page on screen, which after a recreation is the restored one, not fragments' own.
        ImageView imageView = (ImageView) ((Fragment) mPagerAdapter.instantiateItem(mPager, number)).getView().findViewById(R.id.imagen);

        // The page's image must have finished loading; an animated one gives its first frame.
        Drawable drawable = imageView.getDrawable().getCurrent();
        // A GIF gives its first frame; any other drawable is treated as a GlideBitmapDrawable.
        Bitmap bitmap = drawable instanceof GifDrawable ? ((GifDrawable) drawable).getFirstFrame() : ((GlideBitmapDrawable) drawable).getBitmap();
        OutputStream fOutputStream = null;
        Uri photoUri = null;
        try {

            File outFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) + File.separator);
            // Creates the Downloads directory if it is missing.
            outFile.mkdirs();
            File file = new File(outFile, gallery.ID + "-" + number + ".png");
            photoUri = Uri.fromFile(file);
            // FileOutputStream truncates, so saving the same page again replaces the earlier file.
            fOutputStream = new FileOutputStream(file);
        } catch (Exception e1) {
            // After this toast the stream is still null, so the next block throws, and its catch
            // ends the method without the success toast.
            Toast.makeText(getActivity(), "Ocurrió un error porfavor intentalo despues.", Toast.LENGTH_SHORT).show();
        }

        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
            // Shown only after the stream is flushed and closed.
            Toast.makeText(getActivity(), "Imagen guardada", Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
        }

    }

    public void createImage(){
        int number = mPager.getCurrentItem();
        // The page on screen, which after a recreation is the restored one, not fragments' own.
        ImageView imageView = (ImageView) ((Fragment) mPagerAdapter.instantiateItem(mPager, number)).getView().findViewById(R.id.imagen);

        Drawable drawable = imageView.getDrawable().getCurrent();
        Bitmap bitmap = drawable instanceof GifDrawable ? ((GifDrawable) drawable).getFirstFrame() : ((GlideBitmapDrawable) drawable).getBitmap();
        OutputStream fOutputStream = null;
        Uri photoUri = null;
        try {

            File outFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) + File.separator);
            // Same name as downloadImage, so sharing a page overwrites a downloaded copy of that
            // page.
            File file = new File(outFile, gallery.ID + "-" + number + ".png");
            photoUri = Uri.fromFile(file);
            fOutputStream = new FileOutputStream(file);
        } catch (Exception e1) {
            Toast.makeText(getActivity(), "Ocurrió un error porfavor intentalo despues.", Toast.LENGTH_SHORT).show();
        }

        try {
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
            // The intent is built after the file is closed, so the receiving app reads a complete
            // image through the file URI.
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, photoUri);
            share.setType("image/png");
            startActivity(share);


        } catch (Exception e) {
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(imagenes!=null) {
            // The pager keeps its own position; imagenes and the gallery are restored in onCreate.
            outState.putString("imagenes", imagenes.toString());
        }
        if(gallery!=null) {
            // Restored by Gson in onCreate alongside imagenes.
            outState.putString("gallery", gallery.toString());
        }


    }



    @Override
    public void onResume() {
        super.onResume();




    }


}
