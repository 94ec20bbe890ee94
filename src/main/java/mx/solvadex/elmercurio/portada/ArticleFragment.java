/*
 * Shows one news article and can export it as a PDF. onCreateView restores the article from saved
 * state when there is any, fills the title, date, category and author, and renders the article
 * HTML in a WebView after wrapping each iframe in a video-wrapper div. It loads the header image
 * with Glide and keeps a half-size copy in topBitmap for the PDF. The toolbar opened by the
 * floating button changes the WebView text zoom between 100 and 150 percent, shares the short
 * link, opens comments, or starts the export. The export is a chain: GetPDFAsync fetches the print
 * JSON, createPDF opens the document and splits the content at image keys, one GetImagesAsync per
 * image fills imageFilesPrint, and the last of them to finish starts CreatePdfAsync, which writes
 * the file and offers it to a viewer.
 */
package mx.solvadex.elmercurio.portada;

import android.Manifest;
import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mx.solvadex.elmercurio.MainActivity;
import mx.solvadex.elmercurio.R;
import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.utilities.Loading;
import mx.solvadex.elmercurio.utilities.MercurioWebService;

import org.json.JSONObject;

/**
 * article and type must be set before the view is created unless saved state supplies them, since
 * onCreateView reads both directly.
 */
public class ArticleFragment extends Fragment {
    WebView contenido;
    ImageView imageTop;
    public String type;
    public Loading loading;

    public MCArticle article;
    /**
     * Stays null for video articles or until Glide delivers the header image; CreatePdfAsync
     * leaves the header image out while it is null.
     */
    Bitmap topBitmap;

    ScrollView scroll;
    LinearLayout increase_layout;
    LinearLayout decrease_layout;
    LinearLayout link_layout;
    LinearLayout pdf_layout;
    LinearLayout comments_layout;

    /**
     * Text pieces of the print content split at the image keys; in the PDF, paragraph i is
     * followed by imageFilesPrint entry i.
     */
    List<String> paragraphsPrint;
    /**
     * Filled with nulls up front, one slot per image, so each download task can set its own slot
     * by index whatever order the tasks finish in.
     */
    List<Image> imageFilesPrint;
    /**
     * Counts finished image downloads; it is incremented and compared in onPostExecute, which runs
     * on the main thread, so one task at a time sees the total.
     */
    AtomicInteger printImageCounter;

    BottomBar bottomBar;
    ImageView print;
    ImageView increaseFont;
    ImageView decreaseFont;
    ImageView share_link;
    /**
     * Text zoom percent for the WebView; both listeners keep it between 100 and 150 in steps of
     * 10, which gives six levels.
     */
    int fontSize = 100;
    FABToolbarLayout fabToolbarLayout;
    FloatingActionButton fab;

    private static final int PERMISSION_WRITE = 1;

    public Drawable topImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On recreation the article comes back from the string saved in onSaveInstanceState and is
        // parsed by Gson, so article.toString has to produce JSON that maps onto MCArticle.
        if(savedInstanceState != null){
            Gson gson = new Gson();
            Log.d("article",savedInstanceState.getString("article"));
            article = gson.fromJson(savedInstanceState.getString("article"), MCArticle.class);
            type = savedInstanceState.getString("type");
        }

        ((MainActivity)getActivity()).activateBarButtons(false);

        // The dialog stays up until the WebView reports the page finished, or until onPause
        // dismisses it.
        loading = new Loading(getActivity());
        loading.show();
        View v = inflater.inflate(R.layout.fragment_article, container, false);
        TextView titulo = (TextView) v.findViewById(R.id.titulo);
        scroll = (ScrollView) v.findViewById(R.id.scroll);
        fab = (FloatingActionButton) v.findViewById(R.id.fabtoolbar_fab);
        increaseFont = (ImageView) v.findViewById(R.id.increase);
        decreaseFont = (ImageView) v.findViewById(R.id.decrease);
        print = (ImageView) v.findViewById(R.id.share_pdf);
        share_link = (ImageView) v.findViewById(R.id.share_link);
        TextView fecha = (TextView) v.findViewById(R.id.fecha);
        contenido = (WebView) v.findViewById(R.id.contenido);
        TextView autor = (TextView) v.findViewById(R.id.autor);
        imageTop = (ImageView) v.findViewById(R.id.image);

        increase_layout = (LinearLayout) v.findViewById(R.id.increase_layout);
        decrease_layout = (LinearLayout) v.findViewById(R.id.decrease_layout);
        pdf_layout = (LinearLayout) v.findViewById(R.id.pdf_layout);
        link_layout = (LinearLayout) v.findViewById(R.id.link_layout);
        comments_layout = (LinearLayout) v.findViewById(R.id.comments_layout);

        ImageView comments = (ImageView) v.findViewById(R.id.comments);

        // One barListener instance per row, all handled by switching on the clicked view's id.
        increase_layout.setOnClickListener(new barListener());
        decrease_layout.setOnClickListener(new barListener());
        comments_layout.setOnClickListener(new barListener());
        link_layout.setOnClickListener(new barListener());
        pdf_layout.setOnClickListener(new barListener());

        FloatingControlsListener floatingControlsListener = new FloatingControlsListener();
        fabToolbarLayout = (FABToolbarLayout) v.findViewById(R.id.fabtoolbar);

        if (bottomBar != null) bottomBar.setOnTabSelectListener(new BottomListener());

        // The floating button only expands the toolbar; the scroll listener below collapses it
        // again.
        fab.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       fabToolbarLayout.show();
                                   }
                               }

        );

        // Fires on any scroll change, so the toolbar hides as soon as the reader moves the page.
        scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                fabToolbarLayout.hide();
            }
        });

        titulo.setText(article.title);
        fecha.setText(article.date + " | " + article.category);

        contenido.setWebChromeClient(new WebChromeClient());
        // JavaScript is on for scripts inside the article HTML; wide viewport with overview mode
        // scales the page to the screen width.
        contenido.getSettings().setJavaScriptEnabled(true);
        contenido.getSettings().setAllowFileAccess(true);
        contenido.getSettings().setLoadWithOverviewMode(true);
        contenido.getSettings().setUseWideViewPort(true);
        contenido.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
        // Each video is wrapped in the page that is shown; the article keeps its own html.
        String html = article.html.replace("<iframe", "<div class=\"video-wrapper\"><iframe");
        html = html.replace("</iframe>", "</iframe></div>");
        Log.d("contenido", html);
        // Base64 keeps characters such as # or % in the markup from being read as URL syntax by
        // loadData; getBytes uses Android's default charset, UTF-8, which matches the declared
        // type.
        String cadena_base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        contenido.loadData(cadena_base64, "text/html; charset=UTF-8", "base64");
        contenido.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closing the dialog only once the page has finished makes it cover the HTML
                // render as well as the setup above.
                if(loading != null) loading.dismiss();
            }
        });
        autor.setText(article.author);

        getActivity().setTitle(article.category);

        // A video article hides the header image instead of loading it, so topBitmap stays null
        // and its PDF has no header image.
        if(!type.equals("video")){
            Glide.with(this)
                    .load(article.image)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure as usual; topBitmap
                            // stays null.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            int originalWidth = resource.getIntrinsicWidth();
                            int originalHeight = resource.getIntrinsicHeight();

                            // Example: an 800x600 image gives a 400x300 bitmap; the int cast
                            // truncates, so a width of 801 also gives 400.
                            int resizedWidth = (int) (originalWidth * 0.5f);
                            int resizedHeight = (int) (originalHeight * 0.5f);

                            // An animated image gives its first frame.
                            Bitmap original = resource instanceof GifDrawable ? ((GifDrawable) resource).getFirstFrame()
                                    : ((GlideBitmapDrawable) resource).getBitmap();

                            // half-size copy kept for the PDF export
                            topBitmap = Bitmap.createScaledBitmap(original, resizedWidth, resizedHeight, false);

                            // Returning false lets Glide still put the image into imageTop; the
                            // listener only takes a copy.
                            return false;
                        }
                    })
                    .into(imageTop);
        }else{
            imageTop.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * Runs after the permission dialog opened by the pdf button and, once the permission is
     * granted, starts the same export the button starts when the permission is already held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, or a denial ends here and
        // nothing is exported.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        loading.show();
        GetPDFAsync getPDFAsync = new GetPDFAsync();
        // THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks, which from Honeycomb on
        // otherwise share one serial executor; older releases already run plain execute calls in
        // parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getPDFAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            getPDFAsync.execute();
    }

    /**
     * When a pager makes this page visible, rotation is allowed to follow the sensor in all four
     * orientations; type is read before getActivity is checked, so it must already be set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser){
            if(type.equals("video")) Log.d("here", "article");
            if(getActivity() != null)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Fetches the print version of the article by ID off the main thread; a null result or one
     * without post_content closes the loading dialog and ends the export, anything else goes to
     * createPDF.
     */
    class GetPDFAsync extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            return MercurioWebService.getPrint(article.ID);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(o != null){
                JSONObject result = (JSONObject) o;
                if(result.has("post_content")){
                    createPDF(result);

                }else{
                    loading.dismiss();
                }
            }else{
                loading.dismiss();
            }

        }
    }

    /**
     * Resumes the WebView paused in onPause and allows free rotation again.
     */
    @Override
    public void onResume() {
        super.onResume();
        contenido.onResume();
        if(getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Opens a PDF named after the article title in the ElMercurio folder of external storage. When
     * post.images is an object it starts one download per entry; otherwise it builds the PDF at
     * once with the whole content as one paragraph. The document stays open across the async tasks
     * and CreatePdfAsync closes it.
     */
    private void createPDF(JSONObject post){
        try{
            File folder = new File(Environment.getExternalStorageDirectory().toString()+"/ElMercurio");
            // The mkdirs result is not checked; a folder that cannot be made shows up as an
            // exception when the stream is opened, which the catch below handles.
            folder.mkdirs();

            // Example: a title "Sube el precio/del gas" becomes "Sube_el_precio_del_gas.pdf"; on
            // Android the File.separator replace repeats the slash replace.
            String title = article.title.replace(" ", "_")
                    .replace("/", "_")
                    .replace("\\", "_")
                    .replace(File.separator, "_")+".pdf";
            final File file = new File(folder, title);

            // A file from an earlier export with the same title is removed first.
            if(file.exists()) file.delete();

            FileOutputStream fOut = new FileOutputStream(file);

            Document document = new Document();
            PdfWriter writer = PdfWriter.getInstance(document, fOut);
            document.open();

            String content = post.getString("post_content");

            // post.get throws JSONException when there is no images entry; the catch below then
            // closes the dialog.
            if(post.get("images") instanceof JSONObject){
                JSONObject images = post.getJSONObject("images");
                // Sized to images.length() so that set(index, ...) in GetImagesAsync stays within
                // the list.
                imageFilesPrint = new ArrayList<>(Collections.<Image>nCopies(images.length(), null));
                int imageLength = images.length();
                Iterator<String> imageKeys = images.keys();
                // The counter is reset for each export, and printImageIndex numbers the tasks 0,
                // 1, 2 in key iteration order.
                printImageCounter = new AtomicInteger(0);
                int printImageIndex = 0;
                while(imageKeys.hasNext()){
                    String key = imageKeys.next();
                    // image placeholders in the content become paragraph separators
                    content = content.replace(key,"|||");
                    Log.d("keys", key);
                    // The key's place in images is its image's place in the PDF.
                    GetImagesAsync getImage = new GetImagesAsync(images.getString(key),
                            key, document, file, imageLength, printImageIndex++);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        getImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        getImage.execute();
                }
                // All keys are replaced before splitting, e.g. "A K1 B K2 C" gives "A ", " B ", "
                // C": three paragraphs for two images. This runs before any download's
                // onPostExecute, since both run on the main thread and this method has not yet
                // returned, so CreatePdfAsync sees the list.
                paragraphsPrint = Lists.newArrayList(Splitter.on("|||").split(content));
            }else{
                paragraphsPrint = new ArrayList<>();
                paragraphsPrint.add(content);
                // With no image map the PDF is built at once from one paragraph.
                CreatePdfAsync createPdf = new CreatePdfAsync(document, file, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    createPdf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    createPdf.execute();
            }
        }catch (Exception e){
            // A failure while opening the file, writing the header or reading the JSON ends the
            // export with the dialog closed.
            e.printStackTrace();
            loading.dismiss();
        }
    }

    /**
     * Downloads one image for the PDF on a pool thread and stores it in its slot on the main
     * thread; the task whose finish brings the count to imageLength starts CreatePdfAsync, so the
     * document is written once per export.
     */
    class GetImagesAsync extends AsyncTask {

        String url, key;
        Document document;
        File file;
        Image image;
        int imageLength, index;

        public GetImagesAsync(String url, String key, Document document, File file, int imageLength, int index) {
            super();
            this.url = url;
            this.key = key;
            this.document = document;
            this.file = file;
            this.imageLength = imageLength;
            this.index = index;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            image = null;
            try {
                // Image.getInstance(String) reads the image from the URL and can block, which is
                // why it runs in doInBackground.
                image = Image.getInstance(url);
                image.setAlignment(Image.MIDDLE);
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

            // A failed download still sets a null entry and counts, so the total can reach
            // imageLength. Adding that null later throws inside the per-image try and is skipped.
            // Each image takes its own place, whatever order the downloads finish in.
            imageFilesPrint.set(index, image);
            printImageCounter.incrementAndGet();
            Log.d("ddddd", "" + printImageCounter.intValue());
            // build the PDF once every image has been fetched
            if (printImageCounter.intValue() == imageLength) {
                // Only the task that makes the count equal to imageLength gets here; with three
                // images, the third to finish starts the build, whichever it is.
                CreatePdfAsync createPdf = new CreatePdfAsync(document, file, imageLength);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    createPdf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    createPdf.execute();
            }
        }
    }

    /**
     * Writes the PDF: logo, rule, a category and date line, title, header image when there is one,
     * then each paragraph followed by its image. doInBackground closes the document, and
     * onPostExecute offers the file through a chooser.
     */
    class CreatePdfAsync extends AsyncTask{
        Document document;
        File file;
        int imageLength;
        Bitmap toplogo;

        public CreatePdfAsync(Document document, File file, int imageLength) {
            super();
            this.document = document;
            this.file = file;
            this.imageLength = imageLength;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Decoded in onPreExecute, which runs on the main thread before doInBackground.
            toplogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The logo is re-encoded to PNG bytes for iText; PNG ignores the quality argument.
                toplogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image topImg = Image.getInstance(stream.toByteArray());
                topImg.setAlignment(Image.MIDDLE);
                document.add(topImg);

                document.add(Chunk.NEWLINE);
                LineSeparator underLine = new LineSeparator();
                document.add(new Chunk(underLine));
                document.add(Chunk.NEWLINE);

                // UNDEFINED leaves the family to iText's default font; only size and bold style
                // are set.
                Font titleFont = new Font(Font.FontFamily.UNDEFINED, 20, Font.BOLD);
                Font cat_author_date = new Font(Font.FontFamily.UNDEFINED, 12, Font.BOLD);

                // Example: category "Deportes" gives "DEPORTES  |  " followed by the date on the
                // same line, ahead of the title.
                Phrase category = new Phrase(article.category.toUpperCase() + "  |  ", cat_author_date);

                Phrase date = new Phrase(article.date, cat_author_date);

                document.add(category);
                document.add(date);
                document.add(new Paragraph(article.title, titleFont));

                document.add(Chunk.NEWLINE);

                if(topBitmap != null){
                    ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                    topBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                    Image topImageArticle = Image.getInstance(stream2.toByteArray());
                    topImageArticle.setAlignment(Image.MIDDLE);

                    document.add(topImageArticle);
                }

            } catch (IOException|DocumentException e) {
                e.printStackTrace();
            }
            // Each add has its own try, so a paragraph or image that fails is logged and the loop
            // goes on with the next one.
            for(int index = 0; index < paragraphsPrint.size(); index++){
                try {
                    document.add(new Paragraph(paragraphsPrint.get(index)));

                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                try {
                    if(index <= imageLength){
                        Image image = imageFilesPrint.get(index);
                        document.add(image);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Closing writes the end of the PDF and the output stream opened in createPDF; the
            // file is a complete PDF only after this.
            document.close();
            loading.dismiss();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Log.i("data", "done");
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

            try {
                // If no activity can be started for the chooser, the exception is caught and a
                // Spanish toast suggests installing a PDF reader.
                startActivity(Intent.createChooser(intent, "Share File"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(),
                        "Tu dispositivo no cuenta con un lector de archivos PDF, "+
                                "te recomendamos descargar uno en la tienda de aplicaciones",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private class BottomListener implements OnTabSelectListener{

        @Override
        public void onTabSelected(int tabId) {
        }
    }

    private void hideBottomBar(){
        // cx and cy are the bar's centre in its parent's coordinates, and radius is the distance
        // from there to the farthest corner. For a 1080x150 bar at left 0, top 0 that is cx 540,
        // cy 75 and radius hypot(540, 75), about 545.
        int cx = (bottomBar.getLeft() + bottomBar.getRight()) / 2;
        int cy = (bottomBar.getTop() + bottomBar.getBottom()) / 2;
        float radius = (float) Math.hypot(Math.max(cx, bottomBar.getWidth() - cx), Math.max(cy, bottomBar.getHeight() - cy));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Shrinking the reveal from radius to 0 closes the bar into its centre over 300 ms;
            // releases before Lollipop skip the animation.
            Animator anim = ViewAnimationUtils.createCircularReveal(bottomBar, cx, cy, radius ,0);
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

    class barListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.decrease_layout:
                    // Decrease stops at 100 and increase at 150: four taps up from 100 give 140, a
                    // fifth gives 150, and a sixth changes nothing.
                    if (fontSize > 100) {
                        fontSize -= 10;
                        contenido.getSettings().setTextZoom(fontSize);
                    }
                    break;
                case R.id.increase_layout:
                    if (fontSize < 150) {
                        fontSize += 10;
                        contenido.getSettings().setTextZoom(fontSize);
                    }
                    break;
                case R.id.pdf_layout:
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Without storage permission the system dialog is shown and the export resumes
                    // in onRequestPermissionsResult; with it the export starts at once.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_WRITE);
                        break;
                    }else{
                        loading.show();
                        GetPDFAsync getPDFAsync = new GetPDFAsync();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            getPDFAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            getPDFAsync.execute();
                    }
                    break;
                case R.id.comments_layout:
                    // Comments open in a new fragment in place of this one; addToBackStack lets
                    // Back return to the article.
                    CommentsFragment commentsFragment = new CommentsFragment();
                    Log.d("here", article.comments);
                    commentsFragment.postUrl = article.comments;
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, commentsFragment)
                            .setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                    break;
                case R.id.link_layout:
                    // Shares the article's short link as plain text with any app that handles
                    // ACTION_SEND.
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, article.short_link);
                    i.setType("text/plain");
                    startActivity(i);
                    break;
            }
        }
    }
    /**
     * Handles the same ids as barListener with separate if checks, but starts the PDF export
     * without the permission check.
     */
    class FloatingControlsListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Log.d("dddd", "dddd");
            if(view.getId() == R.id.increase_layout){
                if (fontSize < 150) {
                    fontSize += 10;
                    contenido.getSettings().setTextZoom(fontSize);
                }
            }
            if(view.getId() == R.id.decrease_layout){
                if(fontSize > 100){
                    fontSize -= 10;
                    contenido.getSettings().setTextZoom(fontSize);
                }
            }
            if(view.getId() == R.id.pdf_layout){
                loading.show();
                GetPDFAsync getPDFAsync = new GetPDFAsync();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    getPDFAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    getPDFAsync.execute();
            }
            if(view.getId() == R.id.link_layout){
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, article.short_link);
                i.setType("text/plain");
                startActivity(i);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(article != null){
            outState.putString("article", article.toString());
        }
        if(type != null){
            outState.putString("type", type);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's processing and closes a showing loading dialog, including one left
        // by a running PDF export.
        contenido.onPause();
        if(loading != null && loading.isShowing()){
            loading.dismiss();
        }
    }
}
