/*
 * Lists locally stored educational resources of type "video" and opens the tapped one in
 * WebViewContentActivity, finishing the hosting activity as it does so. onResume and update() both
 * reload rows from EducationalResourcesDB into the videos list, then attach a new adapter and
 * click listener to the list view. A tap increments the stored view count and writes it back
 * before any navigation, so the count is kept even when the URL turns out to be invalid.
 */
package com.example.clientapp.educational;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.R;
import com.example.clientapp.WebViewContentActivity;
import com.valtazo.RESTLayer.cache.persistence.EducationalResourceStruct;
import com.valtazo.RESTLayer.cache.persistence.EducationalResourcesDB;

import java.util.ArrayList;
import java.util.List;

public class VideoResourcesFragment extends Fragment {

    /**
     * Root view from onCreateView; updateResourceList looks the list view up through it, so it
     * relies on onCreateView having run.
     */
    View _rootView;
    /**
     * Same list instance for the life of the fragment's view; each reload empties and refills it,
     * and the adapter wraps it directly.
     */
    List<EducationalResourceStruct> videos;

    ArrayAdapter<EducationalResourceStruct> adapter;
    EducationalResourceStruct selectedItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _rootView = inflater.inflate(R.layout.educational_resources, container, false);
        videos = new ArrayList<>();
        return _rootView;
    }

    @Override
    public void onResume() {

        updateResourceList();
        super.onResume();
    }

    private void updateResourceList() {

        // Emptied first because every reload adds all stored videos again.
        videos.clear();
        List<EducationalResourceStruct> esList = new EducationalResourcesDB(getActivity()).getAllEducationalsofType("video");

        for (EducationalResourceStruct ersc : esList) {

            addEducationalToListView(ersc);
        }

        initArrayListAdapter();
    }

    private void addEducationalToListView(EducationalResourceStruct edursc) {

        // notifyDataSetChanged fires only once an adapter exists from an earlier load, and that
        // adapter is then swapped out by initArrayListAdapter.
        videos.add(edursc);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initArrayListAdapter() {

        ListView lv = (ListView) _rootView.findViewById(R.id.reminderList);

        adapter = new ArrayAdapter<EducationalResourceStruct>(getActivity(), R.layout.reminder_list_item_layout, videos){

                // Inflates a new educational_list_item for every position without using
                // convertView, then fills in the fixed video icon, name, view count and type; the
                // status icon is edu_new while nVisualizations is 0 and edu_watched from 1
                // upwards.
                public View getView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.educational_list_item, null);

                    int drawRSC = (R.drawable.video);

                    ((ImageView) view.findViewById(R.id.ivEducationalImage)).setImageResource(drawRSC);
                    ((TextView) view.findViewById(R.id.tvEduName)).setText(getItem(position).educational.getName());

                    // Watched
                    if (getItem(position).nVisualizations == 0)
                    {
                        ((ImageView) view.findViewById(R.id.ivWatched)).setImageResource(R.drawable.edu_new);
                    }
                    else
                    {
                        ((ImageView) view.findViewById(R.id.ivWatched)).setImageResource(R.drawable.edu_watched);
                    }

                    ((TextView) view.findViewById(R.id.tvViews)).setText("Views: " + String.valueOf(getItem(position).nVisualizations));
                    ((TextView) view.findViewById(R.id.tvEduType)).setText(getItem(position).educational.getType());
                    return view;

                };
            };

            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The click position doubles as an index into videos, which holds because the
                    // adapter shows that list in order.
                    selectedItem = videos.get(position);
                    selectedItem.nVisualizations++;
                    EducationalResourcesDB eduDB = new EducationalResourcesDB(getActivity());
                    eduDB.updateEducational(selectedItem);

                    String url = selectedItem.educational.getUrlOfContent();

                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    if (URLUtil.isValidUrl(url)) {
                        try {
                            // Unlike the article list, this finishes the hosting activity before
                            // starting the viewer.
                            getActivity().finish();
                            Intent in = new Intent(getActivity(), WebViewContentActivity.class);
                            in.putExtra("url", url);
                            startActivity(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                    }

                }
            });
    }

    /**
     * Returns the last tapped video, or whatever setSelectedItem stored, and null until either has
     * happened.
     */
    public EducationalResourceStruct getSelectedItem() {

        return selectedItem;
    }

    public void setSelectedItem(EducationalResourceStruct selectedItem) {

        this.selectedItem = selectedItem;
    }

    public void update()
    {
        updateResourceList();
    }
}
