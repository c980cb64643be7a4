/*
 * Lists 500 numbered joke labels in a vertical RecyclerView and opens EnglishJoke for the tapped
 * one. The label is only displayed. EnglishJoke receives the row's adapter position as the
 * zero-based joke index and the list size as the upper bound, so "Joke No. 1" sends JokesID 0 and
 * JokesSize 500.
 */
package com.dallalix.funny.english.jokes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class JokeList extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joke_list);
        recyclerView = findViewById(R.id.JokeList);
        // Item changes never resize the RecyclerView, so it can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        List<String> jokes = new ArrayList<>();
        int i;
        // Labels count from 1 while positions count from 0, so label i sits at position i-1.
        for (i=1;i<=500;i++) {
            jokes.add("Joke No. " + i);
        }
        mAdapter = new MyAdapter(jokes);
        recyclerView.setAdapter(mAdapter);

    }
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<String> values;

        /**
         * Notifying only the inserted position lets the list update that row. Rows after it shift
         * down by one, which changes the JokesID they send.
         */
        public void add(int position, String item) {
            values.add(position, item);
            notifyItemInserted(position);
        }

        public void remove(int position) {
            values.remove(position);
            notifyItemRemoved(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView ListText;
            public View layout;

            public ViewHolder(View v) {
                super(v);
                layout = v;
                ListText = v.findViewById(R.id.ListText);
            }
        }


        public MyAdapter(List<String> myDataset) {
            values = myDataset;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.jokelist, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final String name = values.get(position);
            holder.ListText.setText(name);
            holder.ListText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(JokeList.this,EnglishJoke.class);
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after add or remove shift rows without rebinding them.
                    intent.putExtra("JokesID",holder.getAdapterPosition());
                    // The current list size becomes the bound for EnglishJoke's right arrow.
                    intent.putExtra("JokesSize",values.size());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return values.size();
        }
    }
}
