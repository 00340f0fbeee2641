/*
 * Shows read-only web content for a question. For a URL question, the first value is resolved to a
 * data URI and passed with the web view to HttpHelper.postSessionToWebView. For an HTML question,
 * the first value is rendered as markup. The inflated layout is the WebView itself and becomes the
 * fragment's view. The value accessors hold nothing: setValue ignores its input and
 * getCurrentValue returns null.
 */
package app.eform.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dortevik.firstunited.R;

import app.eform.model.EFormQuestion;
import app.net.security.HttpHelper;
import app.resources.ResourceResolver;

import java.io.Serializable;

public class WebViewQuestionFragment<T extends Serializable> extends EformQuestionBase {

    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        // The layout root has to be a WebView, because the inflated view is cast directly.
        webView = (WebView) inflater.inflate(R.layout.eform_question_webview_v2, parent, false);
        EFormQuestion question = getEformQuestion();

        if (question == null) {
            // We don't have a question to show, so there is no view
            return null;
        }

        if (question.displayType == EFormQuestion.DisplayType.URL) {
            // Make sure we are set up for viewing a web site.
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            // An empty value list leaves the page blank.
            if (!question.values.isEmpty()) {
                String path = ResourceResolver.instance.
                        getDataUri(question.values.get(0).toString()).toString();

                HttpHelper.postSessionToWebView(webView, path);
            }
        } else if (question.displayType == EFormQuestion.DisplayType.HTML) {
            // Markup is shown without zoom, unlike the URL case.
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);


            if (!question.values.isEmpty()) {
                // No base URL or history URL is given, and the text is read as UTF-8 text/html.
                webView.loadDataWithBaseURL(null, question.values.get(0).toString(), "text/html", "UTF-8", null);
            }
        }

        applyBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_eformbackgroundcolor_txt));

        return webView;
    }

    @Override
    public void setValue(Object value) {
        // The cast to T routes the call to the Serializable overload, which ignores it.
        setValue((T) value);
    }

    @Override
    public Object getValue() {
        return getCurrentValue();
    }

    @Override
    public void setValue(Serializable value) {
        // Web view questions carry no value
    }

    @Override
    public T getCurrentValue() {
        // Always null, because a web view question has no answer.
        return null;
    }
}
