/* Backend replacement, a stand-in for the app's API server, which can't be had: an error answer. */
package backend;

/** An answer {"code":code,"msg":message} with a code the app's callbacks check. */
final class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    static final int BAD_PARAM = -1;
    static final int CAPTCHA_WRONG = -10003;
    static final int USER_EXISTS = -10004;
    static final int BAD_SESSION = -10005;
    static final int USER_NOT_EXIST = -10006;
    static final int WRONG_PASSWORD = -10007;
    static final int TOO_FREQUENT = -10008;
    static final int MOBILE_FORMAT = -20000;
    static final int MOBILE_BOUND = -20001;
    static final int THIRD_INVALID = -20003;

    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
