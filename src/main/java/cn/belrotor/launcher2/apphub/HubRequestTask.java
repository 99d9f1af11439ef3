package cn.belrotor.launcher2.apphub;

import android.os.AsyncTask;

import java.io.InputStream;

/**
 * Fetches the hub's app list (AppHubManager.hubUrl) in the background, when the network may be
 * used, and hands the answer or the failure to the request's handlers.
 */
class HubRequestTask extends AsyncTask<HubRequest, Void, Object> {
    private final int id;
    private HubRequest request;

    HubRequestTask(int id) {
        this.id = id;
    }

    @Override
    protected Object doInBackground(HubRequest... requests) {
        // Kept for onPostExecute. Only the first request is used.
        request = requests[0];
        try {
            if (!AppHubManager.isNetworkAllowed()) {
                // Thrown so that a refusal reaches errorHandler like any network failure.
                throw new java.io.IOException("network not allowed for the App Hub");
            }
            InputStream in = HttpHelper.openStream(AppHubManager.hubUrl, null);
            try {
                // A malformed body throws JSONException here, and that is returned as the failure
                // too.
                return new HubResponse(HttpHelper.readString(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Returned, not thrown: onPostExecute tells an answer from a failure by its type.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof HubResponse) {
            request.responseHandler.onResponse((HubResponse) result);
        } else {
            request.errorHandler.onError((Exception) result);
        }
    }
}
