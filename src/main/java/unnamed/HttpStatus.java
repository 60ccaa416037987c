/*
 * Status codes; the handler reports non-JSON success bodies as CODE_BAD_GATEWAY.
 */
package unnamed;

class HttpStatus {
  public static int CODE_OK = 200;
  public static int CODE_CUSTOM_ERROR = 600;
  public static int CODE_SERVER_ERROR = 500;
  public static int CODE_BAD_GATEWAY = 502;
  public static int CODE_NOT_FOUND = 404;
}
