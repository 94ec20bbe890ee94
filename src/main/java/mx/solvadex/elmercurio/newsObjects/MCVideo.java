/*
 * Turns one video entry from a JSON feed into an object whose public string fields mirror the
 * entry's keys, and wraps its post content into a full HTML page ready for display. The
 * constructor copies each optional key it finds. Then, only when post_content exists, it joins a
 * fixed page head, an optional title heading, the content and a closing part picked from the
 * footer key. FromJson is a second path that uses Gson to fill fields by name and skips that page
 * assembly. The page head and closing strings are instance fields that the constructor reads while
 * building.
 */
package mx.solvadex.elmercurio.newsObjects;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MCVideo {
    /**
     * Each of these fields stays null when its key is missing, because the constructor reads a key
     * only after has() confirms it.
     */
    public String ID;
    public String post_title;
    public String link;
    public String description;
    public String post_date;
    public String category;
    public String post_thumbnail;
    /**
     * The full page built from htmlStarts, the title heading, post_content and a closing part. It
     * stays null when the entry has no post_content.
     */
    public String html;
    /**
     * The raw post_content with no page wrapper around it. It is set in the same step as html, so
     * the two are either both null or both filled.
     */
    public String content;

    /**
     * The page head with inline CSS, ending by opening the div with id content. Every closing path
     * in the constructor emits the matching </div> before </body>. In the video-wrapper rule, the
     * wrapper's height comes from a padding-bottom of 56.25% of its width (225px for a 400px-wide
     * wrapper) plus 25px of top padding, and the iframe is placed absolutely to fill it.
     */
    public String htmlStarts = "<!doctype html><html class=\"no-js\" lang=\"es_MX\"> <head> <meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\"> <title>{{title}}</title> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <style>*{margin: 0; padding: 0;}::-moz-selection{background: #b3d4fc; text-shadow: none;}::selection{background: #b3d4fc; text-shadow: none;}body{font-size: 16px;}html{color: #212D38; font-size: 100%; line-height: 1.4; font-family: sans-serif; -ms-text-size-adjust: 100%; -webkit-text-size-adjust: 100%;}#content h1 {font-family: -apple-system;font-size: 1.26rem; font-weight: 600; color: #212D38; letter-spacing: 0px; line-height: 110%; margin: 0.9375rem 0 0.4375rem; text-align: center;} .wp-video{ width: 100%!important; height: auto; }.wp-video video{ max-width: 100%; height:auto; }hr{display: block; height: 1px; border: 0; border-top: 1px solid #ccc; margin: 1em 0; padding: 0;}audio, canvas, iframe, img, svg, video{vertical-align: middle;}audio:not([controls]){display: none; height: 0;}fieldset{border: 0; margin: 0; padding: 0;}textarea{resize: vertical;}a:active, a:hover{outline: 0;}abbr[title]{border-bottom: 1px dotted;}/** * Address style set to `bolder` in Firefox 4+, Safari, and Chrome. */ b, strong{font-weight: bold;}/** * Address styling not present in Safari and Chrome. */ dfn{font-style: italic;}/** * Address variable `h1` font-size and margin within `section` and `article` * contexts in Firefox 4+, Safari, and Chrome. */ h1{font-size: 2em; margin: 0.67em 0;}/** * Address styling not present in IE 8/9. */ mark{background: #ff0; color: #000;}/** * Address inconsistent and variable font size in all browsers. */ small{font-size: 80%;}/** * Prevent `sub` and `sup` affecting `line-height` in all browsers. */ sub, sup{font-size: 75%; line-height: 0; position: relative; vertical-align: baseline;}sup{top: -0.5em;}sub{bottom: -0.25em;}/* Embedded content==========================================================================*/ /** * Remove border when inside `a` element in IE 8/9/10. */ img{border: 0;}/** * Correct overflow not hidden in IE 9/10/11. */ svg:not(:root){overflow: hidden;}/* Grouping content==========================================================================*/ /** * Address margin not present in IE 8/9 and Safari. */ img{max-width:100%!important; height:auto!important;} figure{margin: 1em 0;width:100%!important; height:auto!important;}/** * Address differences between Firefox and other browsers. */ hr{-moz-box-sizing: content-box; box-sizing: content-box; height: 0;}/** * Contain overflow in all browsers. */ pre{overflow: auto;}/** * Address odd `em`-unit font size rendering in all browsers. */ code, kbd, pre, samp{font-family: monospace, monospace; font-size: 1em;}/* Forms==========================================================================*/ /** * Known limitation: by default, Chrome and Safari on OS X allow very limited * styling of `select`, unless a `border` property is set. */ /** * 1. Correct color not being inherited. * Known issue: affects color of disabled elements. * 2. Correct font properties not being inherited. * 3. Address margins set differently in Firefox 4+, Safari, and Chrome. */ button, input, optgroup, select, textarea{color: inherit; /* 1 */ font: inherit; /* 2 */ margin: 0; /* 3 */}/** * Address `overflow` set to `hidden` in IE 8/9/10/11. */ button{overflow: visible;}/** * Address inconsistent `text-transform` inheritance for `button` and `select`. * All other form control elements do not inherit `text-transform` values. * Correct `button` style inheritance in Firefox, IE 8/9/10/11, and Opera. * Correct `select` style inheritance in Firefox. */ button, select{text-transform: none;}/** * 1. Avoid the WebKit bug in Android 4.0.* where (2) destroys native `audio` * and `video` controls. * 2. Correct inability to style clickable `input` types in iOS. * 3. Improve usability and consistency of cursor style between image-type * `input` and others. */ button, html input[type=\"button\"], /* 1 */ input[type=\"reset\"], input[type=\"submit\"]{-webkit-appearance: button; /* 2 */ cursor: pointer; /* 3 */}/** * Re-set default cursor for disabled elements. */ button[disabled], html input[disabled]{cursor: default;}/** * Remove inner padding and border in Firefox 4+. */ button::-moz-focus-inner, input::-moz-focus-inner{border: 0; padding: 0;}/** * Address Firefox 4+ setting `line-height` on `input` using `!important` in * the UA stylesheet. */ input{line-height: normal;}/** * It's recommended that you don't attempt to style these elements. * Firefox's implementation doesn't respect box-sizing, padding, or width. * * 1. Address box sizing set to `content-box` in IE 8/9/10. * 2. Remove excess padding in IE 8/9/10. */ input[type=\"checkbox\"], input[type=\"radio\"]{box-sizing: border-box; /* 1 */ padding: 0; /* 2 */}/** * Fix the cursor style for Chrome's increment/decrement buttons. For certain * `font-size` values of the `input`, it causes the cursor style of the * decrement button to change from `default` to `text`. */ input[type=\"number\"]::-webkit-inner-spin-button, input[type=\"number\"]::-webkit-outer-spin-button{height: auto;}/** * 1. Address `appearance` set to `searchfield` in Safari and Chrome. * 2. Address `box-sizing` set to `border-box` in Safari and Chrome * (include `-moz` to future-proof). */ input[type=\"search\"]{-webkit-appearance: textfield; /* 1 */ -moz-box-sizing: content-box; -webkit-box-sizing: content-box; /* 2 */ box-sizing: content-box;}/** * Remove inner padding and search cancel button in Safari and Chrome on OS X. * Safari (but not Chrome) clips the cancel button when the search input has * padding (and `textfield` appearance). */ input[type=\"search\"]::-webkit-search-cancel-button, input[type=\"search\"]::-webkit-search-decoration{-webkit-appearance: none;}/** * Define consistent border, margin, and padding. */ fieldset{border: 1px solid #c0c0c0; margin: 0 2px; padding: 0.35em 0.625em 0.75em;}/** * 1. Correct `color` not being inherited in IE 8/9/10/11. * 2. Remove padding so people aren't caught out if they zero out fieldsets. */ legend{border: 0; /* 1 */ padding: 0; /* 2 */}/** * Remove default vertical scrollbar in IE 8/9/10/11. */ textarea{overflow: auto;}/** * Don't inherit the `font-weight` (applied by a rule above). * NOTE: the default cannot safely be changed in Chrome and Safari on OS X. */ optgroup{font-weight: bold;}/* Tables==========================================================================*/ /** * Remove most spacing between table cells. */ table{border-collapse: collapse; border-spacing: 0;}td, th{padding: 0;}#featured{margin: 0; max-width: 100%; width: 100%;}#content .warning { color: #EC5D71; }#featured img{width: 100%; height: auto;}#content{margin: 0 auto 70px; width: 90%;}.video-wrapper{float: none; clear: both; width: 100%; position: relative; padding-bottom: 56.25%; padding-top: 25px; height: 0;}#content .video-wrapper iframe{position: absolute; top:0; left: 0; width: 100%; height: 100%;}#content p{font-family: sans-serif; font-size: 1.0625rem; font-weight: 400; color: #212D38; line-height: 150%; margin-bottom: 1.25rem; text-align: justify;}#content h1{font-family: -apple-system; font-size: 1.26rem; font-weight: 600; color: #212D38; letter-spacing: 0px; line-height: 110%; margin: 0.9375rem 0 0.4375rem; text-align: center;}#content .meta{margin: 0; font-family: -apple-system; font-size: 0.875rem; font-weight: 200; color: #4B6076; line-height: 1.25rem; text-align: center;}#content .author{margin: 0 0 0.9375rem; font-family: -apple-system; font-size: 0.875rem; font-weight: 200; color: #4B6076; line-height: 1.25rem; text-align: center;}#content blockquote{padding: 1.25rem; margin-bottom: 1.25rem;}#content blockquote p:last-of-type{font-family: -apple-system; font-size: 1.1875rem; font-weight: 600; color: #212D38; letter-spacing: 0px; line-height: 25px; margin: 0; text-align: center;}</style> </head> <body> <div id=\"content\">";
    /**
     * Closing tags used when the feed sends a footer whose value is null, or no footer.
     */
    public String htmlEnd = "</div></body></HTML>";
    public String footer = "</div></body></HTML>";

    /**
     * Each read is guarded by has(), so a missing key leaves its field null instead of throwing.
     * The JSONException mostly comes from getString on a key that has() reported.
     */
    public MCVideo(JSONObject videoObj) throws JSONException {
        if(videoObj.has("ID")){
            this.ID = videoObj.getString("ID");
        }
        if(videoObj.has("post_title")){
            this.post_title = videoObj.getString("post_title");
        }
        if(videoObj.has("link")){
            this.link = videoObj.getString("link");
        }
        if(videoObj.has("description")){
            this.description = videoObj.getString("description");
        }
        if(videoObj.has("post_date")){
            this.post_date = videoObj.getString("post_date");
        }
        if(videoObj.has("category")){
            this.category = videoObj.getString("category");
        }
        if(videoObj.has("post_thumbnail")){
            this.post_thumbnail = videoObj.getString("post_thumbnail");
        }
        if(videoObj.has("post_content")) {
            // Parts are added in a fixed order: head, heading, content, closing. This local
            // builder shadows the html field until the final assignment.
            StringBuilder html = new StringBuilder();
            html.append(htmlStarts);
            // This relies on post_title having been read above. Moving the title read below this
            // point would change the heading. Without a title the page has no heading.
            if (post_title != null) html.append("<h3>"+post_title+"</h3>");
            // Content is inserted as received, so any markup in it, such as a video embed, renders
            // inside the content div and picks up its styles.
            html.append(videoObj.getString("post_content"));
            // With no footer key, the plain closing tags end the page.
            if (videoObj.has("footer")) {
                // Android's org.json getString returns a JSON null as the text "null". This
                // comparison is what tells a null footer apart from a real one and sends it to
                // htmlEnd.
                if (!videoObj.getString("footer").equals("null")) {
                    // The four page parts are written to the debug log under the tags starts,
                    // content, footer and ends before the page is closed.
                    Log.d("starts", htmlStarts);
                    Log.d("content", videoObj.getString("post_content"));
                    Log.d("footer", videoObj.getString("footer"));
                    Log.d("ends", htmlEnd);
                    // The footer goes after the content div is closed and before body ends, so it
                    // sits outside the 90% wide content block. For a footer of <p>x</p>, the page
                    // ends with </div><p>x</p></body></HTML>.
                    html.append("</div>" + videoObj.getString("footer") + "</body></HTML>");
                } else {
                    html.append(htmlEnd);
                }
            } else {
                html.append(htmlEnd);
            }
            this.content = videoObj.getString("post_content");
            // Assigned last, once the builder holds every part, so html is never left holding a
            // partial page.
            this.html = html.toString();
        }
    }




    /**
     * Gson fills the public fields whose names match JSON keys and does not run the JSONObject
     * constructor. So html is set only if the JSON has an html key, and content comes from a
     * content key rather than post_content. The class has no no-argument constructor, so Gson
     * allocates the instance without running field initializers, and htmlStarts, htmlEnd and
     * footer stay null unless the JSON supplies them.
     */
    public static MCVideo FromJson(String json){
        Gson gson = new Gson();
        return gson.fromJson(json, MCVideo.class);
    }
}
