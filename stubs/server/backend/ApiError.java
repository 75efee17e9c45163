// Local replacement for the app's servers: a refused request. Each service writes it in the form
// its real counterpart uses (LMS exception, REST error, Kaltura API exception).
package backend;

/**
 * Thrown by a handler to answer with an error instead of data.
 */
final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** HTTP status of the answer. */
    final int status;
    /** Machine-readable code, e.g. "invalidlogin" or "user_login_required". */
    final String code;

    ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    static ApiError badRequest(String message) {
        return new ApiError(400, "invalidparameter", message);
    }

    static ApiError forbidden(String message) {
        return new ApiError(403, "nopermissions", message);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, "invalidrecord", message);
    }
}
