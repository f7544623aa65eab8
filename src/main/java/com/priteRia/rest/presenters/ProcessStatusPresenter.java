/*
 * Fetches an activation's state from a given URI and maps the reply onto ProcessStatusListener
 * callbacks, with RetryCallback as the base of the asynchronous handler. An empty activation id
 * means there is no process. Otherwise the state string selects one of five callbacks, and
 * anything unreadable or unmatched ends in onUnknown.
 */
package com.priteRia.rest.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.priteRia.rest.ApiClient;
import com.priteRia.rest.RetryCallback;
import com.priteRia.rest.response.ActivationStatus;

import retrofit2.Call;
import retrofit2.Response;

public class ProcessStatusPresenter {
    private final ProcessStatusListener listener;
    private final Context context;
    private final ApiClient restClient;

    public ProcessStatusPresenter(ProcessStatusListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        restClient = ApiClient.getInstance(context);
    }

    public void fetchStatus(String uri) {
        restClient.getService().getActivationState(uri)
                .enqueue(new RetryCallback<ActivationStatus>() {
                    @Override
                    public void onResponse(Call<ActivationStatus> call, Response<ActivationStatus> response) {
                        try {
                            ActivationStatus activationStatus = response.body();
                            // TextUtils.isEmpty treats both a null and an empty id as no status.
                            if (TextUtils.isEmpty(activationStatus.getActivationId())) {
                                listener.onNoStatus();
                            } else {
                                // valueOf needs an exact, case-sensitive ProcessState name, e.g.
                                // "DONE" works but "done" or "PENDING" throws
                                // IllegalArgumentException. The catch turns that into onUnknown,
                                // as it does for a null body or null state. The switch covers all
                                // five constants, so default is reached only if a constant is
                                // added without a case.
                                ProcessState processState = ProcessState.valueOf(activationStatus.getState());
                                switch (processState) {
                                    case OPEN:
                                        listener.onOpen();
                                        break;
                                    case DONE:
                                        listener.onDone();
                                        break;
                                    case EXPIRED:
                                        listener.onExpired();
                                        break;
                                    case ERROR:
                                        listener.onError();
                                        break;
                                    case CANCEL:
                                        listener.onCancelled();
                                        break;
                                    default:
                                        listener.onUnknown();
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            listener.onUnknown();
                        }
                    }

                    @Override
                    public void onFailure(Call<ActivationStatus> call, Throwable t) {
                        // RetryCallback's own failure handling runs first, then the listener is
                        // told the state is unknown.
                        super.onFailure(call, t);
                        listener.onUnknown();
                    }
                });
    }

    /**
     * Constant names are the exact state strings accepted from the server.
     */
    private enum ProcessState {
        OPEN, DONE, EXPIRED, ERROR, CANCEL
    }

    public interface ProcessStatusListener {
        void onNoStatus();

        void onOpen();

        void onDone();

        void onExpired();

        void onError();

        void onCancelled();

        void onUnknown();
    }

}
