package com.bradalor.inspiration.fragment.user.trip.create;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.event.MessageEvent;
import com.bradalor.inspiration.utils.ActivityUtils;

import de.greenrobot.event.EventBus;

/**
 * Edits a trip's description. It starts from the "text" argument, and over() hands the text back
 * to the trip screen as a MessageEvent and closes the screen.
 */
public class CreateTripTextFragment extends BaseFragment {

    private EditText text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_create_trip_text, container, false);
        text = (EditText) view.findViewById(R.id.text_content);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String content = getStringFromBundle("text");
        if (content != null) {
            text.setText(content);
            // The cursor goes after the text written so far.
            text.setSelection(content.length());
        }
        ActivityUtils.showInputMethod(getActivity(), text);
    }

    public void over() {
        ActivityUtils.hideSoftInput(getActivity(), text);
        EventBus.getDefault().post(new MessageEvent(text.getText().toString()));
        getActivity().finish();
    }
}
