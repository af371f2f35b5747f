/*
 * Shows the score passed in the "scores" argument and offers two actions. Tapping the score
 * reopens the games list or the quizzes screen, as chosen by the "activity" argument. Tapping the
 * email link opens a mail app with a prefilled score message. The arguments must contain "scores",
 * "activity", "category_name" and "title".
 */
package com.fensalia.selmemex.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.GamesListActivity;
import com.fensalia.selmemex.activities.QuizzesActivity;
import com.fensalia.selmemex.utils.Logger;

public class ScoreResultFragment extends DefaultFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView scores = (TextView) getView().findViewById(R.id.tv_quizzes_scores);
        scores.setText(String.valueOf(getArguments().getInt("scores")));
        getView().findViewById(R.id.tv_score_email).setOnClickListener(this);
        // The score text itself is the button that leads back to the list screen.
        getView().findViewById(R.id.tv_quizzes_scores).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        // "games" maps to GamesListActivity and "quizzes" to QuizzesActivity. Any other value
        // leaves the class null, and tapping the score then does nothing.
        String activity = getArguments().getString("activity");
        Class<?> activityClass = null;

        if (activity.equals("games")) {
            activityClass = GamesListActivity.class;
        } else if (activity.equals("quizzes")) {
            activityClass = QuizzesActivity.class;

        }

        switch (v.getId()) {

            case R.id.tv_quizzes_scores:
                if (activityClass != null) {
                    intent = new Intent(getActivity(), activityClass);
                    // Passes on the category position from this screen's own intent, or -1 when it
                    // is absent.
                    intent.putExtra("category_pos", getActivity().getIntent().getIntExtra("category_pos", -1));
                    startActivity(intent);
                }
                break;

            case R.id.tv_score_email:
                // ACTION_SENDTO with a bare "mailto:" URI targets mail apps. setData runs after
                // setType and clears the type, so only the URI decides which apps can handle the
                // intent.
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.score_email_subject));
                intent.setData(Uri.parse("mailto:"));
                // The message string is formatted with the score, the category name and the title,
                // in that order.
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        getActivity().getString(R.string.score_email_message,
                                getArguments().getInt("scores"),
                                getArguments().getString("category_name"),
                                getArguments().getString("title"))
                );
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // With no app able to handle the intent, startActivity throws
                // ActivityNotFoundException. The exception is logged and a toast tells the user.
                try {
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Logger.e(e);
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
