/*
 * Builds an information page from a configuration list: each entry's type makes it a title or text
 * view, or a section filled from its nested items. Every created TextView gets its URL spans
 * replaced by clickable spans that call onLinkClicked. For app-scheme links, that method returns
 * an action to the hosting activity; other links open through ACTION_VIEW. A one-shot layout
 * listener pads the container by the bottom image's height, and the action bar shows a logo in
 * place of a title.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.internal.LinkedTreeMap;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.ui.widget.ClickableUrlSpan;
import com.gartetra.common.form.utils.FormItemUtils;

import java.util.ArrayList;

public class InfoFragment extends Fragment implements ClickableUrlSpan.LinkClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_fendenia_info, container, false);

        final LinearLayout container2 = (LinearLayout) view.findViewById(R.id.layoutContainer);

        // The config value is a list of Gson tree maps, each read with the InfoKey constant names
        // as keys, so the config's field names must match text, type and items exactly.
        ArrayList<LinkedTreeMap> infoItems = (ArrayList<LinkedTreeMap>) FendeniaApp.getAppConfig(getContext(), ConfigKey.MyFendeniaInfo);

        final ImageView bottomImg = (ImageView) view.findViewById(R.id.imgBottom);
        // The image height is known only after layout. The listener removes itself on its first
        // call and sets the container's bottom padding once to that height; left attached, it
        // would re-pad on every layout pass.
        bottomImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = bottomImg.getHeight();
                Log.d("InfoFragment", "onGlobalLayout: imgBottom height " + height);
                container2.setPadding(0,0,0, height);
            }
        });

        for (LinkedTreeMap infoItem : infoItems) {

            ArrayList<LinkedTreeMap> items = (ArrayList<LinkedTreeMap>) infoItem.get(InfoKey.items.name());
            String text = (String) infoItem.get(InfoKey.text.name());
            String type = (String) infoItem.get(InfoKey.type.name());

            // Type is compared case-insensitively and must be non-null. Anything other than
            // section becomes one TextView: text uses the text layout, and any other value, title
            // or not, gets the title layout.
            if (!type.equalsIgnoreCase(ContentType.section.name())) {

                TextView textView = (TextView) inflater.inflate(
                    type.equalsIgnoreCase(ContentType.text.name()) ? R.layout.fragment_my_fendenia_info_text : R.layout.fragment_my_fendenia_info_title, container2, false
                );
                FormItemUtils.setText(textView, text);
                container2.addView(textView);

                // The movement method lets the spans receive taps, and linkifyLinks runs after
                // setText so it rewrites the spans of the text the view now holds.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                linkifyLinks(textView);

            } else {

                LinearLayout sectionContainer = (LinearLayout) inflater.inflate(R.layout.fragment_my_fendenia_info_section_container, container2, false);
                // A section needs a non-null items list. Each nested item follows the same
                // text-or-title rule with the section layouts, and the section is added to the
                // page only after all its children.
                for (LinkedTreeMap innerItem : items) {

                    String innerText = (String) innerItem.get(InfoKey.text.name());
                    String innerType = (String) innerItem.get(InfoKey.type.name());

                    TextView innerTextView = (TextView) inflater.inflate(
                        innerType.equalsIgnoreCase(ContentType.text.name()) ? R.layout.fragment_my_fendenia_info_section_text : R.layout.fragment_my_fendenia_info_section_title, sectionContainer, false
                    );
                    FormItemUtils.setText(innerTextView, innerText);
                    sectionContainer.addView(innerTextView);

                    innerTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    linkifyLinks(innerTextView);
                }
                container2.addView(sectionContainer);
            }

        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up the action bar with the logo drawable
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(null);
                actionBar.setLogo(R.drawable.mym_logo);
            }
        }
    }

    /**
     * Casts the view's text to SpannableString, so it throws ClassCastException if the view holds
     * plain text. Each URLSpan is removed and a ClickableUrlSpan with the same URL is set over the
     * same start and end, with this fragment as its listener.
     */
    private void linkifyLinks(TextView textView) {

        SpannableString spannableString = (SpannableString) textView.getText();
        URLSpan[] urls = spannableString.getSpans(0, spannableString.length(), URLSpan.class);

        for (URLSpan span : urls) {
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            spannableString.removeSpan(span);
            ClickableUrlSpan clickableSpan = new ClickableUrlSpan(span.getURL());
            clickableSpan.setClickListener(this);
            spannableString.setSpan(clickableSpan, start, end, 0);
        }
    }

    @Override
    public void onLinkClicked(Uri uri) {

        if ("app".equals(uri.getScheme())) {
            if (getActivity() != null) {
                Intent i = new Intent();
                i.putExtra("action", uri.getHost());
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        } else {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(uri.toString()));
            startActivity(browserIntent);
        }

        Log.d("InfoFragment", "URI " + uri);
    }

    private enum InfoKey {
        text,
        type,
        items
    }

    private enum ContentType {
        title,
        text,
        section
    }
}
