/*
 * A filter tab that shows a title with a right-side arrow drawable, and opens a list popup as a
 * dropdown beneath itself. The arrow cycles Normal, Up, Down on toggleView. Closing the popup in
 * any way resets the arrow to Normal and calls PopupListener.onHide. List data arrives through
 * insertPopUpData. Clicking an item marks its id as selected, dismisses the popup and then reports
 * the model to the item-select listener. The PopupWindow is built once, on the first showPopup, so
 * size or view changes after that have no effect on it.
 */
package com.bradalor.inspiration.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.PopUpListAdapter;
import com.bradalor.inspiration.model.BaseModel;

import java.util.List;

public class FilterItemView extends FrameLayout implements PopupWindow.OnDismissListener {

    public interface OnFilterTypeChanged {
        public void onFilterTypeChanged();
    }

	public static final int ViewStateNormal = 0;
	public static final int ViewStateUp = 1;
	public static final int ViewStateDown = 2;

	public PopUpListAdapter mAdapter;

    private PopupWindow popupWindow;

    private View popupView;

	/**
	 * Half the screen height, for example 960 on a 1920-pixel-tall display. It is the height given
	 * to the list inside the full-screen popup.
	 */
	public int popupwindowHeight;
	private int screenWidth;
	private int screenHeight;
	private int viewState = ViewStateNormal;
	private String text;
	private Drawable itemNormalRes;
	private Drawable itemUpRes;
	private Drawable itemDownRes;
	private TextView titleText;

	private Drawable res;
	private PopupListener listener;
	public ListView listView;

    private OnPopUpViewItemSelectListener mPopUpViewItemSelectListener;

	/**
	 * The other constructors chain here. With null attrs, every attribute reads as null.
	 */
	public FilterItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FilterItemView);
		text = ta.getString(R.styleable.FilterItemView_filterText);
		itemNormalRes = ta.getDrawable(R.styleable.FilterItemView_filterNormalIcon);
		itemUpRes = ta.getDrawable(R.styleable.FilterItemView_filterUpIcon);
		itemDownRes = ta.getDrawable(R.styleable.FilterItemView_filterDownIcon);
		ta.recycle();

		init();
	}

	public FilterItemView(Context context, AttributeSet attrs) {
		this(context,attrs,0);

	}

	public FilterItemView(Context context) {
		this(context, null);
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_filte_item, this);
		titleText = (TextView)findViewById(R.id.item);

		titleText.setText(text);

		res = itemNormalRes;

		// setCompoundDrawables uses the drawable's bounds, so they must be set first; here they
		// are set to its minimum size.
		if (res != null) {
            res.setBounds(0, 0, res.getMinimumWidth(), res.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, res, null);
        }

		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;

		popupwindowHeight = (int)(screenHeight * 0.5);

		//initialize popupview
		View pv = LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_listview,null);
        setPopupView(pv);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}	

	public void toggleView() {
		// Any state other than Up or Down, Normal included, moves to Up. The full cycle is Normal,
		// Up, Down, Normal.
		switch(viewState) {
		default:{
			viewState = ViewStateUp;
			res = itemUpRes;
			break;
		}
		case ViewStateUp:{
			viewState = ViewStateDown;
			res = itemDownRes;
			break;
		}
		case ViewStateDown:{
			viewState = ViewStateNormal;
			res = itemNormalRes;
			break;
		}
		}

		if (res != null) {
			res.setBounds(0, 0, res.getMinimumWidth(), res.getMinimumHeight());
			titleText.setCompoundDrawables(null, null, res, null);
		}
	}

	public void resetView() {
		viewState = ViewStateNormal;
		res = itemNormalRes;
		if (res != null) {
			res.setBounds(0, 0, res.getMinimumWidth(), res.getMinimumHeight());
			titleText.setCompoundDrawables(null, null, res, null);
		}
	}

	public void setItemText(String text) {
		if (titleText != null) {
			this.text = text;
			titleText.setText(this.text);
		}
	}
	
	public int getViewState() {
		return viewState;
	}

	/**
	 * A null view leaves listView and mAdapter unchanged. Each non-null view gets a new, empty
	 * adapter.
	 */
	public void setPopupView(View v) {
		popupView = v;
        if (popupView != null) {
            listView = (ListView)popupView.findViewById(R.id.popupListView);
            mAdapter = new PopUpListAdapter(v.getContext(),null);
        }
	}

    /**
     * Each call re-binds the adapter and replaces the click listener. The click callback's own id
     * parameter hides the outer id.
     */
    public void insertPopUpData(List<BaseModel> response,final long id) {
		if (popupView != null ) {
            mAdapter.setContents(response);
            mAdapter.setUserMatchID(id);
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked model becomes the selected id and the list is redrawn. The popup
                    // is hidden before the listener is told.
                    BaseModel model = mAdapter.getItem(position);
                    mAdapter.setUserMatchID(model.id);
                    mAdapter.notifyDataSetChanged();
                    hidePopup();

                    if (getPopUpViewItemSelectListener() != null){
                        getPopUpViewItemSelectListener().onPopUpItemSelect(model);
                    }
                }
			});
			mAdapter.notifyDataSetChanged();
		}
	}


	public void hidePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * The first call wraps the list in a full-screen layout with a translucent black background
	 * (alpha 0x3c). The list takes popupwindowHeight at the top, and the rest is a dimmed
	 * backdrop; clicking the backdrop dismisses the window. A non-null background drawable lets
	 * outside touches and Back dismiss the window on older platform versions.
	 */
	public void showPopup() {
		if (popupView != null) {
            if (popupWindow == null) {
                LinearLayout layout = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, popupwindowHeight);
                popupView.setLayoutParams(params);
                layout.addView(popupView);
                layout.setBackgroundColor(Color.argb(0x3c, 0, 0, 0));

                popupWindow = new PopupWindow(layout,
                        screenWidth, screenHeight);

                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setOnDismissListener(this);
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
			
			// onShow runs before every show, even when the popup is already open.
			if (listener != null) {
				listener.onShow();
			}
		    
		    popupWindow.showAsDropDown(this);
		}
	}

	@Override
	public void onDismiss() {
		resetView();
		if(listener != null) {
			listener.onHide();
		}
	}

	public static interface PopupListener {
		public void onHide();
		public void onShow();
	}

	public void setListener(PopupListener listener) {
		this.listener = listener;
	}

    public OnPopUpViewItemSelectListener getPopUpViewItemSelectListener() {
        return mPopUpViewItemSelectListener;
    }

    public void setPopUpViewItemSelectListener(OnPopUpViewItemSelectListener mPopUpViewItemSelectListener) {
        this.mPopUpViewItemSelectListener = mPopUpViewItemSelectListener;
    }

    public interface OnPopUpViewItemSelectListener{
        public void onPopUpItemSelect(BaseModel model);
    }
}
