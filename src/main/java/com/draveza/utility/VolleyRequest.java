package com.draveza.utility;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request as soon as it is constructed and hands back the body as text. A params map
 * is sent as a form POST; a null map makes it a GET. Answers arrive on the main thread.
 */
public class VolleyRequest {
    // One attempt only: a payment request must never be sent twice.
    private static final int TIMEOUT_MS = 30000;
    private static final int MAX_RETRIES = 0;

    private static RequestQueue requestQueue;

    /**
     * Receives the body of a successful answer.
     */
    public interface VolleyResponse {
        void getResponse(String response);
    }

    /**
     * Receives a readable message when the request failed.
     */
    public interface VolleyErrorResponse {
        void getError(String error);
    }

    public VolleyRequest(Context context, String url, HashMap<String, String> params, boolean showLoader,
                         VolleyResponse volleyResponse, VolleyErrorResponse volleyErrorResponse) {
        this(context, url, null, params, showLoader, volleyResponse, volleyErrorResponse);
    }

    /**
     * @param headers    sent as request headers, may be null
     * @param params     form fields of a POST; null sends a GET
     * @param showLoader shows a CustomProgressDialog until the answer or the error
     */
    public VolleyRequest(Context context, String url, HashMap<String, String> headers, HashMap<String, String> params,
                         boolean showLoader, VolleyResponse volleyResponse, VolleyErrorResponse volleyErrorResponse) {
        final CustomProgressDialog progressDialog = showLoader ? new CustomProgressDialog(context) : null;
        if (progressDialog != null) {
            progressDialog.showLoader();
        }
        int method = params == null ? Request.Method.GET : Request.Method.POST;

        StringRequest request = new StringRequest(method, url, response -> {
            if (progressDialog != null) {
                progressDialog.dismissDialog();
            }
            if (volleyResponse != null) {
                volleyResponse.getResponse(response);
            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.dismissDialog();
            }
            if (volleyErrorResponse != null) {
                volleyErrorResponse.getError(getErrorMessage(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : super.getHeaders();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    /**
     * The app's one request queue, shared by every screen's requests.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The error's own message, else the HTTP status, else the kind of error (e.g. TimeoutError).
     */
    private static String getErrorMessage(VolleyError error) {
        if (error.getMessage() != null) {
            return error.getMessage();
        }
        if (error.networkResponse != null) {
            return "Server error " + error.networkResponse.statusCode;
        }
        return error.getClass().getSimpleName();
    }
}
