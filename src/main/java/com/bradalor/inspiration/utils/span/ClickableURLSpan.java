/*
 * Makes a text span drawn in the app's link colour that, when tapped, opens its URL through an
 * ACTION_VIEW intent.
 */
package com.bradalor.inspiration.utils.span;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bradalor.inspiration.R;
import com.ta.utdid2.android.utils.StringUtils;

public class ClickableURLSpan extends ClickableSpan {

	private String mUrl;
	private Context mContext;
	private String name;
	
	public ClickableURLSpan(Context context, String url,String name) {
		this.mContext = context;
		this.mUrl = url;
		this.name = name;
	}

	@Override
	public void onClick(View widget) {
		try {
			// Keep only the part after the last "=" as the target URL
			if(!StringUtils.isEmpty(mUrl)&&
					mUrl.lastIndexOf("=")>0){
				mUrl = mUrl.substring(mUrl.lastIndexOf("=")+1);
			}
			Uri uri = Uri.parse(mUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void updateDrawState(TextPaint p) {
		// No super call is made, so the span does not add ClickableSpan's default underline.
		p.setColor(ContextCompat.getColor(mContext, R.color.font_link));
	}
}
