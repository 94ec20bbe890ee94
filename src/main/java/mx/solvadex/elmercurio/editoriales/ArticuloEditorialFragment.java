package mx.solvadex.elmercurio.editoriales;

import android.Manifest;
import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCEditorials;
import mx.solvadex.elmercurio.portada.CommentsFragment;
import mx.solvadex.elmercurio.utilities.Loading;
import mx.solvadex.elmercurio.utilities.MercurioWebService;

import org.json.JSONObject;

public class ArticuloEditorialFragment extends Fragment {

    public Drawable topImage;
    public MCEditorials editorial;
    private WebView contenido;
    ImageView increaseFont;
    ImageView decreaseFont;
    ScrollView scroll;
    FloatingActionButton fab;
    BottomBar bottomBar;
    FABToolbarLayout fabToolbarLayout;
    ImageView imageTop;
    ImageView print;
    ImageView share_link;

    Bitmap topBitmap;

    Loading loading;

    List<String> paragraphsPrint;
    AtomicInteger printImageCounter;
    List<Image> imageFilesPrint;

    LinearLayout increase_layout, decrease_layout, link_layout, comments_layout, pdf_layout;


    public ArticuloEditorialFragment() {
        // Required empty public constructor
    }

    int fontSize = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_articulo_editorial, container, false);
        ((MainActivity)getActivity()).activateBarButtons(false);

        TextView titulo = (TextView) rootView.findViewById(R.id.titulo);
        TextView columna = (TextView) rootView.findViewById(R.id.columna);
        contenido = (WebView) rootView.findViewById(R.id.contenido);
        TextView autor = (TextView) rootView.findViewById(R.id.autor);
        ImageView image = (ImageView) rootView.findViewById(R.id.image);

        scroll = (ScrollView)rootView.findViewById(R.id.scroll);
        fab = (FloatingActionButton)rootView.findViewById(R.id.fabtoolbar_fab);
        increaseFont = (ImageView) rootView.findViewById(R.id.increase);
        decreaseFont = (ImageView) rootView.findViewById(R.id.decrease);
        print = (ImageView) rootView.findViewById(R.id.share_pdf);
        share_link = (ImageView) rootView.findViewById(R.id.share_link);
        imageTop = (ImageView) rootView.findViewById(R.id.image);
        ImageView comments = (ImageView) rootView.findViewById(R.id.comments);

        increase_layout = (LinearLayout) rootView.findViewById(R.id.increase_layout);
        decrease_layout = (LinearLayout) rootView.findViewById(R.id.decrease_layout);
        pdf_layout = (LinearLayout) rootView.findViewById(R.id.pdf_layout);
        link_layout = (LinearLayout) rootView.findViewById(R.id.link_layout);
        comments_layout = (LinearLayout) rootView.findViewById(R.id.comments_layout);

        increase_layout.setOnClickListener(new barListener());
        decrease_layout.setOnClickListener(new barListener());
        comments_layout.setOnClickListener(new barListener());
        link_layout.setOnClickListener(new barListener());
        pdf_layout.setOnClickListener(new barListener());

        fabToolbarLayout = (FABToolbarLayout)rootView.findViewById(R.id.fabtoolbar);

        if(bottomBar != null)
            bottomBar.setOnTabSelectListener(new BottomListener());

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabToolbarLayout.show();
            }
        });

        scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                fabToolbarLayout.hide();
            }
        });

        titulo.setText(editorial.post_title);
        columna.setText(editorial.column);
        loading = new Loading(getActivity());

        contenido.setWebChromeClient(new WebChromeClient());
        contenido.getSettings().setJavaScriptEnabled(true);
        contenido.getSettings().setAllowFileAccess(true);
        contenido.getSettings().setLoadWithOverviewMode(true);
        contenido.getSettings().setUseWideViewPort(true);
        contenido.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
        // Each video is wrapped in the page that is shown; the editorial keeps its own html.
        String html = editorial.html.replace("<iframe", "<div class=\"video-wrapper\"><iframe");
        html = html.replace("</iframe>", "</iframe></div>");
        Log.d("contenido", html);
        String cadena_base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        contenido.loadData(cadena_base64, "text/html; charset=UTF-8", "base64");

        contenido.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.dismiss();
            }

        });

        autor.setText(editorial.author);

        Glide.with(this)
                .load(editorial.post_thumbnail)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        int targetWidth = (int) (resource.getIntrinsicWidth()*(0.25f));
                        int targetHeight = (int) (resource.getIntrinsicHeight()*(0.25f));
                        // An animated image gives its first frame.
                        Bitmap original = resource instanceof GifDrawable ? ((GifDrawable) resource).getFirstFrame() : ((GlideBitmapDrawable) resource).getBitmap();
                        topBitmap = Bitmap.createScaledBitmap(original, targetWidth, targetHeight, false);
                        return false;
                    }
                    })
                .into(imageTop);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only build the PDF once storage access has actually been granted
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        loading.show();
        GetPDFAsync async = new GetPDFAsync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else async.execute();
    }

    private void createPDF(JSONObject printJO)
    {
        try{

            String path = Environment.getExternalStorageDirectory().toString();
            File pdfFolder = new File(path + "/" + "ElMercurio");
            pdfFolder.mkdirs();
            String newName = editorial.post_title.replace(" ", "_").replace("/", "_").replace("\\", "_").replace("\u0000", "_")+".pdf";

            File myFile = new File(pdfFolder, newName);

            if(myFile.exists())
            {
                myFile.delete();
            }
            OutputStream output = new FileOutputStream(myFile);

            Document document = new Document();
            PdfWriter.getInstance(document, output);
            document.open();

            String post_content = printJO.getString("post_content");

            if(printJO.get("images") instanceof JSONObject){
                JSONObject images = printJO.getJSONObject("images");

                imageFilesPrint = new ArrayList<>(Collections.<Image>nCopies(images.length(), null));

                int imageLength = images.length();

                Iterator<String> iter = images.keys();

                printImageCounter = new AtomicInteger(0);
                int printImageIndex = 0;
                while(iter.hasNext()){

                    String key = iter.next();
                    post_content = post_content.replace(key, "|||");
                    Log.d("keys", key);

                    // The key's place in images is its image's place in the PDF.
                    GetImagesAsync async = new GetImagesAsync(images.getString(key), key, document, myFile, imageLength, printImageIndex++);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else async.execute();
                }

                paragraphsPrint = Lists.newArrayList(Splitter.on("|||").split(post_content));

            }else{

                paragraphsPrint = new ArrayList<>();
                paragraphsPrint.add(post_content);
                CreatePdfAsync async = new CreatePdfAsync(document, myFile, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else async.execute();
            }

        }catch(Exception e)
        {
            e.printStackTrace();
            loading.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private class BottomListener implements OnTabSelectListener {

        @Override
        public void onTabSelected(int tabId) {

        }
    }

    private void hideBottomBar() {
        int cx = (bottomBar.getLeft() + bottomBar.getRight()) / 2;
        int cy = (bottomBar.getTop() + bottomBar.getBottom()) / 2;
        float initialRadius = (float) Math.hypot(Math.max(cx, (bottomBar.getWidth() - cx)), Math.max(cy, (bottomBar.getHeight() - cy)));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(bottomBar, cx, cy, initialRadius, 0);

            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(300);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }


    class FloatingControlsListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.increase){
                if(fontSize<150){
                    fontSize = fontSize + 10;
                    contenido.getSettings().setTextZoom(fontSize);
                }
            }
            if(v.getId() == R.id.decrease){
                if(fontSize>100){
                    fontSize = fontSize - 10;
                    contenido.getSettings().setTextZoom(fontSize);
                }
            }
            if(v.getId() == R.id.share_pdf){
                loading.show();
                GetPDFAsync async = new GetPDFAsync();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else async.execute();
            }
            if(v.getId() == R.id.share_link){
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, editorial.short_link);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        }
    }

    class GetPDFAsync extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return MercurioWebService.getPrint(editorial.ID);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(o != null){
                JSONObject printJO = (JSONObject) o;
                if(printJO.has("post_content")){
                    createPDF(printJO);
                }else{
                    loading.dismiss();
                }
            }else{
                loading.dismiss();
            }
        }
    }

    class barListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch(v.getId()){
                case R.id.increase_layout:

                    if(fontSize<150){
                        fontSize = fontSize + 10;
                        contenido.getSettings().setTextZoom(fontSize);
                    }

                    break;

                case R.id.decrease_layout:

                    if(fontSize>100){
                        fontSize = fontSize - 10;
                        contenido.getSettings().setTextZoom(fontSize);
                    }

                    break;

                case R.id.comments_layout:

                    CommentsFragment fragment = new CommentsFragment();
                    Log.d("here", editorial.comments);
                    fragment.postUrl = editorial.comments;
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null).commit();
                    break;

                case R.id.link_layout:

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, editorial.short_link);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);

                    break;

                case R.id.pdf_layout:

                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16);
                    else{
                        loading.show();
                        GetPDFAsync async = new GetPDFAsync();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else async.execute();
                    }
                    break;
            }
        }
    }



    class GetImagesAsync extends AsyncTask{

        String url;
        String key;
        Document document;
        File file;
        int imageLength;
        int index;
        Image image;

        public  GetImagesAsync( String url, String key, Document document, File myFile, int imageLength, int index){
            this.url = url;
            this.key = key;
            this.document = document;
            this.file = myFile;
            this.imageLength = imageLength;
            this.index = index;
        }
        @Override
        protected Object doInBackground(Object[] params) {
            image = null;
            try {
                image = Image.getInstance(url);
                image.setAlignment(Image.ALIGN_CENTER);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            Log.d("image", url);
            imageFilesPrint.set(index, image);
            printImageCounter.incrementAndGet();

            Log.d("ddddd", ""+printImageCounter.intValue());
            if(printImageCounter.intValue() == imageLength){
                CreatePdfAsync async = new CreatePdfAsync(document , file, imageLength);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else async.execute();
            }

        }

    }

    class CreatePdfAsync extends AsyncTask {

        Document document;
        File file;
        int imageLength;
        Bitmap topLogo;

        public CreatePdfAsync(Document document, File file, int imageLength) {

            this.document = document;
            this.file = file;
            this.imageLength = imageLength;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            topLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                topLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);

                Image image = Image.getInstance(stream.toByteArray());
                image.setAlignment(Image.ALIGN_CENTER);

                document.add(image);
                document.add(Chunk.NEWLINE);

                LineSeparator lineSeparator = new LineSeparator();
                document.add(new Chunk(lineSeparator));

                document.add(Chunk.NEWLINE);

                Font font = new Font(Font.FontFamily.UNDEFINED, 20.0f, Font.BOLD);
                Font fontColumn = new Font(Font.FontFamily.UNDEFINED, 12.0f, Font.BOLD);


                Phrase column = new Phrase(editorial.column.toUpperCase()+"  |  ", fontColumn);
                Phrase date = new Phrase(editorial.date, fontColumn);

                document.add(column);
                document.add(date);

                Paragraph paragraph = new Paragraph(editorial.post_title, font);


                document.add(paragraph);
                document.add(Chunk.NEWLINE);

                if(topBitmap != null){

                    ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                    topBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                    Image img2 = Image.getInstance(stream2.toByteArray());

                    img2.setAlignment(Image.ALIGN_CENTER);

                    document.add(img2);
                }

            } catch (IOException | DocumentException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < paragraphsPrint.size(); i++) {

                try {

                    Paragraph par = new Paragraph(paragraphsPrint.get(i));
                    document.add(par);

                } catch (DocumentException e) {
                    e.printStackTrace();
                }

                try {

                    if(i <= imageLength){
                        Image img = imageFilesPrint.get(i);

                        document.add(img);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            document.close();

            loading.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            Log.i("data", "done");

            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing File...");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Sharing File...");

            try {
                startActivity(Intent.createChooser(intent, "Share File"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "Tu dispositivo no cuenta con un lector de archivos PDF, te recomendamos descargar uno en la tienda de aplicaciones", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        contenido.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        contenido.onResume();
    }
}
