/*
 * Turns plain text into styled, clickable text by finding runs enclosed by a pair of '#'
 * characters, optionally stripping both symbols, and attaching a click span to each run.
 * gatherLinksForText first collects matches with their offsets in the original text. It then walks
 * them in order, deleting symbols from a SpannableStringBuilder and shifting each span by the
 * characters already removed. Each span styles itself from the type it was created with and
 * forwards clicks to the listener set through setOnTextLinkClickListener.
 */
package com.bradalor.inspiration.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.utils.LogUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextView extends TextView {

    public final static int TAG_USER = 1;
    public final static int TAG_TAG = 2;
    public final static int TAG_HTTP = 3;

    public static Pattern screenNamePattern = Pattern.compile("(@[^\\s]+)");
    /**
     * Matches a non-empty run with no '#' or newline, enclosed by two '#'; for "#a#b#" find
     * returns only "#a#", because the search resumes after the closing symbol.
     */
    public static Pattern hashTagsPattern = Pattern.compile("#([^#\\n]+)#");
    public static Pattern hyperLinksPattern = Patterns.WEB_URL;
    private boolean deleteTagSymbol = false;

    /**
     * One match: start and end are offsets into the original, unmodified text with end exclusive,
     * and textSpan keeps the whole match including its delimiters.
     */
    class Hyperlink {

        CharSequence textSpan;
        InternalURLSpan span;
        int start;
        int end;
        int type;
    }

    private ArrayList<Hyperlink> listOfLinks;
    private TextLinkClickListener mLinkListener;
    private int tag_color;
    private int url_color;

    public RichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextView(Context context) {
        this(context, null);
    }

    private void init_() {
        // Symbol deletion is on by default; a change through setDeleteTagSymbol only affects the
        // next gatherLinksForText call.
        setDeleteTagSymbol(true);
        listOfLinks = new ArrayList<Hyperlink>();
        tag_color = getContext().getResources().getColor(R.color.trip_item_desc_color);
        url_color = getContext().getResources().getColor(R.color.app_highlight_color);
    }

    /**
     * Always reports no focusable content even though the text holds clickable spans, so a parent
     * that asks hasFocusable treats this view as having none.
     */
    @Override
    public boolean hasFocusable() {

        return false;
    }

    public void gatherLinksForText(String text) {
        this.listOfLinks.clear();
        //首先处理标签
        SpannableStringBuilder linkableText = new SpannableStringBuilder(text);
        gatherLinks(this.listOfLinks, linkableText, this.hashTagsPattern, TAG_TAG);

        // Every tag whose '#' symbols were removed shifts later positions back by two characters
        int i = 0;
        Hyperlink mHyperlink;
        int removedTagCount = 0;
        while (i < listOfLinks.size()) {
            mHyperlink = listOfLinks.get(i);
            if (mHyperlink.type == TAG_TAG && isDeleteTagSymbol()) {
                int textLength = 0;
                if (removedTagCount != 0) {
                    textLength = removedTagCount * 2;
                }
                removedTagCount++;
                int tempTextLength = removedTagCount * 2 - 1;
                try {
                    // For tag i, counting from 0, the opening '#' now sits at start-2i, and once
                    // it is removed the closing one sits at end-2i-2, so the span covers start-2i
                    // to end-2i-2. With "a #x# #yz#", the second tag (start 6, end 10, i=1)
                    // removes index 4 and then index 6, leaving "a x yz" with the span 4..6 on
                    // "yz".
                    linkableText.replace(mHyperlink.start - textLength, mHyperlink.start + 1 - textLength, "");
                    linkableText.replace(mHyperlink.end - 1 - (textLength + 1), mHyperlink.end - (textLength + 1), "");
                    linkableText.setSpan(mHyperlink.span, mHyperlink.start + 1 - tempTextLength, mHyperlink.end - 1 - tempTextLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                }


            } else {
                // Shifts by the symbols removed so far; with deletion off, removedTagCount stays 0
                // and positions are unchanged.
                int removedSymbolCount = removedTagCount * 2;
                try {
                    linkableText.setSpan(mHyperlink.span, mHyperlink.start - removedSymbolCount, mHyperlink.end - removedSymbolCount,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    LogUtils.d("error_text: " + text);
                }


            }
            i++;
        }

        setText(linkableText);
    }

    public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
        mLinkListener = newListener;
    }

    private void gatherLinks(ArrayList<Hyperlink> links, Spannable s, Pattern pattern, int type) {
        try {
            Matcher m = pattern.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                Hyperlink spec = new Hyperlink();
                spec.textSpan = s.subSequence(start, end);
                spec.span = new InternalURLSpan(spec.textSpan.toString(), type);
                spec.start = start;
                spec.end = end;
                spec.type = type;
                links.add(spec);
            }
        } catch (Exception e) {
        }

    }

    public class InternalURLSpan extends ClickableSpan {
        private String clickedSpan;
        public int type;

        public InternalURLSpan(String clickedString, int type) {
            clickedSpan = clickedString;
            this.type = type;
        }

        @Override
        public void onClick(View textView) {
            // Passes the text stored in gatherLinks, so a hashtag click receives both '#' symbols
            // even when they were removed from the display.
            mLinkListener.onTextLinkClick(textView, clickedSpan, type);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // Each listed type overrides this style, since every case builds a new typeface from
            // the current one with its own style: tags end bold in tag_color, user and link types
            // normal in url_color.
            ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD_ITALIC));
            switch (type) {
                case TAG_TAG:
                    ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
                    ds.setColor(tag_color);
                    break;
                case TAG_USER:
                    ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.NORMAL));
                    ds.setColor(url_color);
                    break;
                case TAG_HTTP:
                    ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.NORMAL));
                    ds.setColor(url_color);
                    break;
            }


        }
    }

    public boolean isDeleteTagSymbol() {
        return deleteTagSymbol;
    }

    public void setDeleteTagSymbol(boolean deleteTabSubol) {
        this.deleteTagSymbol = deleteTabSubol;

    }

    /**
     * Receives the clicked view, the matched text and one of the TAG_ constants.
     */
    public interface TextLinkClickListener {

        void onTextLinkClick(View textView, String clickedString, int type);
    }
}
