/*
 * Turns an exception from a Google API call into user feedback and hook calls. handleException
 * first tries to cut a JSON error object out of the exception message; if it parses, the first
 * detail's reason is shown as a toast and may fire onLiveChatEnded. Then, separately, the
 * exception type selects onPlayServicesError or onAuthRequired. The hooks are empty here, so a
 * subclass overrides the ones it needs; T only types onSuccess, which handleException never calls.
 */
package unnamed;

import android.text.TextUtils;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.welrolin.screenrecorder.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorHandler<T> {

    public void handleException(Exception e) {

        // Parsing runs before the type checks, so any exception whose message embeds a JSON error
        // shows a toast, and the type-based hooks still run afterwards.
        ApiError apiError = parseErrorResponse(e);
        if (apiError != null) {
            handleApiError(apiError);
        }

        // The first matching instanceof wins, so this order decides which hook runs for an
        // exception that matches more than one type.
        if (e instanceof GooglePlayServicesAvailabilityIOException) {
            onPlayServicesError();
        } else if (e instanceof UserRecoverableAuthIOException) {
            onAuthRequired();
        } else if (e instanceof GoogleJsonResponseException) {
            // A response without a JSON body has no details, so its message is treated as empty.
            GoogleJsonError details = ((GoogleJsonResponseException) e).getDetails();
            String msg = details != null ? details.getMessage() : "";
            if (msg.contains("The user is blocked from live streaming")) {
                //blocked from live streaming
            } else if (msg.contains("Invalid Credentials")) {
                //need credentials
            }
        }
    }

    private ApiError parseErrorResponse(Exception e) {

        if (e == null) {
            return null;
        }

        // The JSON body is searched for in the message text; a null or empty message yields null.
        String errorBody = e.getMessage();

        if (TextUtils.isEmpty(errorBody)) {
            return null;
        }

        // The object spans from the first '{' to the last '}', so text around it is dropped; for
        // "400 Bad Request {...}" only "{...}" is parsed.
        int start = errorBody.indexOf("{");
        int end = errorBody.lastIndexOf("}");

        if (start < 0 || end <= start) {
            return null;
        }

        errorBody = errorBody.substring(start, end + 1);

        ApiError apiError = new ApiError();
        try {
            JSONObject errorResponse = new JSONObject(errorBody);
            apiError.setCode(errorResponse.getInt("code"));
            apiError.setMessage(errorResponse.getString("message"));
            // The list is attached before it is filled, so the details added in the loop end up in
            // apiError.
            List<ApiError.ErrorDetail> errors = new ArrayList();
            apiError.setErrors(errors);

            // getInt, getString and getJSONArray throw when a key is missing, so lacking code,
            // message, errors or any detail's domain, message or reason drops the whole result and
            // null is returned.
            JSONArray errorArray = errorResponse.getJSONArray("errors");

            for (int i = 0; i < errorArray.length(); i ++) {
                ApiError.ErrorDetail detail = new ApiError.ErrorDetail();
                JSONObject error = errorArray.getJSONObject(i);
                detail.setDomain(error.getString("domain"));
                detail.setMessage(error.getString("message"));
                detail.setReason(error.getString("reason"));
                errors.add(detail);
            }

            return apiError;

        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    public void handleApiError(ApiError apiError) {

        List<ApiError.ErrorDetail> errors = apiError.getErrors();

        // Only the first detail is used, and its reason, not its message, is what the toast shows.
        if (errors != null && !errors.isEmpty()) {
            ApiError.ErrorDetail errorDetail = errors.get(0);
            showError(errorDetail.getReason());

            // A reason of "liveChatEnded" fires the hook as well, after the toast.
            if (errorDetail.getReason().equals("liveChatEnded")) {
                onLiveChatEnded();
            }
        }
    }

    public void showError(String message) {
        ToastUtils.showToast(message);
    }

    public void onPlayServicesError() {
    }

    public void onAuthRequired(){
    }

    public void onLiveChatEnded() {
    }

    public void onSuccess(T successData) {
    }

}
