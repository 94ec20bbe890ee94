package mx.solvadex.elmercurio.portada;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mx.solvadex.elmercurio.R;

/**
 * Shows the comments page of an article or editorial. postUrl must be set before the view is
 * created.
 */
public class CommentsFragment extends Fragment {

    public String postUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        WebView comments = (WebView) view.findViewById(R.id.comments_page);
        // Links inside the page stay in this WebView.
        comments.setWebViewClient(new WebViewClient());
        comments.loadUrl(postUrl);
        return view;
    }
}
