/*
 * Holds an error response parsed from JSON: a numeric code, a top-level message and a list of
 * per-error details, each with a domain, message and reason. Only the detail list and each
 * detail's reason can be read back; the code, the messages and the domain are write-only here.
 */
package unnamed;

import java.util.List;

public class ApiError {

    private int code;
    private String message;
    private List<ErrorDetail> errors;

    public void setCode(int code){
        this.code = code;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public List<ErrorDetail> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorDetail> errors) {
        this.errors = errors;
    }

    public static class ErrorDetail {

        private String domain;
        private String message;
        private String reason;

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

}
