package unnamed;

/** Empty implementation of {@link NotificationAction.ActionSpec.Listener}. */
final class NoOpListener implements NotificationAction.ActionSpec.Listener {}
