/*
 * Shows a list of QuestionModel items in a RecyclerView and picks one of four row layouts for each
 * item from its getJenis() code. getItemViewType turns that code into a view type number.
 * onCreateViewHolder inflates the layout for that number and wraps it in the matching inner
 * holder. onBindViewHolder casts the holder back by the same number, and the holder writes the
 * item's getPertanyaan() text into tv_question. The holders are inner classes, so at bind time
 * they read the adapter's questionModelList, which is the list reference the caller passed in.
 */
package com.pelbelor.bu.report.fragment.quisioner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelor.bu.report.R;
import com.pelbelor.bu.report.model.QuestionModel;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * This is the caller's list reference, not a copy, so getItemCount and every bindView read the
     * caller's current contents.
     */
    private List<QuestionModel> questionModelList;

    public QuestionAdapter(Context context, List<QuestionModel> questionModelList) {
        this.context = context;
        this.questionModelList = questionModelList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;

        // View types 0 to 3 come from getItemViewType. Any other number falls to the default
        // branch and gets the short-answer layout.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_short_answer,
                                parent, false);
                return new ShortAnswer(v);
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_multiple_choice,
                                parent, false);
                return new MultipleChoice(v);
            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_checkboxes,
                                parent, false);
                return new Checkboxes(v);
            case 3:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_linear_scale,
                                parent, false);
                return new LinearScale(v);
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_short_answer,
                                parent, false);
                return new ShortAnswer(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Each cast holds because onCreateViewHolder built that same holder class for the same
        // view type number. A view type outside 0 to 3 matches no case, so nothing is bound.
        switch (viewHolder.getItemViewType()) {
            case 0:
                ShortAnswer shortAnswer = (ShortAnswer) viewHolder;
                shortAnswer.bindView(position);
                break;
            case 1:
                MultipleChoice multipleChoice = (MultipleChoice) viewHolder;
                multipleChoice.bindView(position);
                break;
            case 2:
                Checkboxes checkboxes = (Checkboxes) viewHolder;
                checkboxes.bindView(position);
                break;
            case 3:
                LinearScale linearScale = (LinearScale) viewHolder;
                linearScale.bindView(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return questionModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getJenis() must not return null, because a switch on a null String throws
        // NullPointerException. For example, "cb" gives type 2, which inflates layout_checkboxes
        // into a Checkboxes holder whose bindView sets the question text.
        String jenis = questionModelList.get(position).getJenis();
        switch (jenis) {
            case "sa":
                return 0;
            case "mc":
                return 1;
            case "cb":
                return 2;
            case "ls":
                return 3;
            default:
                // Unrecognised codes fall back to the base adapter's view type, which is 0, so
                // they are shown and bound as short answers.
                return super.getItemViewType(position);
        }
    }


    class ShortAnswer extends RecyclerView.ViewHolder {

        TextView tvQuestion;

        public ShortAnswer(@NonNull View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_question);
        }

        /**
         * Every holder binds only the question text. The position must lie within
         * questionModelList, or get() throws IndexOutOfBoundsException.
         */
        public void bindView(int position) {
            tvQuestion.setText(questionModelList.get(position).getPertanyaan());
        }
    }

    class MultipleChoice extends RecyclerView.ViewHolder {

        TextView tvQuestion;

        public MultipleChoice(@NonNull View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_question);
        }

        public void bindView(int position) {
            tvQuestion.setText(questionModelList.get(position).getPertanyaan());
        }

    }

    class Checkboxes extends RecyclerView.ViewHolder {

        TextView tvQuestion;

        public Checkboxes(@NonNull View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_question);
        }

        public void bindView(int position) {
            tvQuestion.setText(questionModelList.get(position).getPertanyaan());
        }

    }

    class LinearScale extends RecyclerView.ViewHolder {

        TextView tvQuestion;

        public LinearScale(@NonNull View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_question);
        }

        public void bindView(int position) {
            tvQuestion.setText(questionModelList.get(position).getPertanyaan());
        }

    }

}
