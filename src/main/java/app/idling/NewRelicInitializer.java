package app.idling;

/**
 * Start-up hook for performance monitoring. The app ships without a monitoring agent, so it
 * starts nothing.
 */
public class NewRelicInitializer {
}
