package core.app.main.bus.event;

/** Posted once the app's config (with its "apps" list) is stored: the apps tab builds its list. */
public class AppEvent {
}
