/*
 * Shows Constant.videolist as a three-column thumbnail grid, loading each image with Glide. The
 * list is shared static state, so a fetch is made only when it is empty. After that fetch, the
 * grid is refreshed from the callback. Tapping a thumbnail starts ActivityVideo with that item's
 * index as the "position" extra, and the feed screen reads the same static list at that index.
 */
package com.talrano.shortvideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrano.shortvideomaker.Util.Constant;

/** The home screen: the fetched videos' thumbnails; tapping one opens the feed at that video. */
public class MainActivity extends AppCompatActivity {
    private RecyclerView.Adapter<ThumbHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new RecyclerView.Adapter<ThumbHolder>() {
            @Override
            public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ThumbHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_thumbnail, parent, false));
            }

            @Override
            public void onBindViewHolder(final ThumbHolder holder, int position) {
                // The thumbnail URL comes straight from the parsed feed entry; parse gives an
                // empty string when the key is missing.
                Glide.with(MainActivity.this).load(Constant.videolist.get(position).thumbnail).into(holder.img_thumb);
                holder.img_thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time from the holder rather than captured
                        // at bind time, so a recycled holder reports the item it shows now. It is
                        // -1 (NO_POSITION) while an adapter update is pending.
                        startActivity(new Intent(MainActivity.this, ActivityVideo.class)
                                .putExtra("position", holder.getAdapterPosition()));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return Constant.videolist.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Only the first page is fetched here, and nothing on this screen asks for later pages.
        if (Constant.videolist.size() == 0) {
            Constant.getvideo(new Constant.MyCallback() {
                @Override
                public void callbackCall(boolean success) {
                    // This runs on success and on failure alike. A failed fetch leaves the list
                    // unchanged, so the refresh then shows nothing new.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView img_thumb;

        ThumbHolder(View itemView) {
            super(itemView);
            img_thumb = itemView.findViewById(R.id.img_thumb);
        }
    }
}
