/*
 * Fetches the questions for the ID passed in the intent, shows them one at a time in one
 * container, keeps each answer as a string and posts all answers back. Each question type ("mc",
 * "sa", "cb", "ls") reuses one view inflated at start. inflateLayout fills that view for the
 * current index, and getValueComponent reads it back before the index moves. A blank answer on
 * next makes getValueComponent undo the step. If the server says the questionnaire is already
 * answered, stored answers are shown with the controls mostly disabled and nothing is submitted.
 */
package com.pelbelor.bu.report.fragment.quisioner;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.objects.AlertAction;
import com.pelbelor.bu.report.R;
import com.pelbelor.bu.report.api.APIClient;
import com.pelbelor.bu.report.base.BaseActivity;
import com.pelbelor.bu.report.custom.AlertViewExt;
import com.pelbelor.bu.report.helper.Helpers;
import com.pelbelor.bu.report.model.QuestionModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PertanyaanQuisionerActivity extends BaseActivity {

    private FrameLayout frameLayout;
    /**
     * Each view is inflated once and reused for every question of its type, and inflateLayout
     * rebuilds its controls each time.
     */
    private View viewRadio,viewScale,viewInput,viewCheckbox;
    private LinearLayout parentLayout;
    /**
     * Holds one slot per question, in questionModel order, and is created only after the questions
     * load. A slot holds the chosen label for "mc", the typed text for "sa", the number as text
     * for "ls", or JSON array text of checked labels for "cb".
     */
    private String[] answer;
    /**
     * isAnswered stays null until the server responds; with no questions loaded the next button
     * then does nothing.
     */
    private Boolean isTerisi = true,isBtnNext =false,isAnswered;
    private APIClient apiClient;
    private CompositeDisposable compositeDisposable;
    /**
     * Zero-based position of the question on screen. inflateLayout reads it for the counter and
     * the answer slot, and getValueComponent may decrement it.
     */
    private int index = 0;
    private String questionID;
    /**
     * Empty until the fetch succeeds, so both button handlers see size 0 before then.
     */
    private List<QuestionModel> questionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pertanyaan_quisioner);
        // Must run before getQuisioner, because the fetch callback adds to questionModel and fills
        // the views created here.
        initComponent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            questionID = bundle.getString("IniQuestion");
            getSupportActionBar().setTitle(bundle.getString("IniJudul"));
            getQuisioner(questionID);
        }
        else finish();

        findViewById(R.id.btn_next).setOnClickListener(view -> {

            // Tells getValueComponent to validate the answer and to roll index back when the
            // answer is blank.
            isBtnNext = true;
            if (index < questionModel.size() -1) {
                // The index moves first, so the answer read below belongs to index - 1. Example:
                // on question 2 (index 1) with an empty text field, index becomes 2 and slot 1 is
                // read as blank. getValueComponent then sets index back to 1 and isTerisi to
                // false, so question 2 stays on screen.
                index++;
                // In answered mode nothing is read or validated, and isTerisi stays true.
                if (!isAnswered) {
                    getValueComponent(index -1);
                    // Checked after validation, so the label becomes Submit only when the step to
                    // the last question succeeded.
                    if (index == questionModel.size() - 1){
                        ((AppCompatButton)findViewById(R.id.btn_next)).setText("Submit");
                    }
                }
                if (isTerisi) {
                    inflateLayout(questionModel.get(index).getJenis(), questionModel.get(index));
                }
            }else{
                // On the last question, submitting is only offered when the server reported the
                // questionnaire as not yet answered.
                if (Boolean.FALSE.equals(isAnswered)) {
                    getValueComponent(index);
                    // Nothing advanced here, so a blank answer must not step the index back.
                    index = questionModel.size() - 1;
                    // Every slot is checked, not just the last one. Any null, empty or "[]" slot
                    // blocks the submit and shows the toast instead.
                    boolean isAns = false;
                    for (String s : answer) {
                        if (s == null || s.isEmpty()||s.equals("[]")) {
                            isAns = false;
                            break;
                        }
                        isAns = true;
                    }
                    if (isAns) {
                        // Only "Ya" submits; "Tidak" closes the dialog and keeps all answers.
                        new AlertDialog.Builder(PertanyaanQuisionerActivity.this).
                                setMessage("Apakah Anda Yakin ?").setPositiveButton("Ya", (dialog, which) -> {
                                    onQuisionerCompleted();

                        }).setNegativeButton("Tidak", (dialog, which) -> {
                                }).show();
                    }else{
                        Toast.makeText(PertanyaanQuisionerActivity.this,
                                "Semua Quisioner Harus Diisi!!",Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

        findViewById(R.id.btn_prev).setOnClickListener(view -> {

            if (index > 0){
                // With isBtnNext false, the answer being left is stored without validation, so
                // going back never blocks.
                isBtnNext = false;
                index--;
                // index is already decremented, so index + 1 is the question still on screen, and
                // it is read before being replaced.
                getValueComponent(index + 1);
                inflateLayout(questionModel.get(index).getJenis(),questionModel.get(index));
                ((AppCompatButton)findViewById(R.id.btn_next)).setText("berikutnya");
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it shows the same confirmation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes any fetch or submit still running, so their callbacks do not run on the
        // finished activity.
        if(compositeDisposable != null){
            compositeDisposable.clear();
        }
    }

    @Override
    public void onBackPressed() {
        AlertViewExt alertViewExt = new AlertViewExt("","Apakah Anda Yakin ?", AlertStyle.DIALOG);
        // The default back handling runs only inside the "Ya" action; "Tidak" keeps the screen.
        alertViewExt.addAction(new AlertAction("Ya", AlertActionStyle.POSITIVE, action -> PertanyaanQuisionerActivity.super.onBackPressed()));
        alertViewExt.addAction(new AlertAction("Tidak", AlertActionStyle.NEGATIVE, action -> {

        }));
        alertViewExt.show(PertanyaanQuisionerActivity.this,true);
    }

    /**
     * Builds one JSON object keyed by each question's _id, each value an array of {"answer": ...}
     * objects. Example: a "cb" slot holding ["A","B"] becomes [{"answer":"A"},{"answer":"B"}],
     * while an "sa" slot x becomes [{"answer":"x"}].
     */
    private void onQuisionerCompleted(){

        showProgress(true);
        JsonObject answersByQuestion = new JsonObject();
        for (int i=0;i<questionModel.size();i++){
            JsonArray array = new JsonArray();
            JsonObject answerItem = new JsonObject();

            if (questionModel.get(i).getJenis().equals("cb")){
                // "cb" slots hold JSON array text, so they are parsed back to send one entry per
                // checked option.
                Type type = new TypeToken<List<String>>() {}.getType();
                List<String> checkedOptions = new Gson().fromJson(answer[i], type);
                for (int x=0;x<checkedOptions.size();x++){
                    JsonObject optionAnswerItem = new JsonObject();
                    optionAnswerItem.addProperty("answer",checkedOptions.get(x));
                    array.add(optionAnswerItem);
                }
            }else{
                answerItem.addProperty("answer",answer[i]+"");
                array.add(answerItem);
            }
            // If two questions shared an _id, the later array would replace the earlier one.
            answersByQuestion.add(questionModel.get(i)._id,array);
        }

        // Runs the request on the io scheduler and delivers the result on the main thread, where
        // the toast and finish calls must run.
        addSubscribe(apiClient.auth().insertQuioner(questionID,answersByQuestion)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(model -> {
                    Toast.makeText(PertanyaanQuisionerActivity.this,"Quisioner Telah Dikirim",Toast.LENGTH_SHORT).show();
                    finish();
                    showProgress(false);
                }, throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(PertanyaanQuisionerActivity.this,"Error : Periksa Koneksi Anda",Toast.LENGTH_SHORT).show();
                    showProgress(false);

                }));

    }

    /**
     * Reads the control showing question index into answer[index], so it must run before
     * inflateLayout redraws the shared view. The parameter shadows the field, which is why the
     * rollback below writes this.index.
     */
    private void getValueComponent(int index){

        switch (questionModel.get(index).getJenis()){

            // With no selection, getCheckedRadioButtonId gives -1 and findViewById returns null,
            // so the slot keeps its earlier value, possibly null.
            case "mc" : RadioGroup radioGroup = viewRadio.findViewById(R.id.radioGroup);
                RadioButton radioButton = viewRadio.findViewById(radioGroup.getCheckedRadioButtonId());
                if (radioButton != null){
                    answer[index] = radioButton.getText().toString();
                }
                break;
            case "sa" :
                EditText editText = viewInput.findViewById(R.id.jawaban);
                // Always overwrites the slot, so an emptied field stores an empty string that
                // validation treats as blank.
                answer[index] = editText.getText().toString();
                break;
            case "cb" :
                List<String> list = new ArrayList<>();
                list.clear();
                for(int i = 0; i< questionModel.get(index).optionModels.size(); i++){

                    AppCompatCheckBox cb = viewCheckbox.findViewById(getResources().getIdentifier(""+Integer.valueOf(questionModel.get(index).getUrutan() + i), "id", " com.pelbelor.bu.report"));
                    if(cb.isChecked()){
                        list.add(cb.getText().toString());
                    }
                    // Assigned inside the loop, so a question with no options leaves its slot
                    // untouched. With nothing checked, the slot becomes "[]".
                    answer[index] = new Gson().toJson(list);
                }
                break;
            case "ls" :
                // Read like "mc": with no selection the slot keeps its previous value.
                RadioGroup radioScale = viewScale.findViewById(R.id.radioScale);
                RadioButton radioButton1 = viewScale.findViewById(radioScale.getCheckedRadioButtonId());
                Log.d("IniScaleLoh", String.valueOf(radioScale.getCheckedRadioButtonId()));
                if (radioButton1 != null){
                    answer[index] = radioButton1.getText().toString();
                }
                break;
                default:
                    break;
        }

        //check is_terisi
        if (isBtnNext && answer[index] != null){
            if (answer[index].isEmpty()||answer[index].equals("[]")){
                Helpers.INSTANCE.showErrorAlert(PertanyaanQuisionerActivity.this);
                isTerisi = false;
                this.index = this.index - 1;
            }else{
                isTerisi = true;
            }
        }else if (isBtnNext && answer[index] == null){
            Helpers.INSTANCE.showErrorAlert(PertanyaanQuisionerActivity.this);
            isTerisi = false;
            this.index = this.index - 1;
        }

    }

    /**
     * On a result, fills questionModel, stores the answered flag, sizes answer to match and shows
     * question 0; a null result shows nothing. On an error, shows a toast and finishes.
     */
    private void getQuisioner(String id){
        apiClient = new APIClient(PertanyaanQuisionerActivity.this);

        showProgress(true);
        addSubscribe(apiClient.auth().quisionerPerQuestion(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(model -> {
                    if (model.getResult() != null){

                        // addAll appends, so this relies on a single fetch into an empty list.
                        questionModel.addAll(model.getResult().getQuisioner());
                        isAnswered = model.getResult().getAnswered();
                        answer = new String[questionModel.size()];

                        inflateLayout(questionModel.get(index).getJenis(),questionModel.get(index));
                    }
                    showProgress(false);
                }, throwable -> {
                    throwable.printStackTrace();
                    try {
                        Toast.makeText(PertanyaanQuisionerActivity.this, "Error : Periksa Koneksi Anda", Toast.LENGTH_SHORT).show();
                        finish();
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                    showProgress(false);

                }));
    }
    /**
     * The views are inflated without a parent and stay detached until inflateLayout adds one to
     * frameLayout.
     */
    private void initComponent(){

        frameLayout = findViewById(R.id.container_quisioner);
        parentLayout = findViewById(R.id.parent_quisioner);
        questionModel = new ArrayList<>();

        viewRadio = getLayoutInflater().inflate(R.layout.fragment_quisioner_radio, null, false);
        viewScale = getLayoutInflater().inflate(R.layout.fragment_quisioner_scale, null, false);
        viewInput = getLayoutInflater().inflate(R.layout.fragment_quisioner_input, null, false);
        viewCheckbox = getLayoutInflater().inflate(R.layout.fragment_quisioner_checkbox, null, false);

    }

    /**
     * Clears the container and fills the view for jenis, using the field index for the slot and
     * the counter; for index 2 of 5 the counter reads "Pertanyaan 3/5". An unknown jenis leaves
     * the container empty. In unanswered mode answer[index] is restored; otherwise
     * model.getAnswer() is shown.
     */
    private void inflateLayout(String jenis,QuestionModel model){

        frameLayout.removeAllViews();
        switch (jenis){
            case "mc" : {

                ((TextView) viewRadio.findViewById(R.id.text_pertanyaan_radio)).setText(model.getPertanyaan());
                ((TextView) viewRadio.findViewById(R.id.jumlah_pertanyaan_radio)).setText("Pertanyaan " + (index + 1) + "/" + questionModel.size());
                RadioGroup radioGroup = viewRadio.findViewById(R.id.radioGroup);
                final RadioButton[] rb = new RadioButton[model.optionModels.size()];
                radioGroup.setOrientation(RadioGroup.VERTICAL);
                // Rebuilding the buttons and clearing the check keeps the previous question's
                // selection from carrying over.
                radioGroup.removeAllViews();
                radioGroup.clearCheck();

                for (int i = 0; i < model.optionModels.size(); i++) {
                    rb[i] = new RadioButton(viewRadio.getContext());
                    rb[i].setText(model.optionModels.get(i).getNilai());
                    rb[i].setTag(model._id+i);
                    if (answer[index] != null && !isAnswered && model.optionModels.get(i).getNilai().equals(answer[index]))
                        rb[i].setChecked(true);

                    if (isAnswered) {
                        // The matching option is checked and left enabled, and every other option
                        // is disabled.
                        if (model.optionModels.get(i).getNilai().equals((String) model.getAnswer())) {
                            rb[i].setChecked(true);

                        } else {
                            rb[i].setChecked(false);
                            rb[i].setEnabled(false);

                        }
                    }

                    radioGroup.addView(rb[i]);
                }

                frameLayout.addView(viewRadio);
                break;
            }
            case "sa" : {
                ((TextView) viewInput.findViewById(R.id.text_pertanyaan)).setText(model.getPertanyaan());
                ((TextView) viewInput.findViewById(R.id.jumlah_pertanyaan)).setText("Pertanyaan " + (index + 1) + "/" + questionModel.size());
                EditText editText = viewInput.findViewById(R.id.jawaban);
                // Cleared first, so text from an earlier "sa" question does not remain.
                editText.setText("");
                if (answer[index] != null && !answer[index].isEmpty() && !isAnswered)
                    editText.setText(answer[index]);

                if (isAnswered) {
                    editText.setText((String) model.getAnswer());
                    editText.setEnabled(false);
                }

                frameLayout.addView(viewInput);

                break;
            }
            case "cb" : {
                ((TextView) viewCheckbox.findViewById(R.id.text_pertanyaan_cb)).setText(model.getPertanyaan());
                ((TextView) viewCheckbox.findViewById(R.id.jumlah_pertanyaan_cb)).setText("Pertanyaan " + (index + 1) + "/" + questionModel.size());

                LinearLayout layoutCheckBox = viewCheckbox.findViewById(R.id.layout_checkbox);
                Type type = new TypeToken<List<String>>() {}.getType();
                // The parsed list is only used below when the slot is non-null and non-empty.
                List<String> stringList = new Gson().fromJson(answer[index], type);

                layoutCheckBox.removeAllViews();

                for (int i = 0; i<model.optionModels.size(); i++) {
                    AppCompatCheckBox dynamicCheckBoxes = new AppCompatCheckBox(viewCheckbox.getContext());
                    dynamicCheckBoxes.setText(model.optionModels.get(i).getNilai());
                    dynamicCheckBoxes.setTag(model._id+i);
                    dynamicCheckBoxes.setId(Integer.valueOf(model.getUrutan()+i));

                    if (answer[index] != null && !answer[index].isEmpty() && !isAnswered){
                        for(int x = 0;x<stringList.size();x++){
                            if(model.optionModels.get(i).getNilai().equals(stringList.get(x))){
                                dynamicCheckBoxes.setChecked(true);
                            }
                        }
                    }

                    // The stored answer is expected to be a list of labels, and a matching box is
                    // checked. A null stored answer leaves the box unchecked and disabled.
                    if (isAnswered) {
                        try {
                            if (model.getAnswer() != null) {
                                List<String> storedAnswers = (List<String>) model.getAnswer();
                                for (String s : storedAnswers) {
                                    if (model.optionModels.get(i).getNilai().equals(s)) {
                                        dynamicCheckBoxes.setChecked(true);
                                        dynamicCheckBoxes.setEnabled(false);
                                    } else {
                                        dynamicCheckBoxes.setEnabled(false);
                                    }
                                }
                            } else {
                                dynamicCheckBoxes.setEnabled(false);
                                dynamicCheckBoxes.setChecked(false);
                            }
                        }catch (ClassCastException e){
                            e.printStackTrace();
                            // A single String answer makes the List cast above throw, so this
                            // compares the option with that string.
                            if (model.getAnswer() instanceof String){
                                String answer = (String)model.getAnswer();
                                if (model.optionModels.get(i).getNilai().equals(answer)) {
                                    dynamicCheckBoxes.setChecked(true);
                                    dynamicCheckBoxes.setEnabled(false);
                                } else {
                                    dynamicCheckBoxes.setEnabled(false);
                                }


                            }

                        }

                    }


                    layoutCheckBox.addView(dynamicCheckBoxes);
                }

                frameLayout.addView(viewCheckbox);

                break;
            }
            case "ls" : {

                ((TextView) viewScale.findViewById(R.id.text_pertanyaan_ls)).setText(model.getPertanyaan());
                ((TextView) viewScale.findViewById(R.id.jumlah_pertanyaan_scale)).setText("Pertanyaan " + (index + 1) + "/" + questionModel.size());
                RadioGroup radioGroup = viewScale.findViewById(R.id.radioScale);
                TextView txtLow = viewScale.findViewById(R.id.txt_low);
                TextView txtHigh = viewScale.findViewById(R.id.txt_high);

                // One slot per value, used as i - low; with low = 1 and high = 5 that fills slots 0
                // to 4 of 5, and with low = 0 slots 0 to 5 of 6.
                final RadioButton[] rb = new RadioButton[Integer.valueOf(model.getHigh()) - Integer.valueOf(model.getLow()) + 1];
                radioGroup.setOrientation(RadioGroup.HORIZONTAL);
                radioGroup.removeAllViews();
                txtLow.setText(model.getTxtLow());
                txtHigh.setText(model.getTxtHigh());

                // Each button's text is the number itself, so restoring compares String.valueOf(i)
                // with the slot.
                for (int i = Integer.valueOf(model.getLow()); i <= Integer.valueOf(model.getHigh()); i++) {

                    rb[i-Integer.valueOf(model.getLow())] = new RadioButton(viewScale.getContext());
                    rb[i-Integer.valueOf(model.getLow())].setText(String.valueOf(i));
                    rb[i-Integer.valueOf(model.getLow())].setTag(model._id+i);
                    if (answer[index] != null && !isAnswered) {
                        if(String.valueOf(i).equals(answer[index])) {

                            rb[i - Integer.valueOf(model.getLow())].setChecked(true);
                        }
                        else rb[i-Integer.valueOf(model.getLow())].setChecked(false);
                    }

                    // The stored value's button stays checked and enabled, and the others are
                    // unchecked and disabled.
                    if (isAnswered) {
                        if (String.valueOf(i).equals((String) model.getAnswer())) {
                            rb[i-Integer.valueOf(model.getLow())].setChecked(true);
                            rb[i-Integer.valueOf(model.getLow())].setEnabled(true);

                        } else {
                            rb[i-Integer.valueOf(model.getLow())].setChecked(false);
                            rb[i-Integer.valueOf(model.getLow())].setEnabled(false);

                        }
                    }

                    radioGroup.addView(rb[i-Integer.valueOf(model.getLow())]);
                }

                frameLayout.addView(viewScale);
                break;
            }
                default:
                    break;
        }
    }

    /**
     * Created on first use so that onDestroy can dispose the fetch and the submit together.
     */
    private void addSubscribe(Disposable disposable){

        if (compositeDisposable == null){
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);

    }

}
