/*
 * Shows a list of channel titles in a dialog and, when a row is tapped, passes that row's position
 * to the fragment set as this dialog's target, then dismisses itself. newInstance stores the
 * titles in the arguments under "titles", and onCreateView reads them back to build a bare
 * RecyclerView with ItemAdapter, so the list can be rebuilt when the fragment is recreated. The
 * target fragment must be set and must implement OnSelectListener, or the cast in the click
 * handler fails.
 */
package com.fx5531.ffx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fx5531.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表：列出频道标题，点击后通知打开它的 Fragment（目标 Fragment）跳到该频道，并关闭列表。
 */
public class ChannelFragment extends DialogFragment {

    /**
     * Implemented by the target fragment; position is the index into the titles given to
     * newInstance.
     */
    public interface OnSelectListener {
        void onSelect(int position);
    }

    public static ChannelFragment newInstance(List<String> titles) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because Bundle only stores string lists as ArrayList.
        bundle.putStringArrayList("titles", new ArrayList<String>(titles));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ItemAdapter adapter = new ItemAdapter(getArguments().getStringArrayList("titles"), getActivity());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ((OnSelectListener) getTargetFragment()).onSelect(position);
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
