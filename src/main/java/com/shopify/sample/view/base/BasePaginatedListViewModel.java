package com.shopify.sample.view.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.shopify.sample.BaseApplication;
import com.shopify.sample.core.UseCase;
import com.shopify.sample.domain.usecases.UseCases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list fetched page by page through the shop's use cases. Each page's items are added after the
 * ones already loaded; an empty page ends the list.
 */
public abstract class BasePaginatedListViewModel<T> extends ViewModel implements UseCase.Callback1<List<T>> {

    public enum State {
        IDLE, LOADING
    }

    private final MutableLiveData<List<T>> data = new MutableLiveData<>(Collections.<T>emptyList());
    private final MutableLiveData<State> state = new MutableLiveData<>(State.IDLE);
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    private Context appContext;
    private UseCase.Cancelable cancelable;
    private boolean reachedEnd;

    public LiveData<List<T>> data() {
        return data;
    }

    public LiveData<State> state() {
        return state;
    }

    public LiveData<Throwable> error() {
        return error;
    }

    /** Fetches the first page unless something is loaded or loading. */
    public void fetchDataIfNecessary(Context context) {
        if (data.getValue().isEmpty()) {
            fetchNextPage(context);
        }
    }

    /** Fetches the page after the loaded items, unless one is loading or the list has ended. */
    public void fetchNextPage(Context context) {
        if (state.getValue() == State.LOADING || reachedEnd) {
            return;
        }
        appContext = context.getApplicationContext();
        state.setValue(State.LOADING);
        try {
            cancelable = onFetchData(data.getValue(), context);
        } catch (RuntimeException e) {
            onError(e);
        }
    }

    /**
     * The use cases of the app, which must be a BaseApplication; known once a fetch has started.
     */
    protected UseCases useCases() {
        if (!(appContext instanceof BaseApplication)) {
            throw new IllegalStateException("Application is not BaseApplication");
        }
        return ((BaseApplication) appContext).useCases();
    }

    protected abstract UseCase.Cancelable onFetchData(List<T> currentData, Context context);

    @Override
    public void onResponse(@NonNull List<T> page) {
        if (page.isEmpty()) {
            reachedEnd = true;
        } else {
            List<T> items = new ArrayList<>(data.getValue());
            items.addAll(page);
            data.setValue(items);
        }
        state.setValue(State.IDLE);
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        state.setValue(State.IDLE);
        error.setValue(throwable);
    }

    @Override
    protected void onCleared() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
