/*
 * Base for the list screens. onCreateView inflates fragment_list and keeps the activity, the
 * RecyclerView and the empty-message view in fields that every other method uses, so it must run
 * first. Subclasses build their instance with withArgument and read it back in onActivityCreated,
 * then either fill mList directly or pass a Retrofit Call to load. load shows a shared spinner
 * dialog and enqueues the call. On the main thread it then dismisses the dialog and either passes
 * a successful, non-null body to onLoaded or shows the given error string as a toast.
 */
package com.cybevel.sasasalsa.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.R;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A screen of one list (fragment_list), as the list screens share it: the toolbar, the loading
 * dialog, the empty message and the error toast of an API load.
 */
public abstract class FragmentList<T> extends Fragment {

    protected static final String ARGUMENTS_KEY = "arguments_key";
    protected ActivityMain mActivity;
    protected View mRootView;
    protected RecyclerView mList;
    protected TextView mMessageEmpty;

    /**
     * Created on the first load and reused afterwards, and null until then. It is public so that
     * BrowseTest can check it was dismissed.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Puts the argument into a new Bundle, replacing any arguments the fragment had, so extra keys
     * must be added after this call.
     */
    protected static <F extends Fragment> F withArgument(F fragment, Serializable argument) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY, argument);
        fragment.setArguments(args);
        return fragment;
    }

    protected Serializable getArgument() {
        return getArguments().getSerializable(ARGUMENTS_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Without a container no view is inflated and the view fields stay null.
        if (container == null) {
            return null;
        }

        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_list, container, false);
        mList = (RecyclerView) mRootView.findViewById(R.id.rv_list);
        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        mMessageEmpty = (TextView) mRootView.findViewById(R.id.tv_message_empty);

        return mRootView;
    }

    protected void setToolbar(String title) {
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(title);
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);
    }

    /**
     * Only a successful response with a body reaches onLoaded; a failed request shows the error
     * toast, as FragmentArtist does.
     */
    protected void load(Call<T> call, final int errorMessage) {
        showProgressDialog();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                dismissProgressDialog();
                // An unsuccessful answer, such as a 404, only dismisses the dialog: there is no
                // toast and no onLoaded. isAdded skips a body that arrives after the fragment has
                // left its activity, since onLoaded works on mList.
                if (response.isSuccessful() && response.body() != null && isAdded()) {
                    onLoaded(response.body());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(mActivity, mActivity.getResources().getString(errorMessage), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing by default; screens typed Void fill their list without load and never reach it.
     */
    protected void onLoaded(T data) {
    }

    /**
     * Shows the empty message, with its text, only when the list has no rows.
     */
    protected void showEmptyMessage(int message, int size) {
        mMessageEmpty.setText(message);
        mMessageEmpty.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that is still showing when a load outlives the fragment.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }

        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
