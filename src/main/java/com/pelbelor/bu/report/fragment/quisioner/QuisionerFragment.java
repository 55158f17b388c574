/*
 * Loads questionnaire entries from the API and shows them in a vertical RecyclerView, swapping in
 * an empty-state layout when the result has no entries. onViewCreated looks up the views, builds
 * the adapter over listQuisioner and creates apiClient. onStart then requests the data, and the
 * start button repeats the same request. Each request runs on the IO scheduler and its result is
 * handled on the main thread. Its Disposable is kept in a lazily created CompositeDisposable that
 * onDestroy clears.
 */
package com.pelbelor.bu.report.fragment.quisioner;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelor.bu.report.MainActivity;
import com.pelbelor.bu.report.R;
import com.pelbelor.bu.report.api.APIClient;
import com.pelbelor.bu.report.base.BaseFragment;
import com.pelbelor.bu.report.helper.Helpers;
import com.pelbelor.bu.report.model.QuisionerModelNew;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class QuisionerFragment extends BaseFragment {


    /**
     * The adapter receives this same list in its constructor, and each successful response refills
     * it in place.
     */
    private List<QuisionerModelNew> listQuisioner;
    private QuisionerAdapter adapter;
    private CompositeDisposable compositeDisposable;
    private APIClient apiClient;

    private RecyclerView recyclerView;
    private AppCompatButton btn_mulai;
    private TextView txtkosong;
    private LinearLayout emptyLayout;



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_quisioner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        txtkosong = view.findViewById(R.id.text_quisioner_kosong);
        btn_mulai = view.findViewById(R.id.btn_mulai);
        emptyLayout = view.findViewById(R.id.viewgroup_quisioner);

        listQuisioner = new ArrayList<>();
        adapter = new QuisionerAdapter(view.getContext(), listQuisioner);
        recyclerView = view.findViewById(R.id.recy_quisioner);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        // getQuisioner first runs from onStart, which the fragment lifecycle calls after
        // onViewCreated, so apiClient is already set before the first request.
        apiClient = new APIClient(MainActivity.Companion.getContextOfApplication());

        btn_mulai.setOnClickListener(v -> {
            getQuisioner();
        });

        // Progress is switched on here and turned off again only when a request succeeds or fails.
        showProgress(true);
    }

    private void getQuisioner() {
        addSubscribe(apiClient.auth().quisioner()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(model -> {
                    // A null result leaves the list and both views' visibility as they were; only
                    // the progress is turned off.
                    if (model.getResult() != null) {
                        listQuisioner.clear();
                        listQuisioner.addAll(model.getResult());

                        // With zero entries the empty layout replaces the list. For example, an
                        // empty array hides recy_quisioner and shows viewgroup_quisioner.
                        if (listQuisioner.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        adapter.replaceItems(listQuisioner);
                    }
                    showProgress(false);
                }, e -> {
                    e.printStackTrace();
                    Log.e("Ini Error", String.valueOf(e.getMessage()));
                    // Catching IllegalArgumentException from the alert call keeps the handler
                    // running, so showProgress(false) below is still reached.
                    try {
                        Helpers.INSTANCE.showErrorAlert(getActivity());
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }

                    showProgress(false);
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so returning to the fragment issues a new request and adds one
        // more Disposable to the container.
        getQuisioner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(compositeDisposable != null) {
            // clear() disposes every pending request so its callbacks are no longer delivered. The
            // container itself stays usable afterwards.
            compositeDisposable.clear();
        }
    }

    private void addSubscribe(Disposable disposeable) {
        // The container is created on first use, so onDestroy can find it null if no request ever
        // started.
        if(compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposeable);
    }

}
