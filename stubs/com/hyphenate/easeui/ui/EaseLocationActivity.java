// Stand-in for the UI kit's location picker: the places around the device (MapListAdapter), one
// picked, sent back to the chat. No map is drawn.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.device.location.DevicePosition;
import com.hyphenate.easeui.R;

import java.util.ArrayList;
import java.util.List;

/** Answers RESULT_OK with the extras "latitude", "longitude" and "address" of the picked place. */
public class EaseLocationActivity extends Activity {
    private final MapListAdapter adapter = new MapListAdapter();
    private final List<DevicePosition.Place> places = DevicePosition.nearby();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ease_location_title);
        List<MapBaseBean> beans = new ArrayList<>();
        for (DevicePosition.Place place : places) {
            beans.add(new MapBaseBean(place.name, place.address));
        }
        if (!beans.isEmpty()) beans.get(0).setSelect(true);
        adapter.setNewInstance(beans);
        adapter.setOnItemClickListener((a, view, position) -> {
            for (int i = 0; i < beans.size(); i++) beans.get(i).setSelect(i == position);
            adapter.notifyDataSetChanged();
        });
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        Button send = new Button(this);
        send.setId(R.id.ease_location_send);
        send.setText(R.string.ease_send);
        send.setOnClickListener(v -> send());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void send() {
        MapBaseBean chosen = adapter.getChooseData();
        if (chosen == null) return;
        DevicePosition.Place place = places.get(adapter.getData().indexOf(chosen));
        setResult(RESULT_OK, new Intent().putExtra("latitude", place.latitude).putExtra("longitude", place.longitude)
                .putExtra("address", place.address));
        finish();
    }
}
