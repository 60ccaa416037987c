/*
 * Request verbs; ApiRequester sends only GET and POST.
 */
package unnamed;

enum HttpMethod {
  GET,
  POST,
  PUT,
  DELETE,
}
