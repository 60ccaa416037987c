/*
 * Single-method callback through which a NotificationAction.ActionSpec result is delivered.
 */
package unnamed;

interface ResultListener {
    void onResult(NotificationAction.ActionSpec action);
}
