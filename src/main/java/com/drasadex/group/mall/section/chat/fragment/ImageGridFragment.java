/*
 * Lets the user pick one of the device's videos. initData first asks for the media-read
 * permission. On a grant, loadVideos runs queryVideos through an Rx chain and fills a three-column
 * grid of thumbnails with durations; a denial or a failed query shows the empty text instead. A
 * tap on a cell calls pick, which sets the result on the host activity and finishes it. The query
 * subscription lives in a composite that is cleared when the view is destroyed.
 */
package com.drasadex.group.mall.section.chat.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.net.util.TransformUtils;
import com.common.library.util.permissions.XXPermissions;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BaseInitFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * Picks one of the device's videos, newest first. The host gets RESULT_OK with the extras "uri"
 * (the video's content uri), "path" (a file uri, only when the file can be read directly) and
 * "dur" (the length in seconds), and finishes.
 */
public class ImageGridFragment extends BaseInitFragment {
    /**
     * Holds the video query's subscription so onDestroyView can drop it, and a late result never
     * reaches views that are gone.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private final BaseQuickAdapter<Video, BaseViewHolder> adapter =
            new BaseQuickAdapter<Video, BaseViewHolder>(R.layout.item_image_grid) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, Video video) {
                    // Formats the duration as m:ss with the minutes uncapped: 125 s shows "2:05",
                    // 3725 s shows "62:05".
                    holder.setText(R.id.tv_image_grid_duration, String.format(Locale.ROOT, "%d:%02d",
                            video.seconds / 60, video.seconds % 60));
                    ImageView thumb = holder.getView(R.id.iv_image_grid_thumb);
                    Glide.with(thumb).load(video.uri).into(thumb);
                }
            };
    private TextView tvEmpty;

    /** One video of the media store. */
    private static class Video {
        /**
         * Content uri built from the row's _ID; it feeds both the thumbnail load and the "uri"
         * extra.
         */
        final Uri uri;
        /**
         * The raw DATA column; it may be null or name a file this app can't read, which pick
         * checks before using it.
         */
        final String path;
        /**
         * Whole seconds, truncated from the store's milliseconds.
         */
        final int seconds;

        Video(Uri uri, String path, int seconds) {
            this.uri = uri;
            this.path = path;
            this.seconds = seconds;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_grid;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        EaseTitleBar titleBar = findViewById(R.id.title_bar_image_grid);
        titleBar.setTitle(getString(R.string.chat_video_pick_title));
        titleBar.setOnBackPressListener(view -> requireActivity().finish());
        RecyclerView recyclerView = findViewById(R.id.rv_image_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        recyclerView.setAdapter(adapter);
        tvEmpty = findViewById(R.id.tv_image_grid_empty);
    }

    @Override
    protected void initListener() {
        super.initListener();
        adapter.setOnItemClickListener((a, view, position) -> pick(adapter.getItem(position)));
    }

    @Override
    protected void initData() {
        super.initData();
        // Android 13 (TIRAMISU) and later grant video access through READ_MEDIA_VIDEO; older
        // releases need READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? "android.permission.READ_MEDIA_VIDEO" : "android.permission.READ_EXTERNAL_STORAGE";
        XXPermissions.with(this).permission(permission).request((permissions, all) -> {
            // all is true only when every requested permission was granted, and here there is just
            // one.
            if (all) {
                loadVideos();
            } else {
                showEmpty(R.string.chat_video_pick_denied);
            }
        });
    }

    private void loadVideos() {
        // fromCallable runs queryVideos only on subscription, on the scheduler that
        // defaultSchedulers sets. An exception thrown by the query reaches the error handler below
        // instead of escaping.
        mCompositeSubscription.add(Observable.fromCallable(this::queryVideos)
                .compose(TransformUtils.<List<Video>>defaultSchedulers())
                .subscribe(videos -> {
                    // The list is replaced even when it is empty, which clears any earlier rows.
                    // The empty text is shown in that case but is never hidden again here.
                    adapter.setNewInstance(videos);
                    if (videos.isEmpty()) showEmpty(R.string.chat_video_pick_empty);
                }, e -> showEmpty(R.string.chat_video_pick_empty)));
    }

    private List<Video> queryVideos() {
        List<Video> videos = new ArrayList<>();
        // Column order is fixed, so the indexes 0, 1 and 2 read below are _ID, DATA and DURATION.
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        // try-with-resources closes the cursor. query may return null, which the loop condition
        // treats as no rows.
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                // DURATION is in milliseconds, and integer division truncates it: 65999 ms becomes
                // 65 s.
                videos.add(new Video(uri, cursor.getString(1), (int) (cursor.getLong(2) / 1000)));
            }
        }
        return videos;
    }

    private void pick(Video video) {
        Intent data = new Intent();
        // "uri" is always set; "path" below is added only for a readable file.
        data.putExtra("uri", video.uri.toString());
        // ChatFragment prefers "path" and parses it as a uri, so a readable file goes as a file uri.
        if (video.path != null && new File(video.path).canRead()) {
            data.putExtra("path", Uri.fromFile(new File(video.path)).toString());
        }
        data.putExtra("dur", video.seconds);
        Activity activity = requireActivity();
        // setResult must come before finish so the host receives RESULT_OK and the extras.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private void showEmpty(int textRes) {
        // Only the text view is shown; the grid stays in place behind it.
        tvEmpty.setText(textRes);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear unsubscribes the pending query but keeps the composite usable, so a recreated view
        // can add new work.
        mCompositeSubscription.clear();
    }
}
